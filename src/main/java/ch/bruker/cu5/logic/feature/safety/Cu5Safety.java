/*
 * Checks a cooling unit's sensors, ID-resistor cables, gas supply and IO boards against fixed
 * bounds, and turns each failure into an error flag, a Cu5Err message with a resulting action, or
 * a heater kill switch. Each phase method (cooldown readiness, operation, warmup) runs its own
 * list of boundary checks and ORs the results together. Some methods return true for an error and
 * others return true for success. Fields keep state between calls: the bottom-heater latch, the
 * backup-gas countdown and message latches. initialize must run before the fan, preamp-supply and
 * 24 V checks, and the readiness check reloads the backup-gas countdown that the operation checks
 * later use up.
 */
package ch.bruker.cu5.logic.feature.safety;

import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.Cu5Io;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.cu5.logic.feature.ResultingAction;
import ch.bruker.cu5.logic.feature.controllers.SafeDigitalOutputController;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.logic.BoardConnectedBooleanParameter;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;
import ch.bruker.util.BUtil;

public class Cu5Safety {
    private Cu5Io cu5Io;
    private Cu5Modules cu5Modules;
    private SampleVTMonitor sampleVtMonitor;

    /**
     * Wraps the two preamp-off outputs. Its kill switch follows only the ridCrp cable result, and
     * check24VCableSafety recomputes its output.
     */
    private SafeDigitalOutputController safePreampSupplyOFFController;
    
    /**
     * Both checks read fan1Speed with upper bound 3000. This one has lower bound 1000 with WARNING
     * as its second message type, while fanSpeedError has 500 with ERROR. Both keep error counts,
     * which restart and checkSystemReadyForCooldown reset.
     */
    private SensorBoundaryCheck fanSpeedWarning;
	private SensorBoundaryCheck fanSpeedError;
	
	/**
	 * Stays null until initialize looks it up, and check24VPowerFailure dereferences it.
	 */
	private BoardConnectedBooleanParameter power24VOk;
	/**
	 * Set when the bottom cable or bottom temperature check fails on a non-MRI system. During
	 * operation it also mutes repeats of those messages until both checks pass again. MRI systems
	 * clear it.
	 */
	private boolean bottomHeaterPluggedOut;
	/**
	 * Latches after the first replenish-backup-gas warning, so that warning is raised once per
	 * initial supply test.
	 */
	private boolean backupGasHasBeenUsed;
	
	/**
	 * The operation check returns ERROR_PASSIVE_WARMUP whenever any passive-class check fails,
	 * even when active-class checks have also failed.
	 */
	public enum ErrorType {
		NO_ERROR,
		ERROR_ACTIVE_WARMUP_ALLOWED,
		ERROR_PASSIVE_WARMUP
	}

    /**
     * Counts the calls in which backup pressure exceeds main pressure. Each initial test loads it
     * with backupGasTime times 60. It stops at -2, and passing through -1 raises the used-up error
     * exactly once.
     */
    private int remainingBackupGasSeconds = 0;

    public Cu5Safety(Cu5Io pcuIO, Cu5Modules cu5Modules) {
    	this.cu5Io = pcuIO;
        this.cu5Modules = cu5Modules;
        // The monitor receives this instance as a back reference. Its own initialize runs from
        // initialize below.
        sampleVtMonitor = new SampleVTMonitor(cu5Io, cu5Modules, this);
    }

    /**
     * Must run before any check that uses the fan checks, the preamp supply controller or
     * power24VOk, because those fields are created here. The cast throws ClassCastException if the
     * configured parameter is of another type.
     */
    public void initialize(Configuration config) {
    	sampleVtMonitor.initialize(config);
    	safePreampSupplyOFFController = new SafeDigitalOutputController(cu5Io.sw6SafePreampOff, cu5Io.sw6PreampOff);
        // Only the lower bound and the second message type differ between the two instances. A
        // speed between 500 and 1000 therefore falls below only the warning instance's bound.
        fanSpeedWarning 			  = new SensorBoundaryCheck( cu5Io.fan1Speed, 1000, 3000, ErrorMessageType.ERROR, ErrorMessageType.WARNING, 20);
        fanSpeedError                 = new SensorBoundaryCheck( cu5Io.fan1Speed, 500, 3000, ErrorMessageType.ERROR, ErrorMessageType.ERROR, 20);
        power24VOk					  = (BoardConnectedBooleanParameter) config.getParameter("JAC_24V_POWER_OK");
    }

