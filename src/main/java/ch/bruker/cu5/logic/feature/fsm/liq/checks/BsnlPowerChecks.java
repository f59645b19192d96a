/*
 * Supervises the 24 V supply and the internal hub connection for the BSNL feature. initialize()
 * builds CheckErrors from two local check classes and a boolean check. The local classes read the
 * shared fields power24VOk and powerOutageEvent. loop() latches the supply's disconnect event into
 * powerOutageEvent each cycle, so a short dropout stays visible to the outage check.
 * getChecks(BsnlEnabledState) builds a new priority vector of the hub error and the outage error
 * on each call and returns it only when the feature is enabled.
 */
package ch.bruker.cu5.logic.feature.fsm.liq.checks;

import static ch.bruker.cu5.logic.feature.fsm.liq.BsnlFsm.BsnlFsmTarget.T_ON;
import static ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_READ_ONLY;
import static ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE;

import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedColor;
import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.cu5.config.CuPublicCommon.BsnlEnabledState;
import ch.bruker.cu5.logic.feature.error.CheckAction;
import ch.bruker.cu5.logic.feature.error.CheckAction.Cu5EmailHeader;
import ch.bruker.cu5.logic.feature.error.CheckDependentError;
import ch.bruker.cu5.logic.feature.error.CheckError;
import ch.bruker.cu5.logic.feature.error.CheckErrorCheckIfc;
import ch.bruker.cu5.logic.feature.error.CheckErrorIfc;
import ch.bruker.cu5.logic.feature.error.checks.SimpleBooleanCheck;
import ch.bruker.cu5.logic.feature.safety.CompoundTarget;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.SimpleInt32Parameter;
import ch.bruker.jac.logic.BoardConnectedBooleanParameter;

import java.util.Vector;

public final class BsnlPowerChecks extends BsnlFeature {

    public BsnlPowerChecks(Configuration config) {
        super(config);
    }

    /**
     * Written only by loop() and read by PowerOutageCheck; it holds whether a disconnect was seen
     * in the latest loop.
     */
    private boolean powerOutageEvent = false;
    /**
     * Cast to this type because loop() needs getAndResetDisconnectedEvent().
     */
    private BoardConnectedBooleanParameter power24VOk;
    private CheckError<CompoundTarget, Cu5EmailHeader> errorPowerOutage;
    private CheckError<CompoundTarget, Cu5EmailHeader> errorShutdownPowerOutage;

    private CheckError<CompoundTarget, Cu5EmailHeader> errorjacHub1ConnectionMissing;

    /**
     * Package-private; built in initialize() and read again by onBfbFirmwareDownload().
     */
    SimpleInt32Parameter jacHub1ConnectionMissingTimeoutConst;

