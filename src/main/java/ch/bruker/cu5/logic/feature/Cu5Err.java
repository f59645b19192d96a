/*
 * Defines each CU/5 error, warning and info message as an enum constant that holds a code, a short
 * HMI text, a default ResultingAction and a long GUI text, and turns a raise call into log output.
 * The static init method supplies the date, time-zone and dummy-CRP parameters that all constants
 * share. init must run before any raise or raiseInfo, because the CRP word replacement reads the
 * dummy flag without a null check. Every raise overload leads to one of two full raise methods.
 * These print a console line, build a timestamped HMI message and a GUI message, apply the word
 * replacement, pass both messages to Cu5LogUtil.logCu5Err and record the raise time. That time is
 * kept per constant and is shared by all callers of the constant, and it drives the raiseOnlyEvery
 * rate limit.
 */
package ch.bruker.cu5.logic.feature;

import static ch.bruker.cu5.logic.feature.ResultingAction.*;

import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.RealTimeGmtParameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.util.BUtil;

import java.util.TimeZone;

/**
 * Low level (raw) error id, just one step away from the HMI message.
 */


public enum Cu5Err {
      // General
      Global_ResetServiceTimeSuccess("I1000",      "Service time has been reset.",                                                                 NoEffect,             "Service time has been reset."),
      /**
       * The HMI text contains a line break, so the HMI message built by getHMImessage gets an
       * extra line between this text and the action text. The long text has no break, so the GUI
       * message stays on one line.
       */
      Global_ResetServiceTimeDelayed("E1002",      "Cannot reset service time.\nConnect Service GUI and try again.",                               NoEffect,             "Real Time Clock not set. Connect Service GUI to set the Clock. Then retry."),
      Global_IOBoardDisconnected("E1003",          "CU/5 IO board disconnected.",                                                                  NoEffect,             "CU/5 IO board disconnected."),
      Global_ShortPowerFailure("E1004",            "Short JAC power interruption.",                                                                NoEffect,             "Short JAC power interruption."),


      // Level 1 Main Finite State Machine ----------------------------------------------------------------------------
      // Errors
      MainFSM_HePressureLoss("E1500",              "Helium pressure loss in system.",                                                              EmergencyPowerDown,   "Helium pressure loss in system."),
      MainFSM_HeLeak("E1501",                      "Helium leak in system.",                                                                       EmergencyPowerDown,   "Helium leak in system."),
      MainFSM_CompTrouble("E1503",                 "Trouble with compressor.",                                                                     EmergencyPowerDown,   "Trouble with compressor."),
      // Infos and Warnings
      MainFSM_TooColdToFlush("E1504",              "System too cold to flush. Finish warmup first.",                                               CooldownAborted,      "System too cold to flush. Finish warmup first."),
      MainFSM_ManualVacuum("E1505",                "Vacuum fsm is in MANUAL mode.",                                                                OperationContinues,   "Vacuum state machine is in MANUAL state. Handle the vacuum manually or set the appropriate vacuum command."),
      MainFSM_CompFillDetectionFailed("E1506",     "Automatic compressor fill target detection failed.",                    					                  CooldownContinues,    "Automatic He compressor detection failed. Please set compressor fill target manually."),
      MainFSM_HePressureLossWarning("W1507",       "Helium pressure loss in system.",                                                              CooldownContinues,    "Helium pressure loss in system."),


      // Level 2 Main Finite State Machine ----------------------------------------------------------------------------
      // MainFsmState.STARTUP:
      MainFsm_Startup_LiqDetTrouble("E2000",       "Trouble with liquefier detection.",  													                            OperationHalted,      "Trouble with liquefier detection. Check settings."),
      MainFSM_Startup_Recooldown("I2001",          "Automatic recooldown after power loss.",                                                       NoEffect,             "The CRP was found cold after a power loss. Resuming cooldown."),

      // MainFsmState.PREP_CD:
      MainFSM_PrepCD_V8Defect("E2100",             "He dump valve (V8) defective or He outlet blocked.",                                           FlushingAborted,      "He dump valve (V8) defective or helium outlet blocked."),
      MainFSM_PrepCD_LowHeSup("E2101",             "Low helium pressure. Supply? Blockage? Pressure?",                                             FlushingAborted,      "Low helium pressure. Supply? Blockage? Pressure?"),
      MainFSM_PrepCD_HeOutBlocked("E2102",         "Helium outlet blocked.",                                                                       FlushingAborted,      "Helium outlet blocked."),
      /**
       * This constant and the next two share E2105, and E2106, E2107 and E2108 are likewise each
       * shared by a plain constant and a User constant. errorCode therefore does not identify a
       * single constant, and a lookup by code would match several. The variants differ only in
       * their long text and, for the User ones, in their default action.
       */
      MainFSM_PrepCD_CRPVacuumNotReached("E2105",  "Minumum CRP vacuum not reached.",                                                              CooldownAborted,      "Minumum CRP vacuum not reached. The pirani voltage is still under 400mV after timeout. Check the vacuum tubing for small leackages or for dirt inside."),
      MainFSM_PrepCD_CRPVacuumNotReachedOldSensor("E2105", "Minumum CRP vacuum not reached.",                                                      CooldownAborted,      "Minumum CRP vacuum not reached. The pirani voltage is still under 5.5mV after timeout. Check the vacuum tubing for small leackages or for dirt inside."),
      /**
       * The User variants default to CooldownContinues, while the plain constants with the same
       * code default to CooldownAborted. A caller picks the outcome by choosing the constant, not
       * the code.
       */
      MainFSM_PrepCD_CRPVacuumNotReachedUser("E2105", "Not ready to proceed with cooldown.",                                                       CooldownContinues,    "Not ready to proceed with cooldown: Minumum CRP vacuum not reached."),

