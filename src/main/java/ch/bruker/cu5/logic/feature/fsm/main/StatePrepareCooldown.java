/*
 * Runs the prepare-cooldown main state as a chain of detailed sub-states registered on
 * detailedFsm. The sequence is: set valves and run safety checks, wait for the BSNL to warm (BSNL
 * systems), check temperatures and pressurize He, leak-test, release pressure and evacuate, then
 * repeat He fill/dump flush loops. Each sub-state moves on with registerTransitionTo, based on
 * detailedFsm.timer or elapsed seconds, and ends in DONE or ERROR_POWERDOWN. Two fields are shared
 * across sub-states: loopNumber counts flush loops, and evacuationStartTime is set when He supply
 * opens. That timestamp times the evacuation and feeds updateRemainingTime, which reports the
 * overall cooldown time estimate.
 */
package ch.bruker.cu5.logic.feature.fsm.main;

import static ch.bruker.cu5.config.Cu5Definitions.Cu5DetailedState.*;

import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedColor;
import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5Definitions.Cu5DetailedState;
import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5State;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5StateIndicatorState;
import ch.bruker.cu5.config.CuPublicCommon;
import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.cu5.logic.feature.ResultingAction;
import ch.bruker.cu5.logic.feature.error.CheckAction;
import ch.bruker.cu5.logic.feature.error.CheckError;
import ch.bruker.cu5.logic.feature.fsm.liq.BsnlFsm;
import ch.bruker.cu5.logic.feature.fsm.mri.MriHeaterFsm;
import ch.bruker.cu5.logic.feature.fsm.vacuum.VacuumFsm;
import ch.bruker.cu5.logic.feature.safety.CompoundTarget;
import ch.bruker.cu5.logic.feature.safety.ErrorMessageType;
import ch.bruker.cu5.logic.feature.safety.SensorBoundaryCheck;
import ch.bruker.cu5.logic.feature.safety.VacuumMonitor;
import ch.bruker.jac.config.JacDefinitions.HmiLedState;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleFloatParameter;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;
import ch.bruker.util.BUtil;

public class StatePrepareCooldown extends MainFsmState
{
	
	/**
	 * Flush loop counter, reset in enter and incremented on each entry to FLUSH_FILL_HE; its
	 * parity drives valve 4, and FLUSH_DUMP_HE compares it with numberOfFushLoops.
	 */
	private int loopNumber = 0;
	/**
	 * Seconds from detailedFsm.currentTimeSec(), set in CHECK_HE_BOTTLE.enter; read by
	 * updateRemainingTime and by EVACUATE's improve-vacuum window and 7200 s timeout.
	 */
	private double evacuationStartTime = 0;
	
	StatePrepareCooldown(Cu5Fsm fsm)
	{
		super(Cu5State.PREPARE_COOLDOWN, fsm);
	}
	
	@Override
	public void enter(Cu5State fromPreviousState)
	{
		super.enter(fromPreviousState);
		
		// Without this reset a repeated prepare-cooldown would carry the old count and run fewer
		// flush loops.
		loopNumber = 0;
		
		// Starts the detailed sequence at INITIALIZE.
		detailedFsm.registerTransitionTo(PREPARE_COOLDOWN__INITIALIZE, true);
		
		cu5Modules.setLeds(HmiLedState.FLASH_SLOW, HmiLedState.ON, HmiLedState.OFF, HmiLedState.OFF);
		cu5Modules.setGuiIndicators(Cu5StateIndicatorState.FLASH_SLOW, Cu5Modules.StateIndicatorColor.BLUE, CuPublicCommon.Icon.COOLDOWN);

		// Restarted here so the remaining-time statistics and safety monitoring refer to this run.
		cu5Modules.stateStatistics.restart();
		cu5Modules.cu5Safety.restart();
		cu5Modules.bottomTeCoEnabled.setValue(true);
		
	}
	
