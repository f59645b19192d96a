package ch.bruker.cu5.logic.feature.safety;

import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.Cu5Io;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.cu5.logic.feature.ResultingAction;
import ch.bruker.cu5.logic.feature.safety.EmergencyGasSystem.EmLiftCause;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;
import ch.bruker.util.BUtil;

public class VacuumMonitor {
  
  public enum VacuumMonitorState {
    OFF, NORMAL, WARMUP, SAMPLE_PROTECTION_ONLY
  }
  
  public enum VacuumLimit {
    LIMIT_DELTA_50_0P8_MV (50, 0.8f),
    LIMIT_LOW_200_0P2_MV (200, 0.2f),
    LIMIT_300_2P0_MV (300, 2.0f),
    LIMIT_300_3P5_MV (300, 3.5f),
    LIMIT_350_5P0_MV (350, 5.0f),
    LIMIT_400_5P5_MV (400, 5.5f),
    LIMIT_HIGH_900_20P0_MV (900, 20.0f);
    
    public float newSensorValue;
    public float oldSensorValue;
    
    private VacuumLimit(float newSensorValue, float oldSensorValue ) {
      
      this.newSensorValue = newSensorValue;
      this.oldSensorValue = oldSensorValue;
    }
  }
  
  private Cu5Io cu5Io;
  private Cu5Modules cu5Modules;
  
  
  private float maxCrpVac = 0f;
  private boolean errorCrpDegr = false;
  private VacuumMonitorState vacuumMonitorState = VacuumMonitorState.OFF;

  public VacuumMonitor(Cu5Io cu5Io, Cu5Modules cu5Modules) {
    this.cu5Io = cu5Io;
    this.cu5Modules = cu5Modules;
  }
  
  /**
   * Peak and leak latch are reset only on a real change, so setting the same state again keeps
   * them.
   */
  public void setVacuumMonitorState(VacuumMonitorState state) {
    if (vacuumMonitorState != state) {
      // reset saved values
      maxCrpVac = 0f;
      errorCrpDegr = false;
      
      vacuumMonitorState = state;
      BUtil.println("VacuumMonitor.setVacuumMonitorState(): Monitor state set to " + state);
    }
  }
  
  public VacuumMonitorState getVacuumMonitorState() {
    return vacuumMonitorState;
  }
  