      MainFSM_PrepCD_CUVacuumNotReached("E2106",   "Minumum coldbox vacuum not reached.",                                                          CooldownAborted,      "Minumum coldbox vacuum not reached. The pirani voltage is still under 400mV after timeout. Check the vacuum tubing for small leackages or for dirt inside."),
      /**
       * The User long text keeps the 400mV detail that its E2105 counterpart drops, so the GUI
       * messages for the two E2106 variants differ in detail as well as in action.
       */
      MainFSM_PrepCD_CUVacuumNotReachedUser("E2106", "Not ready to proceed with cooldown.",                                                        CooldownContinues,    "Not ready to proceed with cooldown: Minumum coldbox vacuum not reached. The pirani voltage is still under 400mV."),

      MainFSM_PrepCD_TPPowerHigh("E2107",          "Turbo pump power is too high.",                                                                CooldownAborted,      "Turbo pump power is too high. The high power flag is active after 60 minutes pumping. Check the vacuum tubing for small leackages."),
      MainFSM_PrepCD_TPPowerHighUser("E2107",      "Not ready to proceed with cooldown.",                                                          CooldownContinues,    "Not ready to proceed with cooldown: Turbo pump power is too high. The high power flag is active."),
      MainFSM_PrepCD_InvalidVacuumState("E2108",   "Unexpected vacuum state.",                                                                     CooldownAborted,      "TP, V11, V12 or V15 operator valve are in an unexpected state. It was probably manually changed."),
      MainFSM_PrepCD_InvalidVacuumStateUser("E2108", "Not ready to proceed with cooldown.",                                                         CooldownContinues,    "Not ready to proceed with cooldown: Any of TP, V11, V12 or V15 operator valve are not in their corresponding target state."),

      // MainFsmState.COOLDOWN:
      MainFSM_CoolDown_HeFillFailed("E2200",       "Fill pressure not achieved during cooldown.",                                                  EmergencyPowerDown,   "Fill pressure not achieved during cooldown."),
      MainFSM_CoolDown_HeSupplyLow("E2201",        "Helium supply low.",                                                                           EmergencyPowerDown,   "Helium supply low."),
      MainFSM_CoolDown_CompFillPressLeak("E2202",  "Compressor pressure much too low. Probably leaking.",                                          EmergencyPowerDown,   "Compressor pressure much too low. Probably leaking."),
      MainFSM_CoolDown_CompDumpTimeout("E2203",    "Cannot dump excessive compressor helium.",                                                     EmergencyPowerDown,   "Cannot dump excessive compressor helium."),
      MainFSM_CoolDown_CompFillTimeout("E2204",    "Compressor fill pressure not achieved.",                                                       EmergencyPowerDown,   "Fill pressure not achieved when refilling compressor."),
      MainFSM_CoolDown_CompStartTrouble("E2205",   "Compressor startup trouble.",                                                                  EmergencyPowerDown,   "Compressor startup trouble."),
      MainFSM_CoolDown_ProbeTempPoor("E2206",      "Reachable probe temperature poor.",                                                            EmergencyWarmup,      "Reachable probe temperature poor."),
      MainFSM_CoolDown_Timeout("E2207",            "Cooldown timeout.",                                                                            EmergencyWarmup,      "Cooldown timeout."),

      /**
       * This is an info code with NoEffect as default. raise() still builds the full HMI message,
       * which ends with the NoEffect action's HMI text.
       */
      MainFSM_CoolDown_ColdEnoughToShim("I2208",   "System is cold enough to start shimming.",                               					          NoEffect,             "System is cold enough to start shimming."),

      // MainFsmState.COLD:
      MainFSM_Cold_HeSupPressHigh("E2300",         "Helium pressure above limit",                                                                  EmergencyPowerDown,   "Helium pressure above limit."),
      MainFSM_Cold_SevereTempDev("E2301",          "Severe temp. dev. in 'cold' state.",                                                           WarmupExpected,       "Severe temp. deviation in 'cold' state."),

      // Infos and Warnings
      MainFSM_Cold_WarmupNeededSoon("I2302",       "Warmup needed soon.",                                                                          OperationContinues,   "Warmup needed soon."),
      MainFSM_Cold_RFCoilOverheat("I2303",         "Slight RFcoil overheating. Check decoupler power!",                                            OperationContinues,   "Slight RFcoil overheating. Check decoupler power!"),
      MainFSM_Cold_ExcessivePreampT("E2304",       "Excessive preamp temp. Warmup needed soon!",                                                   OperationContinues,   "Excessive preamp temp. Warmup needed soon!"),
      MainFSM_Cold_CompBreakdown("E2305",          "Compressor breakdown.",                                                                        OperationContinues,   "Compressor breakdown. Waiting for startup & cooldown."),
      MainFSM_Cold_CompBreakdownTimeout("E2306",   "Compressor breakdown timeout.",                                                                EmergencyPowerDown,   "Compressor breakdown timeout."),