	@Override
	public void defineSubStates()
	{
		detailedFsm.addState(new MainFsmDetailedState(PREPARE_COOLDOWN__INITIALIZE)
		{
			@Override public void enter(Cu5DetailedState fromPreviousState)
			{
				// Insert controller is enabled; preamp is enabled unless a dummy CRP is
				// configured; HX and stage-1 controllers are off; compressor off with coldhead
				// enabled.
				cu5Modules.initTeCoVar();
				cu5Modules.insertTeCoEnabled.setValue(true);
				cu5Modules.preampTeCoEnabled.setValue(!cu5Modules.dummyCrp.getValue());
				cu5Modules.compressor.setCompressor(false);
				cu5Modules.compressor.setColdheadEnable(true);
				cu5Modules.hxTeCoEnabled.setValue(false);
				cu5Modules.stage1TeCoEnabled.setValue(false);
				
				// Valves are driven to a known start: all false except V8, which later sub-states
				// open with false, so true keeps the He dump shut.
				cu5Io.valve4WULoopBsnl.setValue(false);
				cu5Io.valve5HeSupBool.setValue(false);
				cu5Io.valve6ComprSup.setValue(false);
				cu5Io.valve7ComprRet.setValue(false);
				cu5Io.valve8HeDumpBool.setValue(true);
				cu5Io.valve9WUBypass.setValue(false);
				cu5Io.valve10CooldownBypass.setValue(false);
				

				// A true result means the system is not ready; the cooldown is aborted via
				// ERROR_POWERDOWN.
				boolean abort = cu5Modules.cu5Safety.checkSystemReadyForCooldown(ResultingAction.CooldownAborted, false);
				if(abort)
				{
					registerTransitionTo(PREPARE_COOLDOWN__ERROR_POWERDOWN);
				}
				else
				{
					// MRI systems tell the heater FSM that a cooldown is starting before the
					// sequence continues.
					if(cu5Modules.mriSystem)
					{
						cu5Modules.mriModules.mriHeaterFsm.handleEvent(MriHeaterFsm.MriHeaterFsmEvent.MAIN_FSM_COOLDOWN);
					}
					
					registerTransitionTo(PREPARE_COOLDOWN__WAIT_LIQ_WARM);
				}
			}
			
			@Override public void loop()
			{
				registerTransitionTo(PREPARE_COOLDOWN__WAIT_LIQ_WARM);				
			}
		});
		
		detailedFsm.addState(new MainFsmDetailedState(PREPARE_COOLDOWN__WAIT_LIQ_WARM)
		{
			// Counts loop passes where the BSNL temperature is not a real value although the IO
			// board is up or 120 timer ticks have passed; reset on enter and not reset when the
			// value becomes real.
			int cnt = 0;
			
			@Override public void enter(Cu5DetailedState fromPreviousState)
			{
				// Non-BSNL systems skip to the He bottle check without enabling the HQ controller.
				if( ! cu5Modules.bsnlSystem.getValue() )
				{
					registerTransitionTo(PREPARE_COOLDOWN__CHECK_HE_BOTTLE);
				}
				else 
				{
					cu5Modules.bsnlHQTeCoEnabled.setValue(true);
					
					cnt = 0;
				}
			}
			
			@Override public void loop()
			{
				// With a real temperature, the state waits at least one timer tick, then leaves
				// once the HQ controller reports it is no longer on; the info message is raised
				// only at timer 1.
				if( BUtil.isReal(cu5Io.bsnlTemperature.getValue()))
				{
					if(detailedFsm.timer > 0)
					{
						if( ! cu5Modules.bsnlHQTeCo.isOn() )
						{
							registerTransitionTo(PREPARE_COOLDOWN__CHECK_HE_BOTTLE);
						}
						else if( detailedFsm.timer == 1 )
						{
							//here we always wait until Bsnl reaches setpoint
							Cu5Err.Generic_Info.raiseInfo("Waiting for TBsnl to reach HQ setpoint.");
						}
					}
				}
				else if(cu5Io.bsnlIoBoardAvailable.getValue() || detailedFsm.timer > 120)
				{
					//this check is done after some time to give the IO board time to come up
					
					cnt++;
					// The fifth counted pass (cnt 5) queues a BSNL error action and aborts, so a
					// short sensor dropout does not abort at once.
					if(cnt > 4)
					{
						// log the missing sensor and switch the BSNL off with an error before powering down
						cu5Modules.bsnlFsm.addBsnlActionOnceDeleteAtMainFsmCdStart(CheckError.errorLogAndSetTime(new CheckAction(CheckAction.Cu5EmailHeader.CHECK_SYSTEM, CmuIoLedColor.LED_RED, CmuIoLedColor.LED_GREEN, CmuIoLedColor.LED_GREEN, 
								  															CheckAction.Buzzer.ON, CheckAction.AlarmOutput.ON, new CompoundTarget(BsnlFsm.BsnlFsmTarget.T_OFF_ERROR)), 
																						  		"BSNL temperature sensor missing. Prepare Cooldown Aborted.", Cu5PublicDefinitions.Cu5Error.ERROR_BSNL_TEMP_SENSOR_MISSING.value));
						
						registerTransitionTo(PREPARE_COOLDOWN__ERROR_POWERDOWN);
					}
				}
			}
			
			// The HQ controller is disabled on every exit, including the error path.
			@Override public void leave(Cu5DetailedState toNextState) 
			{
				cu5Modules.bsnlHQTeCoEnabled.setValue(false);
			}
		});
		
		
		detailedFsm.addState(new MainFsmDetailedState(PREPARE_COOLDOWN__CHECK_HE_BOTTLE)
		{
			@Override public void enter(Cu5DetailedState fromPreviousState)
			{
				boolean abort = false;
				
				// A true result from a boundary check means the sensor is outside 275–400; stage 1
				// is skipped when ignoreStage1Sensor is set.
				if(! cu5Modules.ignoreStage1Sensor.getValue())
				{
					abort	= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.stage1Temperature, 275.0f, 400.0f, ResultingAction.CooldownAborted, ErrorMessageType.NO_MESSAGE);
				}
				
				// The || chain short-circuits: once insert or preamp is out of range, stage 2 is
				// not checked; "|| abort" keeps the earlier stage-1 result.
				abort	= SensorBoundaryCheck.checkSensorBoundaries(cu5Modules.insertTeCo.getProcessValueParameterHistory(), 275.0f, 400.0f, ResultingAction.CooldownAborted, ErrorMessageType.NO_MESSAGE)
						|| SensorBoundaryCheck.checkSensorBoundaries(cu5Modules.preampTeCo.getProcessValueParameterHistory(), 275.0f, 400.0f, ResultingAction.CooldownAborted, ErrorMessageType.NO_MESSAGE)
						|| abort
						|| SensorBoundaryCheck.checkSensorBoundaries(cu5Io.stage2Temperature, 275.0f, 400.0f, ResultingAction.CooldownAborted, ErrorMessageType.NO_MESSAGE);
				if(abort)
				{
					//NOTE: here we check the reliability of multiple sensors
					
					Cu5Err.MainFSM_TooColdToFlush.raise(ResultingAction.CooldownAborted);
					
					registerTransitionTo(PREPARE_COOLDOWN__ERROR_POWERDOWN);
					return;
				}

				// The real insert and preamp temperature histories are checked only when their
				// enable flags are set, and these checks report with ErrorMessageType.ERROR.
				if (cu5Modules.insertTemperatureRealErrorEnable.getValue() &&
					SensorBoundaryCheck.checkSensorBoundaries(cu5Io.getRealInsertTempHist(), 275.0f, 400.0f, ResultingAction.CooldownAborted, ErrorMessageType.ERROR))
				{
					Cu5Err.MainFSM_TooColdToFlush.raise(ResultingAction.CooldownAborted);

					registerTransitionTo(PREPARE_COOLDOWN__ERROR_POWERDOWN);
					return;
				}

				if (cu5Modules.preampTemperatureRealErrorEnable.getValue() &&
					SensorBoundaryCheck.checkSensorBoundaries(cu5Io.getRealPreampTempHist(), 275.0f, 400.0f, ResultingAction.CooldownAborted, ErrorMessageType.ERROR))
				{
					Cu5Err.MainFSM_TooColdToFlush.raise(ResultingAction.CooldownAborted);

					registerTransitionTo(PREPARE_COOLDOWN__ERROR_POWERDOWN);
					return;
				}				
				
				
				{
					// Closes V4, opens He supply with the dump shut to pressurize, and requests
					// full vacuum; a refused vacuum target only raises MainFSM_ManualVacuum and
					// the sequence continues.
					cu5Io.valve4WULoopBsnl.setValue(false);

					cu5Io.valve5HeSupBool.setValue(true);
					cu5Io.valve8HeDumpBool.setValue(true);
					
					boolean ok = cu5Modules.vacuumFsm.setTargetFromMainFsm(VacuumFsm.VacuumFsmTarget.T_FULL);
					if(!ok)
					{
						Cu5Err.MainFSM_ManualVacuum.raise();
					}
	
					// The evacuation clock starts here, before the leak test, so leak test and
					// pressure release time count toward the improve-vacuum window.
					evacuationStartTime = detailedFsm.currentTimeSec();

				}
				
			}
			
			@Override public void loop()
			{
				updateRemainingTime(false);
				
				// Return pressure above 21 means the circuit is filled; supply is closed before
				// the leak test starts.
				if(cu5Io.heReturnPressure.getValue() > 21.0f)
				{
					cu5Io.valve5HeSupBool.setValue(false);
					registerTransitionTo(PREPARE_COOLDOWN__LEAKTEST);
				}
				
				// No fill within 60 s is treated as low He supply.
				if(detailedFsm.elapsedTimeSec() > 60)
				{
					Cu5Err.MainFSM_PrepCD_LowHeSup.raise();
					
					registerTransitionTo(PREPARE_COOLDOWN__ERROR_POWERDOWN);
				}
			}
			
			// Leaving by any path closes He supply.
			@Override public void leave(Cu5DetailedState toNextState)
			{
				cu5Io.valve5HeSupBool.setValue(false);
			}
		});
		
		
		detailedFsm.addState(new MainFsmDetailedState(PREPARE_COOLDOWN__LEAKTEST)
		{
			@Override public void enter(Cu5DetailedState fromPreviousState)
			{
				//close he supply
				cu5Io.valve5HeSupBool.setValue(false);
			}
			
			@Override public void loop()
			{
				updateRemainingTime(false);
				
				// After 120 timer ticks, a regression over the last 61 samples gives slope a; a*60
				// is logged as bar/min, e.g. a = -0.0001 gives -0.006 bar/min.
				if(detailedFsm.timer > 120)
				{
					FloatHistory.ABValue abLinReg = cu5Io.heReturnPressure.linearRegression(61);
					float pressureChange = abLinReg.a * 60;
					
					BUtil.println("Flush leaktest, he ret pressure change: " + pressureChange + " bar/min" + " at " + abLinReg.b + " bar");
					
					// ×10000 gives tenths of mbar, the int cast truncates, /10 returns mbar with
					// one decimal: -0.006 bar/min becomes 6.0.
					float pressureChangeMbarAbs = (int)(Math.abs(pressureChange)*10000)/10.f;
					float pressureLimitMbarAbs = (int)(Math.abs(cu5Modules.heLeakTestMaxChange.getValue())*10000)/10.f;
					
					// A drop steeper than heLeakTestMaxChange aborts; otherwise a drop steeper
					// than -0.005 bar/min (5 mbar/min) only warns, e.g. -0.006 warns and
					// continues.
					if(pressureChange<cu5Modules.heLeakTestMaxChange.getValue())
					{
						//open he dump
						cu5Io.valve8HeDumpBool.setValue(false);
						
						Cu5Err.MainFSM_HePressureLoss.raise(ResultingAction.CooldownAborted, "He pressure loss of " + pressureChangeMbarAbs + " mbar / min. detected, > " + pressureLimitMbarAbs + " mbar / min");
						
						registerTransitionTo(PREPARE_COOLDOWN__ERROR_POWERDOWN);
						return;
					}
					else if(pressureChange < -0.005f)
					{
						Cu5Err.MainFSM_HePressureLossWarning.raise(ResultingAction.CooldownContinues, "He pressure loss of " + pressureChangeMbarAbs + " mbar / min. detected. Expect elevated He consumption during cold operation.");
					}
		
					registerTransitionTo(PREPARE_COOLDOWN__WAIT_RELEASE_PRESS);
				}
			}
		});
		
	
		detailedFsm.addState(new MainFsmDetailedState(PREPARE_COOLDOWN__WAIT_RELEASE_PRESS)
		{
			@Override public void enter(Cu5DetailedState fromPreviousState)
			{
				//open he dump valve
				cu5Io.valve8HeDumpBool.setValue(false);
			}
			
			@Override public void loop()
			{
				updateRemainingTime(false);
				
				// Supply pressure under 0.15 means the release is done; after 120 s the return
				// pressure decides between a V8 defect and evacuating anyway.
				if(cu5Io.heSupplyPressure.getValue() < 0.15f)
				{
					registerTransitionTo(PREPARE_COOLDOWN__EVACUATE);	
				}
				else if (detailedFsm.elapsedTimeSec() > 120)
				{
					//return pressure still high after the timeout: V8 did not release it
					if(cu5Io.heReturnPressure.getValue() > 0.5f)
					{
						Cu5Err.MainFSM_PrepCD_V8Defect.raise();				
						registerTransitionTo(PREPARE_COOLDOWN__ERROR_POWERDOWN);
					}	
					else
					{
						registerTransitionTo(PREPARE_COOLDOWN__EVACUATE);	
					}
				}			
			}

		});
		
		
		detailedFsm.addState(new MainFsmDetailedState(PREPARE_COOLDOWN__EVACUATE)
		{
			private boolean errorRaised = false;
			@Override public void enter(Cu5DetailedState fromPreviousState)
			{
				// The continue flag is cleared on entry so an earlier user request cannot skip the
				// vacuum checks.
				errorRaised = false;
				
				cu5Modules.continueWithCooldown = false;
			}
			
			@Override public void loop()
			{
				updateRemainingTime(false);
				
				// While the user has not pressed continue and improveVacuumDuration hours (0.5 h =
				// 1800 s) have not passed since evacuationStartTime, only the vacuum state is
				// sanity-checked.
				if((!cu5Modules.continueWithCooldown) && !(detailedFsm.elapsedTimeSecSince(evacuationStartTime) > (cu5Modules.improveVacuumDuration.getValue() * 3600)))
				{
					// Full load with the turbopump off, V11/V12 closed, V15 closed on a real CRP,
					// or the TP standby/reset switch active is inconsistent and is reported once.
					if (cu5Modules.vacuumState.getValue() == Cu5Definitions.VacuumState.FULL_LOAD.value		//must become silent when "continue anyway" is pressed
							&& !errorRaised												//must raise only 1x to avoid new values after cooldown started
							&& (!cu5Io.sw3TpOn.getValue() || !cu5Io.valve11ProbeVac.getValue() || !cu5Io.valve12ColdboxVac.getValue() || (!cu5Modules.dummyCrp.getValue() && !cu5Modules.getV15CrpVac()) || cu5Io.sw21TpStandbyAndResetError.getValue())) //also here we wait for V15CrpVac
					{
						Cu5Err.MainFSM_PrepCD_InvalidVacuumState.raise(ResultingAction.CooldownWillAbort);
						errorRaised = true; //chose for flag because we cannot exit the state here, it prohibits going on with cooldown
					}
				}
				else if(detailedFsm.timer >= 10 && cu5Io.getTurbopumpDrvPowerFilter53() < 24 && cu5Io.sw3TpOn.getValue()	// ensuring that this is not checked before vav1 is opened
						&& cu5Io.valve11ProbeVac.getValue(-5) && cu5Io.valve12ColdboxVac.getValue(-5) && (cu5Modules.getV15CrpVac(-5) || cu5Modules.dummyCrp.getValue()) //valves must have been open for more than 5s
						&& !cu5Io.sw21TpStandbyAndResetError.getValue(-5) //check that TP error button has not been pressed in last 5s
						&& cu5Io.crpVacuum.getValue() > VacuumMonitor.getVacuumLimit(cu5Io.crpVacuum, VacuumMonitor.VacuumLimit.LIMIT_400_5P5_MV)
						&& cu5Io.cuVacuum.getValue() > 400.0f)
				{
					// Passing true drops the evacuation part from the estimate before flushing
					// starts.
					updateRemainingTime(true);
					registerTransitionTo(PREPARE_COOLDOWN__PREP_FLUSH_LOOP);	
				}
				else if(cu5Modules.continueWithCooldown || (detailedFsm.elapsedTimeSecSince(evacuationStartTime) > 7200))
				{
					// The first failing condition picks the error, with User variants when
					// continue was pressed.
					if(cu5Io.crpVacuum.getValue() <= VacuumMonitor.getVacuumLimit(cu5Io.crpVacuum, VacuumMonitor.VacuumLimit.LIMIT_400_5P5_MV))
					{
						if(cu5Modules.continueWithCooldown)
						{
							Cu5Err.MainFSM_PrepCD_CRPVacuumNotReachedUser.raise();
						}
						else if(VacuumMonitor.isNewVacuumSensor(cu5Io.crpVacuum))
						{
							Cu5Err.MainFSM_PrepCD_CRPVacuumNotReached.raise();
						}
						else
						{
							Cu5Err.MainFSM_PrepCD_CRPVacuumNotReachedOldSensor.raise();
						}
					}
					else	if(cu5Io.cuVacuum.getValue() <= 400.0f)
					{
						if(cu5Modules.continueWithCooldown)
						{
							Cu5Err.MainFSM_PrepCD_CUVacuumNotReachedUser.raise();
						}
						else
						{
							Cu5Err.MainFSM_PrepCD_CUVacuumNotReached.raise();
						}
						
					}
					else if(cu5Io.getTurbopumpDrvPowerFilter53() >= 24)
					{
						if(cu5Modules.continueWithCooldown)
						{
							Cu5Err.MainFSM_PrepCD_TPPowerHighUser.raise();
						}
						else
						{
							Cu5Err.MainFSM_PrepCD_TPPowerHigh.raise();
						}
					}
					else
					{
						if(cu5Modules.continueWithCooldown)
						{
							Cu5Err.MainFSM_PrepCD_InvalidVacuumStateUser.raise();
						}
						else
						{
							Cu5Err.MainFSM_PrepCD_InvalidVacuumState.raise();
						}
					}
					// A user continue that still fails raises the error but stays in EVACUATE,
					// where later passes re-check.
					if(!cu5Modules.continueWithCooldown)
					{
						registerTransitionTo(PREPARE_COOLDOWN__ERROR_POWERDOWN);
					}
					
					// Clearing the flag makes each press produce a single evaluation.
					cu5Modules.continueWithCooldown = false; 
				}
					
			}
			
		});
		
