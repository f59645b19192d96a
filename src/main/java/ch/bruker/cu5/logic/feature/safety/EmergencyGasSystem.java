package ch.bruker.cu5.logic.feature.safety;

import ch.bruker.cu5.config.Cu5GuiGroupDefinitions;
import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.Cu5Io;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.LongParameter;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleBooleanParameter;
import ch.bruker.jac.logic.parameterHistory.BooleanHistory;
import ch.bruker.util.BUtil;

/**
 * This class controls the use of the emergency lift (V13), the emergency main valve (V14) and the V20 emergency VT gas valve.
 * <br>
 * V20 is controlled by a special state machine that checks the emergency VT gas pressure by periodically closing the
 * V20 valve and commands a calibration of the pressure transducer vtGasPressure every hour.
 * <br>
 * The code distinguishes between ON and OFF (boolean) and states for V20.
 */
public class EmergencyGasSystem {

    public static final float VT_GAS_DETECTION_PRESSURE_THRESHOLD = 0.02f; // Setpoint change if pressure below!
    private static final float VT_GAS_CALIBRATION_PRESSURE_THRESHOLD = 0.25f; // When to start the calibration sequence

    public static final boolean V13_OPEN = false;
    public static final boolean V13_CLOSE = true;

    public static final boolean V20_OPEN = false;
    public static final boolean V20_CLOSE = true;

    private Cu5Io cu5Io;
    private Cu5Modules cu5Modules;
    public BooleanHistory valve13EmLift;  // V13, emergency lift
    public BooleanHistory valve14EmVtOn;  // on command for V14
    public BooleanHistory valve14EmVtOff; // off command for V14
    public V14EmVtValveState valve14EmVtState; // reflects current state of V14 bistable valve
    private boolean lastValve14EmVtState = false; // valve14EmVtState is on = true, off = false
    private EnumParameter sampleChangerCommand;
    private EnumParameter sampleChangerStatus;
    private LongParameter sampleRemoveStartTime;
    private BooleanParameter smartEMGas; // Enables (= true) the smart control algorithm for the emergency VT gas
    private boolean lastSmartEMGas;
    private boolean lastHandledEmVtGas;
    private EmGasSystemState emergencyGasSystemState = EmGasSystemState.UNKNOWN;  // only for event related use of the state machines
    private EmGasSystemState lastEmergencyGasSystemState = EmGasSystemState.UNKNOWN;  // only for event related use of the state machines
    private boolean emLiftOn[] = new boolean[3];
    private boolean emLiftWasOn = false;

    private BooleanHistory valve19VtCalib;  // V19, is part of a calibration sequence
    private BooleanHistory valve20EmVtGasClose;  // V20, shutoff valve of the emergency VT gas
    private boolean v19WasOpen = true;
    private boolean v20wasOpen = true;

    private EmVTGasState emVTGasState = EmVTGasState.ON;  // only for event related use of the state machines
    private int emVTCounter = 0;  // only for event related use of the state machines
    private int emVTCounter2 = 0;  // only for event related use of the state machines
    private long lastCalibrationTime = 0L;

    private FloatParameter vtGasPressureOffset;


    public EmergencyGasSystem(Configuration cu5Configuration, Cu5Io cu5Io, Cu5Modules cu5Modules) {

        this.cu5Io = cu5Io;
        this.cu5Modules = cu5Modules;

        smartEMGas = new SimpleBooleanParameter(true, "enabled", "disabled", Parameter.ParameterStorageClass.NON_VOLATILE, Parameter.ParameterAccessLevel.PAR_PROTECTED);
        smartEMGas.setDisplayedNameAndUnit("Smart Em. VT Gas", "");
        smartEMGas.setLogHeaderInfo(Cu5GuiGroupDefinitions.Valves.CU5_SMART_EM_VT_GAS);
        smartEMGas.setLogType(Parameter.ParameterLogType.EVENT_LOGGED);
        cu5Configuration.addParameter("CU5_SMART_EM_VT_GAS", smartEMGas);

        valve14EmVtState = new V14EmVtValveState(false, "open", "closed", Parameter.ParameterStorageClass.NON_VOLATILE, Parameter.ParameterAccessLevel.PAR_PROTECTED,
                                                 (FloatParameter) cu5Configuration.getParameter("CU5_MAIN_GAS_PRESSURE"),
                                                 (FloatParameter) cu5Configuration.getParameter("CU5_BACKUP_GAS_PRESSURE"));
        valve14EmVtState.setDisplayedNameAndUnit("V14: Em. Main Valve (Bistable)", "");
        valve14EmVtState.setLogHeaderInfo(Cu5GuiGroupDefinitions.Valves.CU5_V14_EM_VT_GAS_STATE);
        valve14EmVtState.setLogType(Parameter.ParameterLogType.PERIODICALLY_LOGGED);
        cu5Configuration.addParameter("CU5_V14_EM_VT_GAS_STATE", valve14EmVtState);
    }