  public boolean checkInsufficientVacuuum() {
    
    // Seeded from the current lift flags so that each boundary check below receives the previous
    // error state for its cause.
    boolean errorCrp = cu5Modules.emergencyGasSystem.getEmergencyLift(EmLiftCause.VAC_CRP);
    boolean errorCu = cu5Modules.emergencyGasSystem.getEmergencyLift(EmLiftCause.VAC_CU);
    
    // Error action
    ResultingAction resultingAction = cu5Modules.dummyCrp.getValue() // dummy CRP?
        ? ResultingAction.EmergencyWarmup // dummy CRP
        : ResultingAction.EmWarmupEmLiftON; // real CRP

    switch (vacuumMonitorState) {
    case OFF:
      // Only check the pressure of the CRP and never go into an error state.
      errorCrp = SensorBoundaryCheck.checkSensorBoundaries(
          cu5Io.crpVacuum, VacuumMonitor.getVacuumLimit(cu5Io.crpVacuum, VacuumLimit.LIMIT_300_2P0_MV), 999, 
          resultingAction, ErrorMessageType.NO_MESSAGE);
      // In OFF a lift cause may only be cleared, never set.
      if (!errorCrp)
        cu5Modules.emergencyGasSystem.setEmergencyLift(EmLiftCause.VAC_CRP, errorCrp);

      // Only check the pressure of the CU and never go into an error state.
      errorCu = SensorBoundaryCheck.checkSensorBoundaries(cu5Io.cuVacuum, 350, 999, 
          resultingAction, ErrorMessageType.NO_MESSAGE);
      if (!errorCu)
        cu5Modules.emergencyGasSystem.setEmergencyLift(EmLiftCause.VAC_CU, errorCu);
      
      // OFF never reports an error, whatever the checks found.
      errorCrp = false;
      errorCu = false;
      
      break;
      
    case NORMAL:
      // check the pressure of the CRP
      errorCrp = SensorBoundaryCheck.checkSensorBoundaries(
          cu5Io.crpVacuum, VacuumMonitor.getVacuumLimit(cu5Io.crpVacuum, VacuumLimit.LIMIT_350_5P0_MV), 999, 
          resultingAction, errorCrp, ErrorMessageType.ERROR);
      cu5Modules.emergencyGasSystem.setEmergencyLift(EmLiftCause.VAC_CRP, errorCrp);
      
      // check the pressure of the CU
      errorCu = SensorBoundaryCheck.checkSensorBoundaries(
          cu5Io.cuVacuum, 350, 999, resultingAction, errorCu, ErrorMessageType.ERROR);
      cu5Modules.emergencyGasSystem.setEmergencyLift(EmLiftCause.VAC_CU, errorCu);
      
      
      // check change of CRP vacuum over time
      if (!errorCrp && !errorCrpDegr) {
        // if no errors have been detected yet, check for vacuum leaks at the CRP
        if (cu5Io.crpVacuum.getValue() > maxCrpVac)
          maxCrpVac = cu5Io.crpVacuum.getValue();
        
        // maxCrpVac is the peak since the last state change. On the new sensor a peak of 400
        // raises a leak once the reading falls below 350.
        if (cu5Io.crpVacuum.getValue() < maxCrpVac - VacuumMonitor.getVacuumLimit(cu5Io.crpVacuum, VacuumLimit.LIMIT_DELTA_50_0P8_MV)) {
          // the value has dropped from its maximum by more than the allowed delta
          Cu5Err.Safety_VacLeakCrp.raise();
          // Latches until the state changes, so the leak check stops and this method keeps
          // returning true.
          errorCrpDegr = true;
        }
      }
      
      break;
      
    case WARMUP:
      // check the pressure of the CRP
      errorCrp = SensorBoundaryCheck.checkSensorBoundaries(
          cu5Io.crpVacuum, VacuumMonitor.getVacuumLimit(cu5Io.crpVacuum, VacuumLimit.LIMIT_300_2P0_MV), 999, 
          resultingAction, errorCrp, ErrorMessageType.ERROR);
      cu5Modules.emergencyGasSystem.setEmergencyLift(EmLiftCause.VAC_CRP, errorCrp);
      
      // check the pressure of the CU
      errorCu = SensorBoundaryCheck.checkSensorBoundaries(
          cu5Io.cuVacuum, 350, 999, resultingAction, errorCu, ErrorMessageType.ERROR);
      cu5Modules.emergencyGasSystem.setEmergencyLift(EmLiftCause.VAC_CU, errorCu);
      
      break;
      
    case SAMPLE_PROTECTION_ONLY:
      // Here a dummy CRP lets operation continue and a real one only lifts, with no warmup.
      resultingAction = cu5Modules.dummyCrp.getValue() // dummy CRP?
          ? ResultingAction.OperationContinues // dummy CRP
          : ResultingAction.EmLiftON; // real CRP
          
      // check the pressure of the CRP; errors are raised but not returned
      errorCrp = SensorBoundaryCheck.checkSensorBoundaries(
          cu5Io.crpVacuum, VacuumMonitor.getVacuumLimit(cu5Io.crpVacuum, VacuumLimit.LIMIT_300_2P0_MV), 999, 
          resultingAction, errorCrp, ErrorMessageType.ERROR);
      cu5Modules.emergencyGasSystem.setEmergencyLift(EmLiftCause.VAC_CRP, errorCrp);
      
      // check the pressure of the CU
      errorCu = SensorBoundaryCheck.checkSensorBoundaries(
          cu5Io.cuVacuum, 350, 999, resultingAction, errorCu, ErrorMessageType.ERROR);
      cu5Modules.emergencyGasSystem.setEmergencyLift(EmLiftCause.VAC_CU, errorCu);
      
      // Lift flags stay set, but this state never reports an error.
      errorCrp = false;
      errorCu = false;
      
      break;
    }
    
    if (errorCu || errorCrp || errorCrpDegr)
      return true;
    else
      return false;
  }
  
  /**
   * Returns the limit for the sensor type in use. For LIMIT_300_2P0_MV this is 300 on the new
   * sensor and 2.0 on the old one.
   */
  public static float getVacuumLimit(FloatHistory sensorValue, VacuumLimit limit) {
    if (isNewVacuumSensor(sensorValue))
      return limit.newSensorValue;
    else
      return limit.oldSensorValue;
  }

  /**
   * Going to OFF also clears the peak and the leak latch.
   */
  public void restart() {
    setVacuumMonitorState(VacuumMonitorState.OFF);
  }
  
  /**
   * Readings above the old sensor's highest limit (20.0) can only come from the new sensor, so the
   * reading itself selects the limit column. A reading of 250 counts as new and 3.0 as old.
   */
  public static boolean isNewVacuumSensor(FloatHistory sensorValue) {
    if (sensorValue.getValue() > VacuumLimit.LIMIT_HIGH_900_20P0_MV.oldSensorValue)
      return true;
    else
      return false;
  } 
}