		detailedFsm.addState(new MainFsmDetailedState(PREPARE_COOLDOWN__PREP_FLUSH_LOOP)
		{
			@Override public void enter(Cu5DetailedState fromPreviousState)
			{
				// The dump is closed before filling; a return pressure outside -0.01–0.5 bar with
				// the dump just closed is reported as a V8 defect.
				cu5Io.valve8HeDumpBool.setValue(true);
				
				if(SensorBoundaryCheck.checkSensorBoundaries(cu5Io.heReturnPressure, -0.01f, 0.5f, ResultingAction.FlushingAborted, ErrorMessageType.NO_MESSAGE))
				{
					Cu5Err.MainFSM_PrepCD_V8Defect.raise();					
					registerTransitionTo(PREPARE_COOLDOWN__ERROR_POWERDOWN);
					return;
				}
			}
			
			@Override public void loop()
			{
				if(detailedFsm.timer >= 5)
				{
					registerTransitionTo(PREPARE_COOLDOWN__FLUSH_FILL_HE);	
				}
			}
			
		});
		
		detailedFsm.addState(new MainFsmDetailedState(PREPARE_COOLDOWN__FLUSH_FILL_HE)
		{
			@Override public void enter(Cu5DetailedState fromPreviousState)
			{
				// Odd loops open V4 and even loops close it, e.g. with 3 loops V4 is true, false,
				// true.
				loopNumber++;
				
				//open he supply valve
				cu5Io.valve5HeSupBool.setValue(true);
				
				if(loopNumber % 2 == 0)
				{
					cu5Io.valve4WULoopBsnl.setValue(false);
				}
				else
				{
					cu5Io.valve4WULoopBsnl.setValue(true);
				}
			}
			
			@Override public void loop()
			{
				// He fills through the supply valve for 60 s before the pressure check.
				if(detailedFsm.elapsedTimeSec() >= 60)
				{
					registerTransitionTo(PREPARE_COOLDOWN__FLUSH_FILLED_HE);	
				}
			}
			
		});
		