    /**
     * Returns true only when no check found an error. It first runs the full readiness check with
     * messages enabled and the NoEffect action. That call also resets fan counts, restarts the
     * compressor water checks, switches the vacuum monitor OFF and reloads the backup-gas
     * countdown. It then applies tighter bounds without messages.
     */
    public boolean checkSystemIsColdAndFunctional() {
        boolean errorDetected = false;
        errorDetected |= checkSystemReadyForCooldown(ResultingAction.NoEffect, false);
        // These bounds are tighter than the readiness bounds of 2 or 20 up to 400. A reading of
        // 200 passes readiness but fails here.
        errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Modules.insertTemperatureSw, 5,  150, ResultingAction.NoEffect, ErrorMessageType.NO_MESSAGE);
        errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Modules.preampTemperatureSw, 5, 150, ResultingAction.NoEffect, ErrorMessageType.NO_MESSAGE);

        // Stage 1 is skipped when ignoreStage1Sensor is set, as in the cooldown, operation and
        // warmup checks.
        if (!cu5Modules.ignoreStage1Sensor.getValue()) {
        	errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.stage1Temperature,   5,  150, ResultingAction.NoEffect, ErrorMessageType.NO_MESSAGE);
        }
        errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.stage2Temperature,   5,  150, ResultingAction.NoEffect, ErrorMessageType.NO_MESSAGE);
        // The CRP vacuum limits are resolved for this sensor through VacuumMonitor. The CU vacuum
        // below uses the raw newSensorValue of the same two limit entries.
        errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.crpVacuum,
                                                                   VacuumMonitor
                                                                     .getVacuumLimit(cu5Io.crpVacuum,
                                                                                     VacuumMonitor.VacuumLimit.LIMIT_350_5P0_MV),
                                                                   VacuumMonitor
                                                                     .getVacuumLimit(cu5Io.crpVacuum,
                                                                                     VacuumMonitor.VacuumLimit.LIMIT_HIGH_900_20P0_MV),
                                                                   ResultingAction.NoEffect,
                                                                   ErrorMessageType.NO_MESSAGE);
        errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.cuVacuum,
                                                                   VacuumMonitor.VacuumLimit.LIMIT_350_5P0_MV.newSensorValue,
                                                                   VacuumMonitor.VacuumLimit.LIMIT_HIGH_900_20P0_MV.newSensorValue,
                                                                   ResultingAction.NoEffect,
                                                                   ErrorMessageType.NO_MESSAGE);
        
        return !errorDetected;
    }


    /**
     * Returns true when any check fails. Most checks receive actionOnError and
     * suppressErrorMessage, with two exceptions. The supply-pressure check uses
     * CooldownAborted/CooldownContinues with messages on, and the non-MRI bottom heater uses
     * CooldownContinues. The method also clears the backup-low latch, resets fan counts, restarts
     * the water checks and sets the vacuum monitor OFF, so calling it mid-operation changes that
     * state.
     */
    public boolean checkSystemReadyForCooldown(ResultingAction actionOnError, boolean suppressErrorMessage) {
        boolean errorDetected = false;
        // Cleared first so that a heater flagged by an earlier run does not carry over. Only the
        // non-MRI branch sets it again.
        bottomHeaterPluggedOut = false;
        suppressRepeatedBackupLowMessage = false;
        
        // The insert and preamp temperatures and the CRP vacuum are checked only while the ridCrp
        // resistance is in range. An unplugged cable then yields one cable error instead of
        // several sensor errors.
        errorDetected = checkCablePluggedIn(cu5Io.ridCrp, 6460, 7139.9995f, actionOnError, suppressErrorMessage);
    	if (!errorDetected) {
    		errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Modules.insertTemperatureSw, 2, 400, actionOnError, suppressErrorMessage, ErrorMessageType.ERROR);
            errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Modules.preampTemperatureSw, 20, 400,actionOnError, suppressErrorMessage, ErrorMessageType.ERROR);
            errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.crpVacuum, 0, 999,
                    actionOnError, suppressErrorMessage, ErrorMessageType.ERROR);    		
    	}
        
        if (!cu5Modules.ignoreStage1Sensor.getValue()) {
        	errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.stage1Temperature, 2, 400, actionOnError, suppressErrorMessage, ErrorMessageType.ERROR);
        }
        errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.stage2Temperature, 2, 400, actionOnError, suppressErrorMessage, ErrorMessageType.ERROR);
        errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.ccInTemperature, 2, 400, actionOnError, suppressErrorMessage, ErrorMessageType.ERROR);
        errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.ccOutTemperature, 2, 400,actionOnError, suppressErrorMessage, ErrorMessageType.ERROR);
        errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.wcInTemperature, 20, 400, actionOnError, suppressErrorMessage, ErrorMessageType.ERROR);
        errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.wcOutTemperature, 20, 400, actionOnError, suppressErrorMessage, ErrorMessageType.ERROR);
        errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.lcOutTemperature, 20, 400, actionOnError, suppressErrorMessage, ErrorMessageType.ERROR);

        // Nothing about the bottom heater or the MRI sensors is checked when dummyCrp is set.
        if (!cu5Modules.dummyCrp.getValue()) {
        	// On MRI systems, bottom cable, bottom temperature and MRI temperature failures all
        	// count as errors. On other systems a bottom problem only sets bottomHeaterPluggedOut,
        	// and cooldown continues.
        	if (cu5Modules.systemType.getValue() == JacPublicDefinitions.SystemType.CU5_MRI.value) {
        		boolean mriSensorError = SensorBoundaryCheck.checkSensorBoundaries(cu5Io.mriTemperature, 0, 323.15f,   actionOnError, suppressErrorMessage, ErrorMessageType.ERROR);
        		mriSensorError |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.mriSafetyTemperature, 0, 323.15f,        actionOnError, suppressErrorMessage, ErrorMessageType.ERROR);
        		
        		errorDetected |= mriSensorError;
        		// The difference is compared only when both MRI readings are in range, so an
        		// out-of-range reading is reported once and not also as a difference.
        		if (!mriSensorError) {
            		errorDetected |= checkMriTempDiff(actionOnError, suppressErrorMessage);
        		}

        		boolean bottomCableDisconn = checkCablePluggedIn(cu5Io.ridBottom, 4465, 4935, actionOnError, suppressErrorMessage);
        		errorDetected |= bottomCableDisconn;
        		if (!bottomCableDisconn) {
        			errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.bottomTemperature, 250, 310, actionOnError, suppressErrorMessage, ErrorMessageType.ERROR);
        		}
        		bottomHeaterPluggedOut = false;
        	} else { 
                // The temperature check runs only when the cable check passes. Neither result
                // changes errorDetected.
                if ( checkCablePluggedIn(cu5Io.ridBottom, 4465, 4935, ResultingAction.CooldownContinues, suppressErrorMessage) ) {
                    bottomHeaterPluggedOut = true;
                } else if ( SensorBoundaryCheck.checkSensorBoundaries(cu5Io.bottomTemperature, 250, 310,
                        ResultingAction.CooldownContinues, suppressErrorMessage, ErrorMessageType.ERROR)) {
                        bottomHeaterPluggedOut = true;
                }
        	}
        }

        errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.heSupplyPressure, 0, 30, actionOnError, suppressErrorMessage, ErrorMessageType.ERROR);
        errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.heReturnPressure, 0, 30,actionOnError, suppressErrorMessage, ErrorMessageType.ERROR);


        errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.cuVacuum, 0, 999,
                                                                    actionOnError, suppressErrorMessage,
                                                                    ErrorMessageType.ERROR);
        errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.partialLoadVacuum,    -5, 1200, actionOnError, suppressErrorMessage, ErrorMessageType.ERROR);
        
        // The counting fan checks are reset and a direct 1000..3000 check is used instead, so
        // readiness does not depend on counts left over from earlier operation.
        fanSpeedError.resetErrorCount();
        fanSpeedWarning.resetErrorCount();
        errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.fan1Speed, 1000, 3000, actionOnError, suppressErrorMessage, ErrorMessageType.ERROR);
        
        // Passing initialTest true reloads the backup-gas countdown and enables detection of
        // backup-gas removal.
        errorDetected |= checkSupplyPressure(ResultingAction.CooldownAborted, ResultingAction.CooldownContinues, true);
        // check returns true for success, so the result is negated to become an error flag.
        errorDetected |= !sampleVtMonitor.check(!suppressErrorMessage, suppressErrorMessage, SampleVTMonitor.StateMachineTrigger.ABORT_COOLDOWN);
        
        cu5Modules.compressorWaterChecks.restartChecks();
        errorDetected |= cu5Modules.compressorWaterChecks.checkReadyForCooldown(suppressErrorMessage, actionOnError);

        // The vacuum monitor is switched OFF whatever the result.
        cu5Modules.vacuumMonitor.setVacuumMonitorState( VacuumMonitor.VacuumMonitorState.OFF );
        
        return errorDetected;
    }

    /**
     * Only the two fan-warning calls assign this, and both stop calling once it is true. So after
     * the first fan warning, no further fan warning is checked for the life of this object.
     */
    private boolean suppressFanWarning = false;

    /**
     * Sorts failures into two classes. Passive-class failures raise EmergencyPowerDown and
     * active-class failures raise EmergencyWarmup, while OperationContinues carries warnings.
     * Unlike the readiness check, it leaves lcOutTemperature, crpVacuum and cuVacuum unchecked.
     */
    public ErrorType checkSystemOperationCanBeContinued() {
        ResultingAction msgAciveWarmup = ResultingAction.EmergencyWarmup;
        ResultingAction msgPassiveWarmup = ResultingAction.EmergencyPowerDown;
        ResultingAction msgContinue = ResultingAction.OperationContinues;

        boolean passiveWarmupErrorDetected = false;
        boolean activeWarmupErrorDetected = false;

        // Uses the same cable gating as the readiness check: the insert and preamp temperatures
        // count only while ridCrp is in range.
        passiveWarmupErrorDetected |= checkCablePluggedIn(cu5Io.ridCrp, 6460, 7139.9995f, msgPassiveWarmup, false);
    	if (!passiveWarmupErrorDetected) {
    	    passiveWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Modules.insertTemperatureSw, 2, 400, msgPassiveWarmup, false, ErrorMessageType.ERROR);
    	    passiveWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Modules.preampTemperatureSw, 20, 400, msgPassiveWarmup, false, ErrorMessageType.ERROR);
    	}

    	if (!cu5Modules.ignoreStage1Sensor.getValue()) {
        	passiveWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.stage1Temperature, 2, 400, msgPassiveWarmup, false, ErrorMessageType.ERROR);
        }
    	passiveWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.stage2Temperature, 2, 400, msgPassiveWarmup, false, ErrorMessageType.ERROR);
    	passiveWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.ccInTemperature, 2, 400, msgPassiveWarmup, false, ErrorMessageType.ERROR);
    	passiveWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.ccOutTemperature, 2, 400, msgPassiveWarmup, false, ErrorMessageType.ERROR);
    	passiveWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.wcInTemperature, 20, 400, msgPassiveWarmup, false, ErrorMessageType.ERROR);
    	passiveWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.wcOutTemperature, 20, 400, msgPassiveWarmup, false, ErrorMessageType.ERROR);

        // The bottom checks are skipped for a cold dismount or a dummy CRP.
        if (!cu5Modules.cpColdDismount.getValue()  &&  !cu5Modules.dummyCrp.getValue()) {
        	if (cu5Modules.systemType.getValue() == JacPublicDefinitions.SystemType.CU5_MRI.value) {
        		boolean bottomCableDisconn = checkCablePluggedIn(cu5Io.ridBottom, 4465, 4935, msgAciveWarmup, false);
        		activeWarmupErrorDetected |= bottomCableDisconn;
        		if (!bottomCableDisconn) {
        			activeWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.bottomTemperature, 250, 310, msgAciveWarmup, false, ErrorMessageType.ERROR);
        		}
        		bottomHeaterPluggedOut = false;
        	} else {
        		// Passing bottomHeaterPluggedOut as the suppress flag means the message is raised
        		// only on the first failing cycle. Once both checks pass, the flag clears and a
        		// later failure is reported again.
        		if (checkCablePluggedIn(cu5Io.ridBottom, 4465, 4935, msgContinue, bottomHeaterPluggedOut)) {
        			bottomHeaterPluggedOut = true;
        		} else if (SensorBoundaryCheck.checkSensorBoundaries(cu5Io.bottomTemperature, 250, 310,
        				        msgContinue, bottomHeaterPluggedOut, ErrorMessageType.ERROR)) {
        			bottomHeaterPluggedOut = true;
        		} else {
        			bottomHeaterPluggedOut = false;
        		}
        	}
        }
        // A failing VT check counts in the active-warmup class, not the passive one.
        activeWarmupErrorDetected |= !sampleVtMonitor.check(false, true, SampleVTMonitor.StateMachineTrigger.EM_WARMUP);

        passiveWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.heSupplyPressure, 0, 30, msgPassiveWarmup, false, ErrorMessageType.ERROR);
        passiveWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.heReturnPressure, 0, 30, msgPassiveWarmup, false, ErrorMessageType.ERROR);
        activeWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.partialLoadVacuum, -5, 1200, msgAciveWarmup, false, ErrorMessageType.ERROR);
        
        // The warning instance is consulted only until it first reports. The error instance below
        // runs on every call and forces passive warmup.
        if (!suppressFanWarning) {
        	this.suppressFanWarning = fanSpeedWarning.checkSensorBoundaries(msgContinue);
        }
        passiveWarmupErrorDetected |= fanSpeedError.checkSensorBoundaries(msgPassiveWarmup);
        // Passing initialTest false means the countdown continues from the value loaded by the
        // last readiness check.
        activeWarmupErrorDetected |= checkSupplyPressure(msgAciveWarmup, msgContinue, false);

        // loop runs the water checks with the passive action, and their verdict is read back
        // afterwards through isPassiveWarmupNeeded.
        cu5Modules.compressorWaterChecks.loop(msgPassiveWarmup);
        passiveWarmupErrorDetected |= cu5Modules.compressorWaterChecks.isPassiveWarmupNeeded();

        if(passiveWarmupErrorDetected) {
            return ErrorType.ERROR_PASSIVE_WARMUP;
        } else if (activeWarmupErrorDetected) {
            return ErrorType.ERROR_ACTIVE_WARMUP_ALLOWED;
        }
        return ErrorType.NO_ERROR;
    }

    /**
     * Warmup variant with one error class: any failure gives ERROR_PASSIVE_WARMUP with
     * WarmupAborted. It leaves out the bottom heater, VT monitor, vacuum and gas-supply checks of
     * the operation check, but adds lcOutTemperature.
     */
    public ErrorType checkWarmupCanBeContinued() {
        ResultingAction msgPassiveWarmup = ResultingAction.WarmupAborted;
        ResultingAction msgContinue = ResultingAction.OperationContinues;
         
        boolean passiveWarmupErrorDetected = false;

        passiveWarmupErrorDetected |= checkCablePluggedIn(cu5Io.ridCrp, 6460, 7139.9995f, msgPassiveWarmup, false);
    	if (!passiveWarmupErrorDetected) {
    	    passiveWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Modules.insertTemperatureSw, 2, 400, msgPassiveWarmup, false, ErrorMessageType.ERROR);
    	    passiveWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Modules.preampTemperatureSw, 20, 400, msgPassiveWarmup, false, ErrorMessageType.ERROR);
    	}

    	if (!cu5Modules.ignoreStage1Sensor.getValue()) {
        	passiveWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.stage1Temperature, 2, 400, msgPassiveWarmup, false, ErrorMessageType.ERROR);
        }
    	passiveWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.stage2Temperature, 2, 400, msgPassiveWarmup, false, ErrorMessageType.ERROR);
    	passiveWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.ccInTemperature, 2, 400, msgPassiveWarmup, false, ErrorMessageType.ERROR);
    	passiveWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.ccOutTemperature, 2, 400, msgPassiveWarmup, false, ErrorMessageType.ERROR);
    	passiveWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.wcInTemperature, 20, 400, msgPassiveWarmup, false, ErrorMessageType.ERROR);
    	passiveWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.wcOutTemperature, 20, 400, msgPassiveWarmup, false, ErrorMessageType.ERROR);
    	passiveWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.lcOutTemperature, 20, 400, msgPassiveWarmup, false, ErrorMessageType.ERROR);

    	passiveWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.heSupplyPressure, 0, 30, msgPassiveWarmup, false, ErrorMessageType.ERROR);
        passiveWarmupErrorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.heReturnPressure, 0, 30, msgPassiveWarmup, false, ErrorMessageType.ERROR);

        if (!suppressFanWarning) {
        	this.suppressFanWarning = fanSpeedWarning.checkSensorBoundaries(msgContinue);
        }
        passiveWarmupErrorDetected |= fanSpeedError.checkSensorBoundaries(msgPassiveWarmup);

        cu5Modules.compressorWaterChecks.loop(msgPassiveWarmup);
        passiveWarmupErrorDetected |= cu5Modules.compressorWaterChecks.isPassiveWarmupNeeded();
        
        if(passiveWarmupErrorDetected) {
            return ErrorType.ERROR_PASSIVE_WARMUP;
        }
        return ErrorType.NO_ERROR;
    }
    
	/**
	 * Picks the thresholds for checkExpectedSupplyPressure from two facts: whether backup gas is
	 * installed and whether this is the initial test. It can also change backupGasInstalled. A
	 * backup pressure above 1 marks it installed on any call. A pressure below 0.3 marks it
	 * uninstalled only on the initial test, so a backup drop during operation is reported as low
	 * pressure, not taken as removal.
	 */
	private boolean checkSupplyPressure(  ResultingAction msgAbort,
										  ResultingAction msgContinue,
										  boolean initialTest  ) {
    	// Restart the backup gas timer on the initial test
    	if (initialTest) {
    		remainingBackupGasSeconds = cu5Modules.backupGasTime.getValue().intValue() * 60;
    		backupGasHasBeenUsed = false;
    	}
    	
		// Backup gas installation
    	if (     ( ! cu5Modules.backupGasInstalled.getValue() )
    		  && ( cu5Io.backupGasPressure.getValue() > 1 ) ) {
			Cu5Err.Safety_PressureCheck_BackupInstall.raise(msgContinue);
			cu5Modules.backupGasInstalled.setValue(true);    			
    	}
		// Backup gas uninstallation
    	if (     initialTest
    	          && cu5Modules.backupGasInstalled.getValue()
		          && ( cu5Io.backupGasPressure.getValue() < 0.3f ) ) {
    		Cu5Err.Safety_PressureCheck_BackupUninstall.raise(msgContinue);
    		cu5Modules.backupGasInstalled.setValue(false);
    	}

		// Evaluate the allowed main gas pressure and the minimum difference
    	// between main gas and backup gas pressure
    	if (     ( ! cu5Modules.backupGasInstalled.getValue() )
    		  && initialTest ) {
    		// Without backup gas, backupMin -0.2 and differenceMin -7.2 let practically any backup
    		// value within -0.2..7 pass. Only the main minimum applies: 4.5 on the initial test
    		// and 3.0 afterwards.
    		return checkExpectedSupplyPressure( msgAbort, msgContinue, 4.5, -0.2, -7.2); // > 4.5 bar
    	} else if (     ( ! cu5Modules.backupGasInstalled.getValue() )
        		  && ( ! initialTest ) ) {
        	return checkExpectedSupplyPressure( msgAbort, msgContinue, 3.0, -0.2, -7.2); // > 3 bar
	    } else if (     ( cu5Modules.backupGasInstalled.getValue() )
            		  && initialTest ) {
	        // Making sure that the pressures are established
	    	return checkExpectedSupplyPressure( msgAbort, msgContinue, 4.5, 3.5, 0.5 );   			
	    } else if (     ( cu5Modules.backupGasInstalled.getValue() )
	            		  && ( ! initialTest ) ) {
	    	// During operation with backup installed, main has no effective minimum (-0.2) and may
	    	// fall below backup. Backup exceeding main is what starts the countdown in
	    	// checkExpectedSupplyPressure.
	    	return checkExpectedSupplyPressure( msgAbort, msgContinue, -0.2, 3.0, -7.2); // backup > 3 bar
	    }
	    return false;
	}

	/**
	 * Latches after the first backup-low warning so it is not repeated every cycle.
	 * checkSystemReadyForCooldown clears it.
	 */
	private boolean suppressRepeatedBackupLowMessage = false;

	/**
	 * Returns true when an error was found. A range error returns at once. Otherwise all three
	 * threshold checks run, and each can raise its own message. The backup-usage countdown runs
	 * only when all three pass, so a cycle with a pressure error does not count down.
	 */
	private boolean checkExpectedSupplyPressure(  ResultingAction msgAbort,
												  ResultingAction msgContinue,
												  double mainMin,
												  double backupMin,
												  double differenceMin) {
		boolean errorDetected = false;
		
		// Check the allowed operating ranges for both gas pressures
		errorDetected |= SensorBoundaryCheck.checkSensorBoundaries( cu5Io.mainGasPressure, -0.2f,
		                                                            7, msgAbort, false, ErrorMessageType.ERROR );
		
        errorDetected |= SensorBoundaryCheck.checkSensorBoundaries( cu5Io.backupGasPressure, -0.2f,
                                                                    7, msgAbort, false, ErrorMessageType.ERROR );
		if ( errorDetected ) {
		    return errorDetected;
		}

		
		// Evaluate the allowed main gas pressure
		// and the minimum difference between main gas and backup gas pressure
		if ( cu5Io.backupGasPressure.getValue() < backupMin ) {
			// A low backup pressure is only a one-time warning while main is still above
			// backupMin. If main is low too, both supplies count as low and an error is raised.
			if ( cu5Io.mainGasPressure.getValue() > backupMin ) {
				// N2 warning
		        if (! suppressRepeatedBackupLowMessage) {
		            Cu5Err.Safety_PressureCheck_BackupN2Low.raise(msgContinue);
		        }
		        suppressRepeatedBackupLowMessage = true;
			} else {
				errorDetected = true;
				Cu5Err.Safety_PressureCheck_BothGasLow
			      .raise(msgAbort, "The main gas pressure is "
					     + String.format("%.2f", cu5Io.mainGasPressure.getValue())
					     + "bar and the backup gas pressure is "
					     + String.format("%.2f", cu5Io.backupGasPressure.getValue())
					     + "bar but should be above " + backupMin + "bar.");
			}
		}
		
		if ( cu5Io.mainGasPressure.getValue() < mainMin ) {
            errorDetected = true;
            Cu5Err.Safety_PressureCheck_MainGasLow
            .raise(msgAbort, "The main gas pressure is "
                            + String.format("%.2f", cu5Io.mainGasPressure.getValue())
                            + "bar but should be above " + mainMin + "bar.");		  
        }
			
		// differenceMin is the required margin of main over backup. A negative value lets main sit
		// below backup by up to that amount.
		if ( ( cu5Io.backupGasPressure.getValue() + differenceMin ) > cu5Io.mainGasPressure.getValue() ) {
            errorDetected = true;
            Cu5Err.Safety_PressureCheck_DifferenceLow
            .raise(msgAbort, "The main gas pressure ("
							+ String.format("%.2f", cu5Io.mainGasPressure.getValue())
							+ "bar) is less than " + differenceMin + "bar above the backup gas pressure ("
							+ String.format("%.2f", cu5Io.backupGasPressure.getValue()) + "bar).");
        }

		if ( errorDetected ) {
			return errorDetected;
		}
		
		// Backup gas is used if backup gas pressure is bigger than main gas pressure
		if ( cu5Io.backupGasPressure.getValue()
			 > cu5Io.mainGasPressure.getValue() ) {
			if (!backupGasHasBeenUsed) {
				Cu5Err.Safety_ContinueCheck_ReplenishBackupGas
				  .raise(ResultingAction.WarningTimeout.seconds(remainingBackupGasSeconds),
						 "The main gas pressure ("
						 + String.format("%.2f", cu5Io.mainGasPressure.getValue())
						 + "bar) is less than the backup gas pressure ("
						 + String.format("%.2f", cu5Io.backupGasPressure.getValue()) + "bar).");			
			}
			backupGasHasBeenUsed = true;
			// For example, backupGasTime 2 loads 120. After 121 cycles with backup above main the
			// value reaches -1, the used-up error is raised once, and the value parks at -2, where
			// the decrement and the error both stop. The countdown does not refill when main
			// recovers; only the next initial test reloads it.
			if (remainingBackupGasSeconds > -2) {
				remainingBackupGasSeconds--;
			}
		}

		// Raise an error if the calculated backup gas time is used up
		if (remainingBackupGasSeconds == -1) {
			errorDetected = true;
			Cu5Err.Safety_PressureCheck_BackupUsedUp.raise(msgAbort);
			remainingBackupGasSeconds = -2;
		}
		return errorDetected;
	}

    
    /**
     * Runs the same monitor check as the phase methods, but with the NO_IMPACT trigger instead of
     * ABORT_COOLDOWN or EM_WARMUP.
     */
    public boolean cyclicVTcheckOk() {
        return sampleVtMonitor.check(false, true, SampleVTMonitor.StateMachineTrigger.NO_IMPACT);
    }

    /**
     * Recomputes the heater kill switches from the current readings, with messages suppressed and
     * the NoEffect action. Each switch is set while its condition holds and released on the first
     * call where it no longer does.
     */
    public boolean check24VCableSafety() {
        boolean cyclicHeatercheckOk = true;
        ResultingAction noAction = ResultingAction.NoEffect;

        // The bottom kill uses the controller's own process-value history with lower bound 200,
        // below the 250 used by the phase checks.
        if ( checkCablePluggedIn(cu5Io.ridBottom, 4465, 4935, noAction, true)
        	 || SensorBoundaryCheck.checkSensorBoundaries(cu5Modules.bottomTeCo.getProcessValueParameterHistory(), 200, 310, noAction, true, ErrorMessageType.ERROR)
           ) {
            cu5Modules.bottomTeCo.setSafetyKillSwitch(true);
        } else {
            cu5Modules.bottomTeCo.setSafetyKillSwitch(false);
        }


        boolean j1NotConnected = SensorBoundaryCheck.checkSensorBoundaries(cu5Io.wcInTemperature,    5, 400, noAction, true, ErrorMessageType.ERROR);
        // j2 counts as not connected only when both stage readings are out of range, so one failed
        // stage sensor alone does not trip it. j1 depends on wcInTemperature alone.
        boolean j2NotConnected =   SensorBoundaryCheck.checkSensorBoundaries(cu5Io.stage1Temperature,5, 400, noAction, true, ErrorMessageType.ERROR)
        						&& SensorBoundaryCheck.checkSensorBoundaries(cu5Io.stage2Temperature,5, 400, noAction, true, ErrorMessageType.ERROR);

        boolean j1Or2NotConnected = j1NotConnected || j2NotConnected;
        cu5Modules.cu5Controllers.setJ1Or2NotConnected(j1Or2NotConnected);

        boolean crpCablePluggedOut = checkCablePluggedIn(cu5Io.ridCrp, 6460, 7139.9995f, noAction, true);

        boolean    insertTempOutage = SensorBoundaryCheck.checkSensorBoundaries(
                                        cu5Modules.insertTeCo.getProcessValueParameterHistory(), 2,    320, noAction, true, ErrorMessageType.ERROR);
        // The insert and preamp heaters share the ridCrp and j1/j2 conditions, and each adds its
        // own temperature outage. For example, a preamp reading of 330 with the other conditions
        // fine kills only the preamp heater.
        if (         crpCablePluggedOut || insertTempOutage || j1Or2NotConnected ) {
            cu5Modules.insertTeCo.setSafetyKillSwitch(true);
        } else {
            cu5Modules.insertTeCo.setSafetyKillSwitch(false);
        }
        
        boolean preampTempOutage = SensorBoundaryCheck.checkSensorBoundaries(
        							  cu5Modules.preampTeCo.getProcessValueParameterHistory(),   20,320, noAction, true, ErrorMessageType.ERROR);
        if (           crpCablePluggedOut  || preampTempOutage   || j1Or2NotConnected ) {
            cu5Modules.preampTeCo.setSafetyKillSwitch(true);
        } else {
            cu5Modules.preampTeCo.setSafetyKillSwitch(false);
        }

        // calculateOutput must follow the kill-switch update so that the preamp-off output
        // reflects this call's cable result.
        safePreampSupplyOFFController.setSafetyKillSwitch (  crpCablePluggedOut );
        safePreampSupplyOFFController.calculateOutput();

        // These three controllers depend only on j1/j2. The HQ controller below depends only on
        // bsnlTemperature staying within 50..320.
        cu5Modules.bsnlCo.setSafetyKillSwitch( j1Or2NotConnected );
        cu5Modules.hxTeCo.setSafetyKillSwitch( j1Or2NotConnected );
        cu5Modules.stage1TeCo.setSafetyKillSwitch( j1Or2NotConnected );

        boolean    bsnlTempOutage = SensorBoundaryCheck.checkSensorBoundaries(cu5Io.bsnlTemperature,      50,    320, noAction, true, ErrorMessageType.ERROR);
        cu5Modules.bsnlHQTeCo.setSafetyKillSwitch(bsnlTempOutage);

        return cyclicHeatercheckOk;
    }


    /**
     * Returns true for an error. Positive infinity raises the unplugged error. Negative infinity,
     * NaN, or a resistance outside lBound..uBound raises the wrong error. Only an in-range value
     * returns false. Both constants are looked up before the value is read, so each parameter's
     * name, minus its first four characters, must resolve. For example, abcdXyz maps to
     * Safety_Xyz_Unplugged and Safety_Xyz_Wrong.
     */
    public boolean checkCablePluggedIn(FloatHistory cableRID, float lBound, float uBound,
    								   ResultingAction actionInCaseOfAnError,
    								   boolean suppressErrorMessage) {
    	
    	String cableName = cableRID.getParameter().getName();
    	cableName = cableName.substring(4);
    	Cu5Err cableUnpluggedError = Cu5Err.valueOf("Safety_" + cableName + "_Unplugged");
    	Cu5Err cableWrongError     = Cu5Err.valueOf("Safety_" + cableName + "_Wrong");
    	// NaN is caught explicitly before the range test because both range comparisons with NaN
    	// are false, so NaN would otherwise reach the in-range branch.
    	if ( cableRID.getValue().equals( Float.POSITIVE_INFINITY ) ) {
    		if ( ! suppressErrorMessage ) cableUnpluggedError.raise(actionInCaseOfAnError);
    	
    	} else if ( cableRID.getValue().equals( Float.NEGATIVE_INFINITY ) ) {
    		if ( ! suppressErrorMessage ) cableWrongError.raise(actionInCaseOfAnError,
    				                                   "The sensor ID resistor circuit is short.");
    	
    	} else if ( cableRID.getValue().isNaN() ) {
    		if ( ! suppressErrorMessage ) cableWrongError.raise(actionInCaseOfAnError,
	                                               "The sensor ID resistor circuit is in an undefined state.");


    	} else if (  (cableRID.getValue() > uBound) || (cableRID.getValue() < lBound) ) {
    		if ( ! suppressErrorMessage ) cableWrongError.raise(actionInCaseOfAnError,
                                               "The ID resistor does not match. "
												+ String.format("%.0f",cableRID.getValue())
												+ "ohm is not between " + lBound + "ohm and " + uBound +"ohm.");
    	} else {
    		return false;
    	}
    	return true;
    }
    
    /**
     * Hysteresis latch for the preamp overheat switch: set above 280 and cleared below 260.
     */
    private boolean preampOverheatProtectionActive = false;
    /**
     * Drives sw6SafePreampOff directly. It switches on when the reading is above 280 and below
     * 400. The write is skipped when the latch is already active and the history value at offset
     * -2 was also above 280. It switches off below 260. For example, 290 switches on, 270 keeps it
     * on and 255 releases it, while 400 or more never switches it on.
     */
    public void cyclicPreampTemperatureCheck() {
        if ( cu5Modules.preampTemperatureSw.getValue() > 280
        	 && ( ! (   preampOverheatProtectionActive                // cyclic call!
        			    && (cu5Modules.preampTemperatureSw.getValue(-2) > 280) )
        		)
        	 && cu5Modules.preampTemperatureSw.getValue() < 400 ) {
            cu5Io.sw6SafePreampOff.setValue(true);
            preampOverheatProtectionActive = true;
        }
        
        if (cu5Modules.preampTemperatureSw.getValue() < 260 && preampOverheatProtectionActive) {                
                cu5Io.sw6SafePreampOff.setValue(false);
                preampOverheatProtectionActive = false;
        }
    }

    
    /**
     * Reads the parameter looked up in initialize, so calling this before initialize throws
     * NullPointerException.
     */
    public boolean check24VPowerFailure() {
        return power24VOk.getAndResetDisconnectedEvent2();
    }
    
    
    /**
     * A reading that BUtil.isReal rejects counts as not leaky. Otherwise leaky means strictly
     * below bsnlN2PressureLeakyLimit.
     */
    public boolean isBsnlLeaky() {
        if ( BUtil.isReal( cu5Io.n2Pressure.getValue() ) ) {
            if ( cu5Io.n2Pressure.getValue() <  cu5Modules.bsnlN2PressureLeakyLimit.getValue() ) {
                return true;
            } else {
                return false;
            }            
        } else {
        	return false;
        }
    }

    /**
     * Returns true for success. bsnlTemperature and n2Pressure are checked only while the Bsnl IO
     * board reports connected, and lcOutTemperature is checked regardless.
     */
    public boolean checkBsnlSensorsAvailable( ResultingAction actionOnError, boolean suppressErrorMessage ) {
        boolean errorDetected = false;
        
        errorDetected = checkBoardConnected(cu5Io.bsnlIoBoardAvailable, actionOnError, suppressErrorMessage);
        if (!errorDetected) {
        	errorDetected |= SensorBoundaryCheck.checkSensor(cu5Io.bsnlTemperature, actionOnError, suppressErrorMessage);
        	errorDetected |= SensorBoundaryCheck.checkSensor(cu5Io.n2Pressure, actionOnError, suppressErrorMessage);
        }
        errorDetected |= SensorBoundaryCheck.checkSensor(cu5Io.lcOutTemperature, actionOnError, suppressErrorMessage);
        
        return !errorDetected;
    }
    
    /**
     * Cooldown variant with the same board gating and fixed bounds: bsnlTemperature 70..310,
     * n2Pressure -200..80 and lcOutTemperature 60..310.
     */
    public boolean checkBsnlSensorsReadyForCooldown( ResultingAction actionOnError, boolean suppressErrorMessage ) {
        boolean errorDetected = false;
        
        errorDetected = checkBoardConnected(cu5Io.bsnlIoBoardAvailable, actionOnError, suppressErrorMessage);
        if (!errorDetected) {
        	errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.bsnlTemperature, 70, 310, actionOnError, suppressErrorMessage, ErrorMessageType.ERROR);
        	errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.n2Pressure, -200, 80, actionOnError, suppressErrorMessage, ErrorMessageType.ERROR);
        }
        errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.lcOutTemperature, 60, 310, actionOnError, suppressErrorMessage, ErrorMessageType.ERROR);
        
        return !errorDetected;
    }
    
    /**
     * Returns true when the board is not connected. The error name is the parameter name with its
     * first four and last ten characters removed, so names shorter than 14 characters make
     * substring throw. For example, an 18-character name keeps characters 4 to 7.
     */
    public boolean checkBoardConnected(BoardConnectedBooleanParameter boardConnected,
			   						   ResultingAction actionInCaseOfAnError,
			   						   boolean suppressErrorMessage) {
        if (!boardConnected.getValue()) {
	    	String boardName = boardConnected.getName();
	    	boardName = boardName.substring(4);
	    	boardName = boardName.substring(0, boardName.length() - 10);
	    	Cu5Err boardDisconnectedError = Cu5Err.valueOf("Safety_" + boardName + "_Disconnected");
	    	if ( ! suppressErrorMessage ) boardDisconnectedError.raise(actionInCaseOfAnError);
	    	return true;
        }
        return false;
    }


    /**
     * Returns true when both MRI readings are in range and differ by at most 6. Failures map to
     * MRIHeaterErrorWarmup while the state machine reports cooling or cold, and to MRIHeaterError
     * otherwise.
     */
    public boolean checkMriSenors( ) {
    	boolean errorDetected = false;
    	    	
    	ResultingAction resultingAction;
        resultingAction = ResultingAction.MRIHeaterErrorWarmup;
        if ( ! cu5Modules.cu5Fsm.cu5CoolingOrCold()) {
        	resultingAction = ResultingAction.MRIHeaterError;
        }
        boolean suppressErrorMessage = false;
        
        errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.mriTemperature,        0, 323.15f,   resultingAction, suppressErrorMessage, ErrorMessageType.ERROR);
        errorDetected |= SensorBoundaryCheck.checkSensorBoundaries(cu5Io.mriSafetyTemperature, 0, 323.15f,        resultingAction, suppressErrorMessage, ErrorMessageType.ERROR);

        if (!errorDetected) {
            errorDetected = checkMriTempDiff(resultingAction, suppressErrorMessage);
        }
        
        return !errorDetected;
	}
    	    		
	private boolean checkMriTempDiff(ResultingAction resultingAction, boolean suppressErrorMessage) {
		boolean errorDetected = false;
		// The difference is absolute, so either sensor may read higher. For example, 300 and 307
		// give 7, which exceeds 6. The message appends the unit of mriTemperature.
		float delta = Math.abs(cu5Io.mriTemperature.getValue()-cu5Io.mriSafetyTemperature.getValue());
   		if ( delta > 6) {
   			errorDetected = true;
   			if (! suppressErrorMessage) {
	   			Cu5Err.Safety_MRI_Temp_Diff.raise(resultingAction, "MRI RF Window temperature difference is " +
	   		                                                delta + cu5Io.mriTemperature.getParameter().getUnit());
   			}
   		}
		return errorDetected;
	}
	
	/**
	 * Resets only the two fan counts and the VT monitor. The backup-gas countdown and the latch
	 * fields keep their values.
	 */
	public void restart() {
	    fanSpeedWarning.resetErrorCount();
        fanSpeedError.resetErrorCount();
	    sampleVtMonitor.restart();
	}

}
