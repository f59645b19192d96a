/*
 * Describes the fixed response to one error: LED colours for system, compressor and MICS, buzzer
 * and alarm-output switches, an optional e-mail header and one target system state. Instances are
 * built once, and setErrorText then attaches the error number and text. The getters expose these
 * values through CheckActionIfc so that CheckCombinedAction can merge several actions. The nested
 * enums supply the buzzer and alarm choices and the e-mail header texts.
 */
package ch.bruker.cu5.logic.feature.error;

import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedColor;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Set of actions to be performed for one error.
 *
 */
public class CheckAction<StateType, EmailHeaderType> implements CheckActionIfc<StateType, EmailHeaderType> {

    public enum Buzzer {
        ON,
        OFF
    };

    public static enum AlarmOutput {
        ON,
        OFF
    };

    public static enum DefaultEmailHeader {
        SYSTEM_ALIVE("System running ok");
        private String header;

        DefaultEmailHeader(String header) {
            // Semicolons in the header text are turned into periods, so toString never returns a
            // ';'.
            String ok = header.replace(";", ".");
            this.header = ok;
        }

        @Override
        public String toString() {
            return header;
        }
    };

    /**
     * Header texts for CU/5 errors. As in DefaultEmailHeader, each constant's toString returns its
     * text with ';' replaced by '.'.
     */
    public static enum Cu5EmailHeader {
        NO_CU5IO_CONN("Connection to CU/5 IO Board failed. Check CU/5 status"),
        NO_BSNLIO_CONN("Connection to BSNL IO Board failed. Check BSNL status"),
        NO_LN2_CONN("Connection to LN2 level sensor failed. Check sensor"),
        NO_CCA_CONN("Connection to CCA failed. Check CCA status"),
        NO_MICS_CONN("MICS connection is missing"),
        INTERNAL_CONN("JAC internal connection failed"),
        POWER_FAILURE("CU/5 JAC power failure"),
        COOL_TIMEOUT("Cooldown timeout liquefaction"),
        QUENCH("BSNL switched OFF for safety reasons: Quench"),
        LN2_NEEDED("LN2 level below optimum. Organize LN2 transfer"),
        LN2_NEEDED_IMMEDIATELY("LN2 level too low. Organize LN2 transfer immediately!"),
        LN2_DEGRADATION("LN2 level is dropping during ZBO"),
        N2_P_TOO_LOW("N2 pressure too low. BSNL off"),
        N2_P_TOO_LOW_CD("N2 pressure too low for immediate startup"),
        HEATER_P_HIGH("Heater power too high. BSNL off. LN2 evaporating"),
        CHECK_SYSTEM("BSNL OFF. LN2 evaporating. Check system status"),
        CU5_ERROR("CU/5 error, warmup."),
        COMPR_FLOW_MISSING("Cooling water flow measurement failure"),
        COMPR_TEMP_MISSING("Cooling water temperature measurement failure"),
        COMPR_WATER("Compressor cooling water flow/temp. out of spec"),
        SYSTEM_ALIVE("No BSNL system error"),
        BSNL_OFF("BSNL OFF. LN2 evaporating"),
        CU5_EMAIL_PROBLEM("CU5 e-mail problem. Check settings/connection"),
        ZBO_LOST("BSNL on. ZBO lost"),
        BSNL_SAFTEY_CHECK_FAILED("BSNL safety check failed");
        private String header;

        Cu5EmailHeader(String header) {
            String ok = header.replace(";", ".");
            this.header = ok;
        }

        @Override
        public String toString() {
            return header;
        }
    };

    public final CmuIoLedColor systemLed;
    public final CmuIoLedColor compressorLed;
    public final CmuIoLedColor micsLed;
    public final Buzzer buzzer;
    public final AlarmOutput alarmOutput;
    public final EmailHeaderType emailHeader;

    /**
     * Empty until setErrorText is called, and holds one entry afterwards. An action combined
     * before setErrorText therefore contributes no e-mail text.
     */
    private Vector<CheckErrorText<EmailHeaderType>> errorTexts = new Vector<CheckErrorText<EmailHeaderType>>(1);
    private Vector<StateType> targetStates = new Vector<StateType>(1);
    /**
     * Keyed by error number. It stores the buzzer setting even when that setting is OFF;
     * CheckCombinedAction copies only the ON entries.
     */
    private Map<String, Buzzer> buzzerOnMap = new HashMap<String, Buzzer>(1);
	private final boolean sendEmail;

    /**
     * Constructor for an action that sends e-mail. The given header is attached to the error text
     * that setErrorText creates.
     */
    public CheckAction(EmailHeaderType emailText,
            CmuIoLedColor systemLed, CmuIoLedColor compressorLed,
            CmuIoLedColor micsLed, Buzzer buzzer, AlarmOutput alarmOutput, StateType targetState) {
        this.alarmOutput = alarmOutput;
        this.emailHeader = emailText;
        this.systemLed = systemLed;
        this.compressorLed = compressorLed;
        this.micsLed = micsLed;
        this.buzzer = buzzer;
        targetStates.add(targetState);
        this.sendEmail = true;
    }

    /**
     * Constructor for an action without e-mail. The header is null and sendEmail returns false, so
     * CheckCombinedAction skips this action's error texts.
     */
    public CheckAction(CmuIoLedColor systemLed,
            CmuIoLedColor compressorLed, CmuIoLedColor micsLed,
            Buzzer buzzer, AlarmOutput alarmOutput, StateType targetState) {
        this.alarmOutput = alarmOutput;
        this.emailHeader = null;
        this.systemLed = systemLed;
        this.compressorLed = compressorLed;
        this.micsLed = micsLed;
        this.buzzer = buzzer;
        targetStates.add(targetState);
        this.sendEmail = false;
    }

   /**
    * Replaces rather than appends. Example: setErrorText("E1", ...) followed by setErrorText("E2",
    * ...) leaves only E2 in both collections.
    */
   public void setErrorText(String errorNumber, String text) {
        errorTexts.clear();
        errorTexts.add(new CheckErrorText<EmailHeaderType>(errorNumber, text, emailHeader));
        buzzerOnMap.clear();
        buzzerOnMap.put(errorNumber, buzzer);
    }

    @Override
    public CmuIoLedColor getSystemLed() {
        return systemLed;
    }

    @Override
    public CmuIoLedColor getCompressorLed() {
        return compressorLed;
    }

    @Override
    public CmuIoLedColor getMicsLed() {
        return micsLed;
    }

    @Override
    public boolean getBuzzerOn() {
        if (buzzer == Buzzer.ON) {
            return true;
        }
        return false;
    }

    @Override
    public Map<String, Buzzer> getBuzzerOnMap() {
        return buzzerOnMap;
    }

    @Override
    public boolean getAlarmOutputOn() {
        if (alarmOutput == AlarmOutput.ON) {
            return true;
        }
        return false;
    }

    @Override
    public Vector<StateType> getSystemTargetStates() {
        // Returns the internal vector itself, holding the single state from the constructor.
        // Changes made through it alter this action.
        return targetStates;
    }

    @Override
    public Vector<CheckErrorText<EmailHeaderType>> getErrorTexts() {
        return errorTexts;
    }

	@Override
	public boolean sendEmail() {
		return sendEmail;
	}
}