		detailedFsm.addState(new MainFsmDetailedState(PREPARE_COOLDOWN__FLUSH_FILLED_HE)
		{
			@Override public void enter(Cu5DetailedState fromPreviousState)
			{
				// Return pressure must be between 21 and the sensor maximum after filling,
				// otherwise He supply is considered low.
				if(SensorBoundaryCheck.checkSensorBoundaries(cu5Io.heReturnPressure, 21.0f, cu5Io.heReturnPressure.getMax().floatValue(), ResultingAction.FlushingAborted, ErrorMessageType.NO_MESSAGE))
				{
					Cu5Err.MainFSM_PrepCD_LowHeSup.raise();
					registerTransitionTo(PREPARE_COOLDOWN__ERROR_POWERDOWN);	
					return;
				}
				
				//close he supply valve
				cu5Io.valve5HeSupBool.setValue(false);
			}
			
			@Override public void loop()
			{
				if(detailedFsm.timer >= 5)
				{
					registerTransitionTo(PREPARE_COOLDOWN__FLUSH_DUMP_HE);	
				}
			}
			
		});
		
		detailedFsm.addState(new MainFsmDetailedState(PREPARE_COOLDOWN__FLUSH_DUMP_HE)
		{
			@Override public void enter(Cu5DetailedState fromPreviousState)
			{
				//open he dump
				cu5Io.valve8HeDumpBool.setValue(false);
			}
			
			@Override public void loop()
			{
				// After 120 s of dumping, return pressure outside -0.5–0.5 means the He outlet is
				// blocked.
				if(detailedFsm.elapsedTimeSec() >= 120)
				{
					if(SensorBoundaryCheck.checkSensorBoundaries(cu5Io.heReturnPressure, -0.5f, 0.5f, ResultingAction.FlushingAborted, true, ErrorMessageType.ERROR))
					{
						Cu5Err.MainFSM_PrepCD_HeOutBlocked.raise();					
						registerTransitionTo(PREPARE_COOLDOWN__ERROR_POWERDOWN);
						return;
					}
					
					cu5Io.valve8HeDumpBool.setValue(true);
					
					// A further loop goes through PREP_FLUSH_LOOP so the V8 check runs again
					// before each fill.
					if(loopNumber < cu5Modules.numberOfFushLoops.getValue())
					{
						registerTransitionTo(PREPARE_COOLDOWN__PREP_FLUSH_LOOP);
					}
					else
					{
						// After the last loop, the insert sensor curve is determined, then the
						// sequence finishes.
						cu5Modules.sensorSubstitution.determineInsertTempSensorCurve();
						
						registerTransitionTo(PREPARE_COOLDOWN__DONE);
					}
					
				}
			}
			
		});
		