    public void initialize(Configuration cu5Configuration) {

        valve13EmLift = new BooleanHistory((BooleanParameter) cu5Configuration.getParameter("CU5_V13_EMERG_LIFT"));
        valve14EmVtOn = new BooleanHistory((BooleanParameter) cu5Configuration.getParameter("CU5_V14_EM_VT_GAS_ON"), 3);
        valve14EmVtOff = new BooleanHistory((BooleanParameter) cu5Configuration.getParameter("CU5_V14_EM_VT_GAS_OFF"), 3);
        sampleChangerCommand = (EnumParameter) cu5Configuration.getParameter("CU5_SAMPLE_CHANGER_COMMAND");
        sampleChangerStatus = (EnumParameter) cu5Configuration.getParameter("CU5_SAMPLE_CHANGER_STATUS");
        sampleRemoveStartTime = (LongParameter) cu5Configuration.getParameter("CU5_SAMPLE_REM_START_TIME");

        for (int i = 0; i < emLiftOn.length; i++) {
            emLiftOn[i] = false;
        }
        emLiftWasOn = false;

        valve19VtCalib = new BooleanHistory((BooleanParameter) cu5Configuration.getParameter("CU5_V19_VT_CALIB"));
        valve20EmVtGasClose = new BooleanHistory((BooleanParameter) cu5Configuration.getParameter("CU5_V20_EM_VT_GAS_CLOSE"));
        vtGasPressureOffset = (FloatParameter) cu5Configuration.getParameter("CU5_VT_PRESSURE_OFFSET");

        this.lastSmartEMGas = smartEMGas.getValue();
        lastHandledEmVtGas = true;
    }

    public void loop() {

        if (valve14EmVtState.getAndResetError()) {
            //dedicated High/Low pressure error messages for V14
            Cu5Err.Insufficient_SwitchV14_Pressure.raise();
        }

        // Check if the bistable V14 valve has changed the state
        if (valve14EmVtState.getValue() != lastValve14EmVtState) {
            if(valve14EmVtState.getValue()) {
                // valve was opened
                valve14EmVtOn.setValue(true);
            } else {
                // valve was closed
                valve14EmVtOff.setValue(true);
            }
        }

        // Reset the on/off pulses after two cycles
        if (valve14EmVtOn.getHistorySize() > 2) {
            if (valve14EmVtOn.getValue(-2)) {
                valve14EmVtOn.setValue(false);
            }
            if (valve14EmVtOff.getValue(-2)) {
                valve14EmVtOff.setValue(false);
            }
        }


        if (cu5Modules.dummyCrp.getValue() || cu5Modules.mriSystem) {

            // Dummy CRP or MRI system: no emergency lift and no smart VT gas handling

            if (lastHandledEmVtGas) {
                // First call after the EM VT gas was handled by the state machine
                lastHandledEmVtGas = false;

                lastSmartEMGas = true;
                emVTGasState = EmVTGasState.OFF;
                valve19VtCalib.setValue(false);
                valve20EmVtGasClose.setValue(V20_CLOSE);
            }

            if (emLiftWasOn) {
                emLiftWasOn = false;
                valve13EmLift.setValue(V13_CLOSE);
            }

        } else {

            boolean on = false;

            for (int i = 0; i < emLiftOn.length; i++) {
                on |= emLiftOn[i];
            }
            if (emLiftWasOn != on) {
                emLiftWasOn = on;
                valve13EmLift.setValue(!on); // This valve state change is always inverse with respect to the action!
            }


            handleEmVTGas();

            lastHandledEmVtGas = true;
            lastSmartEMGas = smartEMGas.getValue();
        }



        lastEmergencyGasSystemState = emergencyGasSystemState;
        lastValve14EmVtState = valve14EmVtState.getValue();
    }