      // MainFsmState.WARMUP:
      MainFSM_Warmup_Timeout("E2400",              "Active warmup timeout.",                                                                       EmergencyPowerDown,   "Active warmup timeout."),
      MainFSM_Warmup_TooWarmForActiveWU("I2401",   "System is too warm for active warump.",                                                        WarmupAborted,        "System is too warm for active warump."),

      // Level 3 Vacuum Finite State Machine --------------------------------------------------------------------------
      VacuumFSM_TPerror("E3000",                   "Turbo pump error.",                        		                                              EmergencyWarmup,      "Turbo pump error. The turbo pump reports a generic error."),

      VacuumFSM_SP_RPStartFailed("E3100",          "Roughing pump start failed.",                                                                  CooldownAborted,      "Roughing pump start failed. Partload vacuum didn't drop quickly enough. Three attempts failed. Check roughing pump, partial load valve V18 and the vacuum tubing in between."),
      VacuumFSM_SP_BadRPVacuumPLClosed("E3101",    "Bad roughing vacuum.",                                                                         CooldownAborted,      "Bad roughing vacuum: Partload vacuum didn't drop quickly enough. Target was 10mbar. Check roughing pump, partial load valve V18 and the vacuum tubing in between."),
      VacuumFSM_SP_BadRPVacuumV11Closed("E3102",   "Bad roughing vacuum.",                                                                         CooldownAborted,      "Bad roughing vacuum: Partload vacuum didn't drop quickly enough. Target was 10mbar. Check roughing pump, V11 and the vacuum tubing in between."),
      VacuumFSM_SP_BadRPVacuumOPClosed("E3103",    "Bad roughing vacuum.",                                                                         CooldownAborted,      "Bad roughing vacuum: Partload vacuum didn't drop quickly enough. Target was 10mbar. Check roughing pump, the vacuum operator and the vacuum tubing in between."),
      VacuumFSM_SP_TPStandbyFailed("E3104",        "Turbo pump start standby failed.",                                                             CooldownAborted,      "Turbo pump start standby failed: The turbo pump did not reach it's target rotation speed. Check the vacuum tubing for small leackages or for dirt inside."),
      VacuumFSM_SP_TPStandbyFailedCRP("E3105",    "Bad CRP vacuum.",                                                                         CooldownAborted,      "Bad CRP vacuum: The turbo pump did not reach it's standby target rotation speed. Check the vacuum tubing for small leackages or for dirt inside."),
      VacuumFSM_SP_OperatorUnconnected("E3106",   "Connect the blue 4mm vacuum operator tube.",                                                   CooldownAborted,      "Connect the blue 4mm vacuum operator tube."),
      /**
       * The HMI text contains a line break, so with this constant the HMI message has four lines
       * instead of three.
       */
      VacuumFSM_SP_TPCrashedOnOperatorOpen("E3107",  "Insufficient CRP vacuum for turbo pump.\nUsing roughing pump instead.",                     NoEffect,             "Insufficient CRP vacuum for turbo pump. Using roughing pump instead."),
      VacuumFSM_SP_BadRPVacuumCRP("E3108",         "Connect vacuum operator to CRP.",                                                              CooldownAborted,      "Bad roughing vacuum: Is the vacuum operator connected to the CRP?"),
      VacuumFSM_SP_BadRPVacuumCRPCrash("E3109",    "Connect vacuum operator to CRP.",                                                              CooldownAborted,      "Bad roughing vacuum: partload vacuum didn't drop quickly enough. Target was 10mbar. Check roughing pump, the vacuum operator and the vacuum tubing in between."),
      VacuumFSM_SP_TPStandbyFailedCB("E3110",      "Bad coldbox vacuum.",                                                                          CooldownAborted,      "Bad coldbox vacuum: The turbo pump did not reach it's standby target rotation speed. Check the vacuum tubing for small leackages or for dirt inside."),
      VacuumFSM_SP_TPCrashedOnColdboxOpen("E3111",  "Insufficient coldbox vacuum for turbo pump.\nUsing roughing pump instead.",                  NoEffect,             "Insufficient coldbox vacuum for turbo pump. Using roughing pump instead."),
      VacuumFSM_SP_BadRPVacuumCB("E3112",          "Bad coldbox vacuum.",                                                                          CooldownAborted,      "Bad roughing vacuum: partload vacuum didn't drop quickly enough. Target was 10mbar. Check roughing pump, the coldbox and the vacuum tubing in between."),

      VacuumFSM_SP_TPStartFailed("E3113",          "Turbo pump start failed.",                                                                     CooldownAborted,      "Turbo pump start failed: The Turbo pump did not reach it's target rotation speed. Check the vacuum tubing for small leackages or for dirt inside."),
      VacuumFSM_SP_BadCRPVacuum("E3114",           "Required CRP vacuum not reached.",                                                             OperationContinues,   "Required CRP vacuum not reached after 20minutes. Check the vacuum tubing for small leackages or for dirt inside."),
      VacuumFSM_SP_BadCBVacuum("E3115",            "Required coldbox vacuum not reached.",                                                         OperationContinues,   "Required coldbox vacuum not reached after 20minutes. Check the vacuum tubing for small leackages or for dirt inside."),