    @Override
    public void initialize(Configuration config) {
        power24VOk = (BoardConnectedBooleanParameter)config.getParameter("JAC_24V_POWER_OK");

        // Fixed at 110 s, volatile and read-only.
        jacHub1ConnectionMissingTimeoutConst = new SimpleInt32Parameter(110, 0, 1000, 1, VOLATILE, "4", PAR_READ_ONLY);
        jacHub1ConnectionMissingTimeoutConst.setDisplayedNameAndUnit("", "s");

        // Leaves every LED green and the buzzer off, but switches the alarm output on.
        errorjacHub1ConnectionMissing = new CheckError<>(
                new SimpleBooleanCheck((BooleanParameter) config.getParameter("JAC_HUB1_AVAILABLE")),
                new CheckAction(Cu5EmailHeader.INTERNAL_CONN,
                                CmuIoLedColor.LED_GREEN,
                                CmuIoLedColor.LED_GREEN,
                                CmuIoLedColor.LED_GREEN,
                                CheckAction.Buzzer.OFF,
                                CheckAction.AlarmOutput.ON,
                                new CompoundTarget(T_ON)),
                jacHub1ConnectionMissingTimeoutConst,
                "Internal error: CU/5-JAC hub1 connection missing",
                Cu5PublicDefinitions.Cu5Error.ERROR_JAC_INTERNAL.value
        );

        // The power check supervises the 24V power supply

        SimpleInt32Parameter powerOutageTimeoutConst = new SimpleInt32Parameter(0, 0, 1000, 1, VOLATILE, "4", PAR_READ_ONLY);
        // This zero timeout is shared by both power errors.
        powerOutageTimeoutConst.setDisplayedNameAndUnit("", "s");

        // Fails while 24V is missing or when a disconnect event was seen since the last loop
        class PowerOutageCheck implements CheckErrorCheckIfc {

            public PowerOutageCheck() {
            }

            @Override
            public boolean checkOk(ErrorState lastState) {
                // Also fails when 24 V reads OK again but a disconnect was latched, so a dropout
                // shorter than a loop still fails the check once.
                if(power24VOk.getValue() && !powerOutageEvent) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public String getExactReason() {
                // No detail beyond the check string.
                return "";
            }

            @Override
            public String getCheckString() {
                return "Check: 24V ok";
            }
        }


        errorPowerOutage = new CheckError<>(
                new PowerOutageCheck(),
                new CheckAction(Cu5EmailHeader.POWER_FAILURE,
                                CmuIoLedColor.LED_RED,
                                CmuIoLedColor.LED_GREEN,
                                CmuIoLedColor.LED_GREEN,
                                CheckAction.Buzzer.ON,
                                CheckAction.AlarmOutput.ON,
                                new CompoundTarget(T_ON)),
                powerOutageTimeoutConst,
                "JAC power failure",
                Cu5PublicDefinitions.Cu5Error.ERROR_NO_24V_POWER.value
        );


        // Fails when 24V is missing and the super-cap voltage has dropped below 16 V
        class ShutdownPowerOutageCheck implements CheckErrorCheckIfc {
            /**
             * Compared as an int against 16, in the parameter's own unit.
             */
            private final Int32Parameter superCapVoltage;

            public ShutdownPowerOutageCheck(Int32Parameter superCapVoltage) {
                this.superCapVoltage = superCapVoltage;
            }

            @Override
            public boolean checkOk(ErrorState lastState) {
                // Fails only when both conditions fail. For example, 24 V missing with 18 gives
                // OK, 24 V missing with 15 gives a failure, and 24 V OK with 10 gives OK. The
                // latched disconnect event is ignored here.
                if(superCapVoltage.getValue() >= 16 || power24VOk.getValue()) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public String getExactReason() {
                // Appends the current voltage and its unit from the parameter.
                return "Supercap voltage: " + this.superCapVoltage.getValue() + this.superCapVoltage.getUnit();
            }

            @Override
            public String getCheckString() {
                return "Check: 24V ok, super-cap voltage >= 16V";
            }
        }


        // Uses the same action and error code as the outage error, with a different description.
        errorShutdownPowerOutage = new CheckError<>(
                new ShutdownPowerOutageCheck((Int32Parameter)config.getParameter("JAC_SUPERCAP_VOLTAGE")),
                new CheckAction(Cu5EmailHeader.POWER_FAILURE,
                                CmuIoLedColor.LED_RED,
                                CmuIoLedColor.LED_GREEN,
                                CmuIoLedColor.LED_GREEN,
                                CheckAction.Buzzer.ON,
                                CheckAction.AlarmOutput.ON,
                                new CompoundTarget(T_ON)),
                powerOutageTimeoutConst,
                "Serious power failure on 24V",
                Cu5PublicDefinitions.Cu5Error.ERROR_NO_24V_POWER.value
        );
    }


    @Override
    public CheckErrorIfc<CompoundTarget, Cu5EmailHeader> getChecks(Cu5Definitions.BsnlDetailedState bsnlDetailedState) {
        // Returns null, so no power checks depend on the detailed state.
        return null;
    }


    @Override
    public CheckErrorIfc<CompoundTarget, Cu5EmailHeader> getChecks(BsnlEnabledState bsnlEnabled) {
        // A new vector and dependent error are built on every call, even when null is returned.
        Vector<CheckErrorIfc<CompoundTarget, Cu5EmailHeader>> powerErrorPriorityVector = new Vector<>();

        // The hub connection comes before the outage error.
        powerErrorPriorityVector.add(errorjacHub1ConnectionMissing);
        powerErrorPriorityVector.add(errorPowerOutage);

        CheckDependentError<CompoundTarget, Cu5EmailHeader> powerErrors = new CheckDependentError<>(powerErrorPriorityVector);
        // Any state other than ENABLED yields null, so no power checks apply then.
        if (bsnlEnabled == BsnlEnabledState.ENABLED) {
            return powerErrors;
        } else {
            return null;
        }
    }


    @Override
    public void loop() {
        // Get power outage events and reset the trigger
        powerOutageEvent = power24VOk.getAndResetDisconnectedEvent();
    }


    @Override
    public void onBfbFirmwareDownload() {
        // With the value 110 set in initialize(), max gives 110 s.
        errorjacHub1ConnectionMissing.setTemporaryTimeout(Math.max(jacHub1ConnectionMissingTimeoutConst.getValue(), 60));
    }

    @Override
    public void ioBoardDisconnected() {
        // do nothing
    }

    @Override
    public void ioBoardConnected() {
        // do nothing
    }

}