    /**
     * Use of the emergency gas system (with VT gas, i.e. V14 EMERG_VT_ON), except with a dummy CRP
     */
    public void emergencyGasSystemOn() {

        if(cu5Modules.dummyCrp.getValue()) {
            // CRP simulation
            valve14EmVtOff.setValue(true);
            valve14EmVtState.setValueAndUpdate(false);

            emLiftWasOn = false;
            valve13EmLift.setValue(V13_CLOSE);
            emergencyGasSystemState = EmGasSystemState.OFF;
        } else {
            valve14EmVtState.setValueAndUpdate(true);
            valve14EmVtOn.setValue(true);

            emLiftWasOn = false;
            valve13EmLift.setValue(V13_CLOSE);
            emergencyGasSystemState = EmGasSystemState.ON;

            if (lastHandledEmVtGas
                    && smartEMGas.getValue()
                    && emVTGasState != EmVTGasState.CALIBRATE
                    && emVTGasState != EmVTGasState.ON_CHECK_VTGAS) {

                // start a new calibration on EMVtOn
                emVTCounter2 = 0;
                valve19VtCalib.setValue(true);
                valve20EmVtGasClose.setValue(V20_CLOSE);
                emVTGasState = EmVTGasState.CALIBRATE;
            }

        }
    }


    /**
     * Turns the emergency gas system, i.e. main valve V14, off.
     */
    public void emergencyGasSystemOff() {

        valve14EmVtOff.setValue(true);
        valve14EmVtState.setValueAndUpdate(false);

        emLiftWasOn = false;
        valve13EmLift.setValue(V13_CLOSE);
        emergencyGasSystemState = EmGasSystemState.OFF;

        for (int i = 0; i < emLiftOn.length; i++) {
            emLiftOn[i] = false;
        }

    }