      VacuumFSM_SP_BadVacuum("E3116",              "Required vacuum not reached.",                                                                 OperationContinues,   "Required vacuum not reached after 20minutes. Check the vacuum tubing for small leackages or for dirt inside."),


      // Partial load
      VacuumFSM_PL_BufferDecay_VPLClosed("E3200",  "Rapid buffer vacuum decay.",                                                                   VacuumFullLoad,       "Rapid buffer vacuum decay after V18_PARTIAL_LOAD_VALVE was closed while the roughing pump was running. Check the vacuum tubing for small leaks, especially between V18_PARTIAL_LOAD_VALVE and the turbo pump."),
      VacuumFSM_PL_BufferDecay_RPOff("E3201",      "Rapid buffer vacuum decay.",                                                                   VacuumFullLoad,       "Rapid buffer vacuum decay after V18_PARTIAL_LOAD_VALVE was closed and the roughing pump was stopped. Check if V18_PARTIAL_LOAD_VALVE shuts tight. Also the vacuum tubing might have small leaks."),
      VacuumFSM_PL_RPStartFailed("E3202",          "Roughing pump start failed.",                                                                  EmergencyWarmup,      "Roughing pump start failed: Partload vacuum didn't drop below 100mbar. Three attempts failed. Check roughing pump, V18_PARTIAL_LOAD_VALVE and the vacuum tubing in between."),
      VacuumFSM_PL_CriticalRPVacuumWarn("E3203",   "Bad roughing vacuum.",                                                                         OperationContinues,   "Bad roughing vacuum: Partload Vacuum dropped below 15mbar but not below 10 mbar. This indicates a leakage of the partload vacuum or the roughing pump might fail soon."),
      VacuumFSM_PL_BadRPVacuumAbort("E3204",       "Bad roughing vacuum.",                                                                         EmergencyWarmup,      "Bad roughing vacuum: Partload Vacuum didn't drop below 15mbar. Check roughing pump, V18_PARTIAL_LOAD_VALVE and the vacuum tubing in between."),
      VacuumFSM_PL_BadRPVacuumFullload("E3205",    "Bad roughing vacuum.",                                                                         VacuumFullLoad,       "Bad roughing vacuum: Partload Vacuum didn't drop below 10mbar after V18_PARTIAL_LOAD_VALVE was opened."),

      // High vacuum
      VacuumFSM_HP_RPStartFailed("E3300",          "Roughing pump start failed.",                                                                  EmergencyWarmup,      "Roughing pump start failed: Partload vacuum didn't drop below 100mbar. Three attempts failed. Check the roughing pump."),
      VacuumFSM_HP_BadRPVacuum("E3301",            "Bad roughing vacuum.",                                                                         EmergencyWarmup,      "Bad roughing vacuum: Partload vacuum didn't drop below 10mbar. Check roughing pump, V18_PARTIAL_LOAD_VALVE and the vacuum tubing in between."),
      VacuumFSM_HP_TpStopTimeout("E3302",          "Turbo pump does not stop.",                                                                    OperationContinues,   "The turbo pump does not stop. Probably because the user restarted it."),
      /**
       * The default action is WarningTimeout, the same ResultingAction constant whose resetDefault
       * runs at the end of every raise(ResultingAction, String), including a raise of this
       * constant.
       */
      VacuumFSM_HP_UserRestartedTP("E3303",     "User interrupted turbo pump shutdown.",                                          					  WarningTimeout,       "User restarted the turbo pump manually. When you want it to stop, you need to do so again manually. Or press cooldown and then warmup."),