		// Terminal success sub-state with no actions of its own.
		detailedFsm.addState(new MainFsmDetailedState(PREPARE_COOLDOWN__DONE)
		{
		});
		
		
		detailedFsm.addState(new MainFsmDetailedState(PREPARE_COOLDOWN__ERROR_POWERDOWN)
		{
			// Only He supply is closed; the state stays here until the HMI leads back to init.
			@Override public void enter(Cu5DetailedState fromPreviousState)
			{
				cu5Io.valve5HeSupBool.setValue(false);
				
				//rely on HMI to go back to init state
			}
		});
		
	}
	
	/**
	 * Example: improveVacuumDuration 0.25 h gives 900 s, raised to the 1800 s minimum; 600 s
	 * elapsed leaves 1200 s, and 3 flush loops add 600 s (200 s each), giving 1800 s. The
	 * estimated cooldown time is added on top. With evacDone true, the evacuation part is zero.
	 */
	public void updateRemainingTime(boolean evacDone)
	{
		//remaining time of evacuation
		int elapsedEvacTime = (int)detailedFsm.elapsedTimeSecSince(evacuationStartTime);
		int estimatedEvacTime = Math.max(1800, (int)((cu5Modules.improveVacuumDuration.getValue().floatValue())*3600));
		int remainingEvacTime = evacDone ? 0 : Math.max(0, estimatedEvacTime - elapsedEvacTime);
		
		//remaining time of evacuation and flush
		int estPrepCdTimeSec = remainingEvacTime + cu5Modules.numberOfFushLoops.getValue()*200;
		
		//remaining time of cooldown
		int estCdTimeSec = cu5Modules.stateStatistics.getEstimatedCooldownTimeSec();
	
		
		//full cooldown time
		cu5Modules.stateStatistics.updateProcess(estPrepCdTimeSec + estCdTimeSec);
		
	}
	
	@Override public void leave(Cu5State toNextState)
	{
		// He supply is closed whenever the main state is left, whatever sub-state was active.
		cu5Io.valve5HeSupBool.setValue(false);
	}
	
	public static void main(String[] args)
	{
		// Standalone check of FloatHistory.linearRegression: four values falling by 2 per update
		// are pushed, and the printed a and b show the slope and intercept convention the leak
		// test scales by 60.
		FloatHistory f = new FloatHistory(new SimpleFloatParameter(0, -10, 30, 0.1f, Parameter.ParameterStorageClass.VOLATILE, "6.3",  Parameter.ParameterAccessLevel.PAR_READ_ONLY),4);
		f.setValue(0f);
		FloatHistory.updateAllHistories();
		
		f.setValue(-2f);
		FloatHistory.updateAllHistories();

		f.setValue(-4f);
		FloatHistory.updateAllHistories();

		f.setValue(-6f);
		FloatHistory.updateAllHistories();
		
		FloatHistory.ABValue ab = f.linearRegression(4);
		
		System.out.println("a: "+ab.a);
		System.out.println("b: "+ab.b);
	}
	
}