    /**
     * Returns true iff the emergency gas system is turned on, i.e. with V14 open.
     */
    public boolean isEmergencyGasSystemOn() {
        if (emergencyGasSystemState == EmGasSystemState.ON) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true iff the emergency lift is on, i.e. with V13 open.
     */
    public boolean isEmergencsLiftOn() {
        return !valve13EmLift.getValue(); // V13 closed (true) means EmLift off
    }

    /**
     * Enables or disables the emergency lift for the given cause.
     *
     * @param on If true the emergency lift is switched on, else off.
     */
    public void setEmergencyLift(EmLiftCause cause, boolean on) {
        emLiftOn[cause.ordinal()] = on; // supports multiple causes
    }

    public boolean getEmergencyLift(EmLiftCause cause) {
        return emLiftOn[cause.ordinal()];
    }

    private void handleEmVTGas() {

        StringBuffer buf = new StringBuffer();

        if (emergencyGasSystemState == EmGasSystemState.UNKNOWN) {
            // Determine the initial state from the lowest relevant temperature
            if (cu5Modules.getLowestRelevantTemperature() > 277.0f) {
                // We are probably in a warm state.
                emergencyGasSystemState = EmGasSystemState.OFF;
            } else {
                emergencyGasSystemState = EmGasSystemState.ON;
            }
        }

        if (smartEMGas.getValue()) {

            if (emergencyGasSystemState == EmGasSystemState.ON) {

                buf.append("EM gas system state: on");

                switch (emVTGasState) {

                case OFF:

                    buf.append("; EmVTGas Off: VT press: " + cu5Io.vtGasPressure.getValue() + " Offset: " + vtGasPressureOffset.getValue());

                    if (cu5Io.vtGasPressure.getValue() < VT_GAS_CALIBRATION_PRESSURE_THRESHOLD
                            && (System.currentTimeMillis() - lastCalibrationTime) > 3600000L) {

                        emVTCounter2 = 0;
                        valve19VtCalib.setValue(true);
                        valve20EmVtGasClose.setValue(V20_CLOSE);
                        emVTGasState = EmVTGasState.CALIBRATE;

                    } else if (cu5Io.vtGasPressure.getValue() < VT_GAS_DETECTION_PRESSURE_THRESHOLD) {

                        valve20EmVtGasClose.setValue(V20_OPEN);
                        emVTGasState = EmVTGasState.ON;

                    } else {

                        valve20EmVtGasClose.setValue(V20_CLOSE);
                    }
                    break;

                case ON:

                    buf.append("; EmVTGas On: VT press: " + cu5Io.vtGasPressure.getValue() + " Offset: " + vtGasPressureOffset.getValue());

                    if (emVTCounter % 60 == 0) {
                        // Check the VT gas pressure every 60 cycles
                        emVTCounter2 = 0;
                        valve20EmVtGasClose.setValue(V20_CLOSE);
                        emVTGasState = EmVTGasState.ON_CHECK_VTGAS;
                    }

                    if (emVTCounter % 3600 == 0) {

                        emVTCounter2 = 0;
                        valve19VtCalib.setValue(true);
                        valve20EmVtGasClose.setValue(V20_CLOSE);
                        emVTGasState = EmVTGasState.CALIBRATE;
                    }
                    break;

                case ON_CHECK_VTGAS:

                    buf.append("; Check vtGasP: " + cu5Io.vtGasPressure.getValue());

                    if (emVTCounter2 >= 4) {
                        // after the wait, open V20 again if the pressure is below the threshold

                        if (cu5Io.vtGasPressure.getValue() < VT_GAS_DETECTION_PRESSURE_THRESHOLD) {

                            valve20EmVtGasClose.setValue(V20_OPEN);
                            emVTGasState = EmVTGasState.ON;

                        } else {

                            emVTGasState = EmVTGasState.OFF;
                        }
                    }
                    break;

                case CALIBRATE:

                    valve20EmVtGasClose.setValue(V20_CLOSE);

                    if (emVTCounter2 < 2) {

                        buf.append("; Calibrate: " + emVTCounter2 + "; wait for zero pressure, pressure act: " + cu5Io.vtGasPressure.getValue());

                        valve19VtCalib.setValue(true);

                    } else if (emVTCounter2 == 2) {

                        buf.append("; Calibrate: " + emVTCounter2 + "; Offset new = vtGasP + Offset old: " + (cu5Io.vtGasPressure.getValue() + vtGasPressureOffset.getValue()));

                        if (BUtil.isReal(cu5Io.vtGasPressure.getValue())) {
                            vtGasPressureOffset.setValueBestEffort(cu5Io.vtGasPressure.getValue() + vtGasPressureOffset.getValue());
                        } else {
                            vtGasPressureOffset.setValueBestEffort(0f);
                        }
                        valve19VtCalib.setValue(false);

                    } else if (emVTCounter2 >= 4) {

                        lastCalibrationTime = System.currentTimeMillis();

                        buf.append("; Calibrate " + emVTCounter2 + "; wait; VT press: " + cu5Io.vtGasPressure.getValue() + " Offset: " + vtGasPressureOffset.getValue());

                        if (cu5Io.vtGasPressure.getValue() < VT_GAS_DETECTION_PRESSURE_THRESHOLD) {

                            valve20EmVtGasClose.setValue(V20_OPEN);
                            emVTGasState = EmVTGasState.ON;

                        } else {

                            emVTGasState = EmVTGasState.OFF;
                        }

                    } else {

                        buf.append("; Calibrate " + emVTCounter2 + "; wait; VT press: " + cu5Io.vtGasPressure.getValue() + " Offset: " + vtGasPressureOffset.getValue());
                    }

                    break; // EmVTGasState.CALIBRATE

                default:
                    break;
                }

                emVTCounter++;
                emVTCounter2++;
                v19WasOpen = true;
                v20wasOpen = true;

            } else { // emergency gas system state is not on

                buf.append("EM gas system state: off");

                if (!lastSmartEMGas || lastEmergencyGasSystemState != EmGasSystemState.OFF) { // only on a change of the state or of the smart setting

                    emVTGasState = EmVTGasState.OFF;
                    valve19VtCalib.setValue(false);
                    valve20EmVtGasClose.setValue(V20_CLOSE);
                    emVTCounter = 0;
                    emVTCounter2 = 0;
                }
            }



        } else {

            // EM VT Gas with no smart sequences, i.e. no calibration etc ...

            buf.append("Smart VT off; EM gas v20 open");

            if (lastSmartEMGas) {

                emVTGasState = EmVTGasState.ON;
                valve19VtCalib.setValue(false);
                valve20EmVtGasClose.setValue(V20_OPEN);
                emVTCounter = 0;
                emVTCounter2 = 0;
            }

        }

    }


    public enum EmLiftCause {
        VT, VAC_CRP, VAC_CU
    }


    // Used for the VT gas state control algorithms and state machine
    enum EmGasSystemState { UNKNOWN, OFF, ON }


    enum EmVTGasState { OFF, CALIBRATE, ON, ON_CHECK_VTGAS }

}