      // Level 4 Safety ----------------------------------------------------------------------------------------------
      // Temperatures
      Safety_E_INSERT_TEMPERATURE_Boundary("E4000","Invalid NMR coil temperature measured.",         		                                              NoEffect,             "Invalid NMR coil temperature measured. "),
      Safety_E_INSERT_TEMPERATURE_SW_Boundary("E4001","Invalid S1s NMR coil temperature measured.",                                                     NoEffect,             "Invalid S1s NMR coil temperature measured. "),
      Safety_E_STAGE1_TEMPERATURE_Boundary("E4002","Invalid stage1 temperature measured.",                                                              NoEffect,             "Invalid stage1 temperature measured. "),
      Safety_E_STAGE2_TEMPERATURE_Boundary("E4003","Invalid stage2 temperature measured.",                                                              NoEffect,             "Invalid stage2 temperature measured. "),
      Safety_E_CRP_VACUUM_Boundary("E4004","Invalid CRP vacuum measured.",                                                                              NoEffect,             "Invalid CRP vacuum measured. "),
      Safety_E_PREAMP_TEMPERATURE_Boundary("E4005","Invalid preamplifier temperature measured.",                                                        NoEffect,             "Invalid preamplifier temperature measured. "),
      Safety_E_PREAMP_TEMPERATURE_SW_Boundary("E4006","Invalid S5s preamplifier temperature measured.",                                                 NoEffect,             "Invalid S5s preamplifier temperature measured. "),
      Safety_E_CCIN_TEMPERATURE_Boundary("E4007","Invalid CCin temperature measured.",                                                                  NoEffect,             "Invalid CCin temperature measured. "),
      Safety_E_CCOUT_TEMPERATURE_Boundary("E4008","Invalid CCout temperature measured.",                                                                NoEffect,             "Invalid CCout temperature measured. "),
      Safety_E_WCIN_TEMPERATURE_Boundary("E4009","Invalid WCin temperature measured.",                                                                  NoEffect,             "Invalid WCin temperature measured. "),
      Safety_E_WCOUT_TEMPERATURE_Boundary("E4010","Invalid WCout temperature measured.",                                                                NoEffect,             "Invalid WCout temperature measured. "),
      Safety_E_SAMPLE_TEMPERATURE_Boundary("E4011","Invalid sample temperature measured.",                                                              NoEffect,             "Invalid sample temperature measured. "),
      Safety_E_BOTTOM_TEMPERATURE_Boundary("E4012","Invalid bottom temperature measured.",                                                              NoEffect,             "Invalid bottom temperature measured. "),
      // Pressures
      Safety_E_HESUP_PRESSURE_Boundary("E4013","Invalid he supply pressure measured.",                                                                  NoEffect,             "Invalid  he supply pressure measured. "),
      Safety_E_HERET_PRESSURE_Boundary("E4014","Invalid he return pressure measured.",                                                                  NoEffect,             "Invalid  he return pressure measured. "),
      Safety_E_CU_VACUUM_Boundary("E4015","Invalid coldbox vacuum measured.",                                                                           NoEffect,             "Invalid coldbox vacuum measured. "),
      Safety_E_N2_PRESSURE_Boundary("E4016","Invalid BSNL pressure measured.",                                                                          NoEffect,             "Invalid bsnl pressure measured. "),
      Safety_E_BSNL_TEMPERATURE_Boundary("E4017","Invalid BSNL temperature measured.",                                                                  NoEffect,             "Invalid bsnl temperature measured. "),
      Safety_E_LCOUT_TEMPERATURE_Boundary("E4018","Invalid LCout temperature measured.",                                                                NoEffect,             "Invalid LCout temperature measured. "),
      Safety_E_MAIN_GAS_PRESSURE_Boundary("E4019","Invalid main gas pressure measured.",                                                                NoEffect,             "Invalid main gas pressure measured. "),
      Safety_E_BACKUP_GAS_PRESSURE_Boundary("E4020","Invalid backup gas pressure measured.",                                                            NoEffect,             "Invalid backup gas pressure measured. "),
      Safety_E_VT_GAS_PRESSURE_Boundary("E4021","Invalid VT gas pressure measured.",                                                            		  NoEffect,             "Invalid VT gas pressure measured. "),
      // Others
      Safety_E_FAN1_SPEED_Boundary("E4022","Invalid fan 1 speed measured.",                                                                             NoEffect,             "Invalid fan 1 speed measured. "),
      Safety_E_FAN2_SPEED_Boundary("E4023","Invalid fan 2 speed measured.",                                                                             NoEffect,             "Invalid fan 2 speed measured. "),
      /**
       * W4022 and W4023 reuse the numbers and texts of E4022 and E4023. Only the leading letter
       * differs, and that letter makes getTypeText print Warning instead of Error.
       */
      Safety_W_FAN1_SPEED_Boundary("W4022","Invalid fan 1 speed measured.",                                                                             NoEffect,             "Invalid fan 1 speed measured. "),
      Safety_W_FAN2_SPEED_Boundary("W4023","Invalid fan 2 speed measured.",                                                                             NoEffect,             "Invalid fan 2 speed measured. "),
      Safety_E_MRI_RF_WIN_TEMPERATURE_Boundary("E4024","Invalid mri rf window temperature measured.",                                                   NoEffect,             "Invalid mri rf window temperature measured. "),
      Safety_E_MRI_RF_WIN_LIM_TEMPERATURE_Boundary("E4025","Invalid mri rf window lim. temperature measured.",                                          NoEffect,             "Invalid mri rf window limiter temperature measured. "),
      Safety_E_PARTIAL_LOAD_VACUUM_Boundary("E4026","Invalid partial load vacuum measured.",                                                            NoEffect,             "Invalid partial load vacuum measured. "),
      Safety_E_RP_CURRENT_Boundary("E4027","Invalid RP current measured.",                                                                              NoEffect,             "Invalid roughing pump current measured. "),
      Safety_E_HX_CURRENT_Boundary("E4028","Invalid Hx current measured.",                                                                              NoEffect,             "Invalid Hx current measured. "),
      Safety_E_CU5IO_BOARD_TEMPERATURE_Boundary("E4029","Invalid cu5io board temperature measured.",                                                    NoEffect,             "Invalid cu5io board temperature measured. "),
      Safety_E_COMPRESSOR_WATER_FLOW_Boundary("E4030","Invalid compressor water flow measured.",                                                        NoEffect,             "Invalid compressor water flow measured."),
      Safety_E_COMPRESSOR_WATER_TEMP_Boundary("E4031","Invalid compressor water temperature measured.",                                                 NoEffect,             "Invalid compressor water temperature measured."),

