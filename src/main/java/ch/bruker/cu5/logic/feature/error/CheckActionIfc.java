/*
 * Read-only view of an error response, provided both by CheckAction (one error) and by
 * CheckCombinedAction (several merged errors). It covers LEDs, buzzer, alarm output, target states
 * and e-mail texts, so callers can treat either kind the same way.
 */
package ch.bruker.cu5.logic.feature.error;

import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedColor;

import java.util.Map;
import java.util.Vector;

public interface CheckActionIfc<StateType, EmailHeaderType> {

    public abstract Vector<CheckErrorText<EmailHeaderType>> getErrorTexts();

    public abstract CmuIoLedColor getSystemLed();

    public abstract CmuIoLedColor getCompressorLed();

    public abstract CmuIoLedColor getMicsLed();

    public abstract boolean getBuzzerOn();

    public abstract Map<String, CheckAction.Buzzer> getBuzzerOnMap();
    
    public abstract boolean sendEmail();

    public abstract boolean getAlarmOutputOn();

    public abstract Vector<StateType> getSystemTargetStates();

}