      // Main and Backup GAS
      Safety_PressureCheck_BackupInstall("I4072","Backup gas supply is now installed.",                                                                 NoEffect,             "Backup gas supply is installed. The backup gas supply will be monitored now."),
      Safety_PressureCheck_BackupUninstall("W4072","Backup gas is no longer installed.",                                                                OperationContinues,   "No backup gas pressure is detected. Assuming backup gas installation has been removed."),
      Safety_PressureCheck_BothGasLow("E4073", "Insufficient gas supply pressure.",                                                                     CooldownAborted,      "Both main and backup gas supply pressure are insufficient. "),
      Safety_PressureCheck_MainGasLow("E4074", "Insufficient main gas pressure.",                                                                       CooldownAborted,      "Insufficient main gas pressure. "),
      Safety_PressureCheck_DifferenceLow("E4075","Main and backup gas pressure are too close.",                                                         CooldownAborted,      "Main gas and backup gas pressure are too close. Increase the main gas pressure or reduce the backup gas pressure."),
      /**
       * WarningTimeout is the default action here. Any later action-based raise of any constant
       * calls WarningTimeout.resetDefault.
       */
      Safety_ContinueCheck_ReplenishBackupGas("E4076","Backup gas has been used. Replenish your reserves.",                                             WarningTimeout,       "Backup gas has been used. Replenish your backup gas reserves before the next cooldown. System will warm up if backup gas is used for more than 10 minutes in total."),
      Safety_PressureCheck_BackupUsedUp("E4077", "Backup gas has been used for a total of 10 minutes.",                                                 EmergencyWarmup,      "Backup gas has been used for a total of 10 minutes."),
      Safety_PressureCheck_BackupN2Low("E4078", "Backup gas is no longer available.",                                                                   OperationContinues,   "Backup gas pressure fell below it's lower limit. Operation relies on main gas only until backup gas supply is restored."),
      Insufficient_SwitchV14_Pressure("E4079","Insufficient gas supply pressure to switch V14.",                                                       OperationContinues,   "Insufficient main and backup gas pressure to switch V14."),

      // Cable RIDs
      Safety_RID_BOTTOM_Unplugged("E4100","Plug in the bottom heater cable.",                                          									      CooldownContinues,    "Plug in the bottom heater cable. "),
      Safety_RID_BOTTOM_Wrong("E4101","Wrong cable connected to bottom heater.",                                         								      CooldownContinues,    "Wrong cable connected to bottom heater"),
      /**
       * EmWarmupBvtOffEmLiftON is used as the default action by raise(), raise(String) and
       * raiseOnlyEvery(long) for both sample VT cable constants.
       */
      Safety_SAMPLE_TEMPERATURE_Unplugged("E4102","Plug in the sample VT (CRCO) cable.",                                      								      EmWarmupBvtOffEmLiftON,"Plug in the sample VT (CRCO) cable. "),
      Safety_SAMPLE_TEMPERATURE_Wrong("E4103","Wrong cable connected to sample VT.",                                                                   EmWarmupBvtOffEmLiftON,"Wrong cable connected to sample VT."),
      Safety_RID_CRP_Unplugged("E4104","Plug in the CRP sensors cable.",                                                  							      CooldownAborted,      "Plug in the CRP sensors cable. "),
      Safety_RID_CRP_Wrong("E4105","Wrong cable connected to CRP sensors.",                                                  							      CooldownAborted,      "Wrong cable connected to CRP sensors"),
      Safety_RID_COMPRESSOR_Unplugged("E4106","Compressor cable RID missing.",                                                 							      CooldownAborted,      "Compressor cable RID missing."),
      Safety_RID_COMPRESSOR_Wrong("E4107","Wrong compressor cable RID." ,                                                     							      CooldownAborted,      "Wrong compressor cable RID."),

      Safety_BSNL_IO_BOARD_Disconnected("E4201","No connection to BSNL IO board.",                                                                     NoEffect,             "No connection to BSNL IO board."),

      // Level 6 Turbo Pump -------------------------------------------------------------------------------------------
      Safety_VacLeakCrp("E6000",                   "Vacuum leak in probehead.",                                                                   EmergencyWarmup,      "Vacuum leak in probehead."),
      /**
       * The default action is DynamicDefinedAction. The HMI text ends in a space and
       * getHMImessage(String, String) adds one more, so dynamic HMI text X gives the second line
       * 'Turbo pump alert  X' with two spaces. The long text ends in a colon and a space.
       */
      TurboPump_Error  ("E6100",                   "Turbo pump alert ",                                                                            DynamicDefinedAction, "Turbo pump alert: "),
      TurboPump_Info  ("I6100",                    "Turbo pump info ",                                                                             DynamicDefinedAction, "Turbo pump info: "),

      // Level 7 ------------------------------------------------------------------------------------------------------
      // MRI window heating
      Safety_MRI_Temp_Diff("E7000",                "MRI RF Window temperatures differ too much.",                                                  MRIHeaterError,       "MRI RF Window temperatures differ too much."),
      Safety_MRI_CuWarmup("E7001",                 "MRI RF Window heater error persisted for 30min.",                                              EmergencyWarmup,      "MRI RF Window heater error persisted for 30min."),

      // SOFTWARE ERRORS
      Generic_Info("I9000",                        "", 							                                                                                          NoEffect,             "");

      /**
       * Shared by all constants and null until init. While it is null, getTimeStamp returns an
       * empty string.
       */
      private static RealTimeGmtParameter dateParameter = null;
      /**
       * Holds a time-zone ID as a string. While it is null, getTimeStamp passes a null TimeZone to
       * dateParameter.getValue.
       */
      private static StringParameter timeZoneParameter = null;
      /**
       * replaceCRPIfNeeded reads this without a null check, so init must set it before any raise
       * or raiseInfo runs on any constant.
       */
      private static BooleanParameter dummyCrpParameter = null;
      
      /**
       * Stores the three shared parameters for all constants at once. Call it at startup before
       * raising anything. A later call replaces the parameters for every constant, including ones
       * already raised.
       */
      public static void init(RealTimeGmtParameter dateParam, StringParameter timeZoneParam, BooleanParameter dummyCrpParam) {
          dateParameter = dateParam;
          timeZoneParameter = timeZoneParam;
          dummyCrpParameter = dummyCrpParam;
      }
      
      /**
       * The leading letter, E, W or I, selects the console label in getTypeText. The value is not
       * unique among constants; E2105, for example, appears three times.
       */
      public String errorCode;
      /**
       * Forms the second line of the HMI message. It may itself contain a line break, which adds a
       * line.
       */
      public String hmiDescription;
      /**
       * Used in the console line, the GUI message and the raiseInfo text, but not in the HMI
       * message.
       */
      public String longDescription;
      /**
       * The action used by raise(), raise(String) and raiseOnlyEvery(long). The other overloads
       * take an action or HMI text from the caller instead.
       */
      public ResultingAction defaultAction;
      /**
       * Holds the wall-clock milliseconds of this constant's latest raise by any overload,
       * including raiseInfo. 0 means never raised, so the first raiseOnlyEvery call fires. Each
       * constant is a single shared instance, so one caller's raise delays another caller's
       * raiseOnlyEvery.
       */
      private long lastRaised = 0;

      /**
       * The arguments come in the order code, HMI text, action, long text, which is not the order
       * of the fields. Swapping the two strings in a constant still compiles but exchanges the HMI
       * and GUI texts.
       */
      Cu5Err(String errorCode, String hmiDescription, ResultingAction defaultAction, String longDescription) {
          this.errorCode = errorCode;
          this.hmiDescription = hmiDescription;
          this.longDescription = longDescription;
          this.defaultAction = defaultAction;
      }

      /**
       * Builds the HMI message: the code, three spaces and the timestamp, then the HMI text, then
       * the action's HMI text, each on its own line. For MainFSM_CoolDown_Timeout with timestamp T
       * and action A, the lines are 'E2207   T', 'Cooldown timeout.' and A's text.
       */
      public String getHMImessage(ResultingAction action, String timeStamp) {
          return errorCode + "   " + timeStamp + "\n" + hmiDescription + "\n" + action.hmiDescription;
      }

      /**
       * A two-line variant. The caller's text replaces the action line and is joined to the HMI
       * text with a single space, so empty caller text leaves a trailing space.
       */
      public String getHMImessage(String dynamicHMIDescription, String timeStamp) {
          return errorCode + "   " + timeStamp + "\n" + hmiDescription + " " + dynamicHMIDescription;
      }

      /**
       * Returns at most the first 16 characters of the date parameter's value in the configured
       * zone. Before init it returns an empty string, and every HMI message then has nothing after
       * the three spaces.
       */
      public static String getTimeStamp() {
          // For an ID it does not recognise, TimeZone.getTimeZone returns GMT, so a misspelt zone
          // still gives a timestamp, but in GMT.
          TimeZone timeZone = (timeZoneParameter == null) ? null : TimeZone.getTimeZone(timeZoneParameter.getValue());
          String date = (dateParameter == null) ? "" : dateParameter.getValue(timeZone);
          // Math.min keeps substring in range. A 10-character value is returned whole, and a
          // 25-character value is cut to its first 16 characters.
          return date.substring(0, Math.min(16, date.length()));
      }

      /**
       * Raises with the given action and no extra long text, through raise(ResultingAction,
       * String).
       */
      public void raise(ResultingAction action){
          raise(action, "");
      }

      /**
       * Raises with the given action only if more than the given number of seconds have passed
       * since this constant was last raised by any overload. Otherwise it does nothing and leaves
       * lastRaised unchanged.
       */
      public void raiseOnlyEvery(ResultingAction action, long seconds) {
          // The comparison is strict and in milliseconds. With seconds = 60 and lastRaised = L, a
          // call at L + 60000 is skipped and a call at L + 60001 raises. seconds * 1000 is
          // computed in long, so large values do not wrap the way int would.
          if (System.currentTimeMillis() > lastRaised + seconds * 1000) {
              raise(action, "");
          }
      }

      /**
       * A single String argument is the dynamic long text, not HMI text, and the default action is
       * used. To change the HMI line, call raise(String, String).
       */
      public void raise(String dynamicLongDescription){
          raise (defaultAction, dynamicLongDescription);
      }

      /**
       * Uses the default action with no extra text, so the console line and the GUI message end
       * with an empty dynamic part.
       */
      public void raise() {
          raise(defaultAction, "");
      }

      /**
       * Same check as raiseOnlyEvery(ResultingAction, long), but with the default action. Both
       * overloads share the same lastRaised.
       */
      public void raiseOnlyEvery(long seconds) {
          if (System.currentTimeMillis() > lastRaised + seconds * 1000) {
              raise(defaultAction, "");
          }
      }

      /**
       * Setting lastRaised to 0 makes the next raiseOnlyEvery on this constant fire at once, for
       * every caller of the constant.
       */
      public void resetLastRaised() {
           lastRaised = 0;
      }

      /**
       * The main path for action-based messages. It prints the console line, builds and replaces
       * the HMI and GUI messages, logs them, resets WarningTimeout and stamps the time. lastRaised
       * is set last, so if building or logging throws, the raise does not count toward
       * raiseOnlyEvery.
       */
      public void raise(ResultingAction action, String dynamicLongDescription){
          // The console line starts with the getTypeText label and the code. The HMI text, action
          // HMI text, long text and dynamic text follow, separated by tabs. For example, 'Cu5
          // Error E2207 Cooldown timeout.' is followed by the tab-separated parts.
          BUtil.println("Cu5 " + getTypeText() + " " + errorCode + " " + hmiDescription + "\t" + action.hmiDescription + "\t" + longDescription + "\t" + dynamicLongDescription);
          // Replacement happens after the action text is added, so CRP or probe words in the
          // action's HMI text are replaced too. The console line above is never replaced.
          String HMImessage = replaceCRPIfNeeded(getHMImessage(action, getTimeStamp()));
          // Joins the code, long text, action long text and dynamic text with single spaces. With
          // empty dynamic text, the message ends in a trailing space.
          String GUImessage = replaceCRPIfNeeded(errorCode + " " + longDescription + " " + action.longDescription + " " + dynamicLongDescription);
          Cu5LogUtil.logCu5Err(HMImessage, GUImessage);
          // Runs on every action-based raise, whatever action is passed. The raise(String, String)
          // overload below does not call it.
          ResultingAction.WarningTimeout.resetDefault();
          lastRaised = System.currentTimeMillis();
      }

      /**
       * The path for caller-supplied HMI text. The action is never read, and neither message
       * contains any action text.
       */
      public void raise(String dynamicHMIDescription, String dynamicLongDescription){
          BUtil.println("Cu5 " + getTypeText() + " " + errorCode + " " + hmiDescription + "\t" + dynamicHMIDescription + "\t" + longDescription + "\t" + dynamicLongDescription);
          // Uses the two-line HMI form, so the HMI message has no action line.
          String HMImessage = replaceCRPIfNeeded(getHMImessage(dynamicHMIDescription, getTimeStamp()));
          // Unlike the action-based path, the GUI message has no action long text between the long
          // text and the dynamic text.
          String GUImessage = replaceCRPIfNeeded(errorCode + " " + longDescription + " " + dynamicLongDescription);
          Cu5LogUtil.logCu5Err(HMImessage, GUImessage);
          // Stamped last here as well, so if logging throws, the raise is not counted.
          lastRaised = System.currentTimeMillis();
      }

      /**
       * Logs only the long text and the caller's text, through Cu5LogUtil.infoLog keyed by the
       * code. It prints no console line, builds no HMI message and does not call getTimeStamp.
       */
      public void raiseInfo(String dynamicLongDescription){
          String infoText = replaceCRPIfNeeded(longDescription + " " + dynamicLongDescription);
          Cu5LogUtil.infoLog(errorCode, infoText);
          // raiseInfo also updates lastRaised, so an info log holds back the next raiseOnlyEvery
          // on the same constant just as a full raise does.
          lastRaised = System.currentTimeMillis();
      }

      /**
       * Maps the first letter of the code to a console label. Any other first letter falls back to
       * Error, though every constant here starts with E, W or I.
       */
      private String getTypeText() {
          if (this.errorCode.startsWith("E")) {
              return "Error";
          } else if (this.errorCode.startsWith("W")) {
              return "Warning";
          } else if (this.errorCode.startsWith("I")) {
              return "Info";
          } else {
              return "Error";
          }
      }

      /**
       * When the dummy flag is set, replaces words of only one kind: CRP if the message contains
       * it, otherwise probehead, otherwise probe. A message that contains both CRP and probehead
       * therefore has only CRP replaced.
       */
      private static String replaceCRPIfNeeded(String message) {
          // Reads the shared flag on each call, so changing the parameter at run time affects the
          // next message without another init.
          if (dummyCrpParameter.getValue()) {
              if (message.contains("CRP")) {
                  // The \b word boundaries leave CRP untouched inside longer words, and replaceAll
                  // replaces every whole-word occurrence. 'Invalid CRP vacuum measured.' becomes
                  // 'Invalid dummy vacuum measured.'
                  return message.replaceAll("\\bCRP\\b", "dummy");
              } else if (message.contains("probehead")) {
                  // probehead is checked before probe. For example, 'Vacuum leak in probehead.'
                  // becomes 'Vacuum leak in dummy.' rather than keeping the word.
                  return message.replaceAll("\\bprobehead\\b", "dummy");
              } else if (message.contains("probe")) {
                  // For example, 'Reachable probe temperature poor.' becomes 'Reachable dummy
                  // temperature poor.'.
                  return message.replaceAll("\\bprobe\\b", "dummy");
              } else {
                  return message;
              }
          } else {
              return message;
          }
      }
}
