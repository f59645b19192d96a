/*
 * Merges the responses of several errors into one response. An instance starts with all LEDs green
 * and with buzzer and alarm output off. Each addAction call folds in another action: it takes
 * unions of target states and e-mail error texts, ORs the buzzer and alarm flags, and keeps for
 * each LED the colour ranked highest in a static priority list shared by all instances. clear
 * returns the instance to its starting state for reuse, and copy takes a snapshot.
 */
package ch.bruker.cu5.logic.feature.error;

import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedColor;
import ch.bruker.util.BUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Set of actions to be performed in case of one (combined) error.
 *
 */
public class CheckCombinedAction<StateType, EmailHeaderType> implements CheckActionIfc<StateType, EmailHeaderType> {

    public static enum CmuIoLed {
        SYSTEM,
        COMPRESSOR,
        MICS
    };

    private Vector<StateType> targetStates = new Vector<StateType>();
    private boolean buzzerOn = false;
    private CmuIoLedColor systemLed = CmuIoLedColor.LED_GREEN;
    private CmuIoLedColor compressorLed = CmuIoLedColor.LED_GREEN;
    private CmuIoLedColor micsLed = CmuIoLedColor.LED_GREEN;
    private boolean alarmOutputOn = false;
    private Vector<CheckErrorText<EmailHeaderType>> errorTexts = new Vector<CheckErrorText<EmailHeaderType>>();
    private Map<String, CheckAction.Buzzer> buzzerOnMap = new HashMap<String, CheckAction.Buzzer>();
	

    /**
     * Static and shared by every instance. For each LED it lists colours from highest to lowest
     * priority, by default red, yellow, off, green.
     */
    private static Map<CmuIoLed, Vector<CmuIoLedColor>> ledColorPriorityMap = new HashMap<CmuIoLed, Vector<CmuIoLedColor>>();
    static {
        Vector<CmuIoLedColor> systemPrio = new Vector<CmuIoLedColor>(4);
        systemPrio.add(CmuIoLedColor.LED_RED);
        systemPrio.add(CmuIoLedColor.LED_YELLOW);
        systemPrio.add(CmuIoLedColor.LED_OFF);
        systemPrio.add(CmuIoLedColor.LED_GREEN);
        ledColorPriorityMap.put(CmuIoLed.SYSTEM, systemPrio);

        Vector<CmuIoLedColor> compressorPrio = new Vector<CmuIoLedColor>(4);
        compressorPrio.add(CmuIoLedColor.LED_RED);
        compressorPrio.add(CmuIoLedColor.LED_YELLOW);
        compressorPrio.add(CmuIoLedColor.LED_OFF);
        compressorPrio.add(CmuIoLedColor.LED_GREEN);
        ledColorPriorityMap.put(CmuIoLed.COMPRESSOR, compressorPrio);

        Vector<CmuIoLedColor> micsPrio = new Vector<CmuIoLedColor>(4);
        micsPrio.add(CmuIoLedColor.LED_RED);
        micsPrio.add(CmuIoLedColor.LED_YELLOW);
        micsPrio.add(CmuIoLedColor.LED_OFF);
        micsPrio.add(CmuIoLedColor.LED_GREEN);
        ledColorPriorityMap.put(CmuIoLed.MICS, micsPrio);
    }
    /**
     * Set a special priority for a led
     */
    static void setLedColorPriority(CmuIoLed led, Vector<CmuIoLedColor> ledColorPriority) {
        // Edits the shared list in place, so the new order applies at once to every instance. A
        // colour left out of the new list falls into the not-found path of addColor.
        Vector<CmuIoLedColor> prio = ledColorPriorityMap.get(led);
        prio.clear();
        prio.addAll(ledColorPriority);
    }

    /**
     * Combine all on actions to one on action. If same IO is on in one
     * on action and off in the other, on has priority.
     *
     * @param action
     */
    public void addAction(CheckActionIfc<StateType, EmailHeaderType> action) {
        if (action == null) {
            return;
        }
        // Union in first-seen order. States already present are skipped, so adding the same action
        // twice leaves one copy of each state.
        for (StateType state : action.getSystemTargetStates()) {
            if (!targetStates.contains(state)) {
                targetStates.add(state);
            }
        }
        //buzzers
        if (action.getBuzzerOn()) {
            buzzerOn = true;
            // Entries are merged only from actions whose own buzzer flag is on, and only error
            // numbers whose buzzer is ON are kept.
            for (Map.Entry<String, CheckAction.Buzzer> e : action.getBuzzerOnMap().entrySet()) {
                if (e.getValue() == CheckAction.Buzzer.ON) {
                    buzzerOnMap.put(e.getKey(), e.getValue());
                }
            }
        }
		// leds
        systemLed = addColor(CmuIoLed.SYSTEM, systemLed, action.getSystemLed());
        compressorLed = addColor(CmuIoLed.COMPRESSOR, compressorLed, action.getCompressorLed());
        micsLed = addColor(CmuIoLed.MICS, micsLed, action.getMicsLed());
		// alarm output
        if (action.getAlarmOutputOn()) {
            alarmOutputOn = true;
        }
        //email
        if (action.sendEmail()) {
	        for (CheckErrorText<EmailHeaderType> e : action.getErrorTexts()) {
	            if (!errorTexts.contains(e)) {
	                errorTexts.add(e);
	            }
	        }
        }
    }

    /**
     * Linear search of the collected error texts by error number.
     */
    public boolean contains(String errorNumber) {
        for (CheckErrorText<EmailHeaderType> e : errorTexts) {
            if (e.errorNumber.equals(errorNumber)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Restores the same state a new instance starts with, including green LEDs, so the object can
     * be reused.
     */
    public void clear() {
        targetStates.clear();
        buzzerOn = false;
        systemLed = CmuIoLedColor.LED_GREEN;
        compressorLed = CmuIoLedColor.LED_GREEN;
        micsLed = CmuIoLedColor.LED_GREEN;
        alarmOutputOn = false;
        errorTexts.clear();
        buzzerOnMap.clear();
    }
    
    /**
     * Target states and buzzer entries go into new collections but the elements are shared. Error
     * texts are duplicated one by one with their own copy method. The priority lists stay shared
     * because they are static.
     */
    public CheckCombinedAction<StateType, EmailHeaderType> copy(){
    	CheckCombinedAction<StateType, EmailHeaderType> copied = new CheckCombinedAction<StateType, EmailHeaderType>();
    	copied.buzzerOn = this.buzzerOn;
    	copied.compressorLed = this.compressorLed;
    	copied.errorTexts = new Vector<CheckErrorText<EmailHeaderType>>(errorTexts.size());
    	for (CheckErrorText<EmailHeaderType> e : this.errorTexts){
    		copied.errorTexts.add(e.copy());
    	}
    	copied.micsLed = this.micsLed;
    	copied.alarmOutputOn = this.alarmOutputOn;
    	copied.systemLed = this.systemLed;
    	copied.targetStates.addAll(this.targetStates);
    	copied.buzzerOnMap.putAll(this.buzzerOnMap);
    	return copied;
    }

    /**
     * The lower index wins. Example: combined YELLOW (1) and new RED (0) give RED; combined RED
     * and new GREEN (3) stay RED. If newColor is not in the list, indexOf gives -1, get(-1)
     * throws, and the combined colour is kept after logging. If only combinedColor is missing, it
     * is kept as well.
     */
    private CmuIoLedColor addColor(CmuIoLed led, CmuIoLedColor combinedColor, CmuIoLedColor newColor){
        CmuIoLedColor color = combinedColor;
        if (newColor != combinedColor ){
            Vector<CmuIoLedColor> colorPrio = ledColorPriorityMap.get(led);
            int positionNew = colorPrio.indexOf(newColor);
            int positionCombined = colorPrio.indexOf(combinedColor);
            if (positionNew < positionCombined){
                try {
                    color = colorPrio.get(positionNew);
                } catch (ArrayIndexOutOfBoundsException e) {
                    BUtil.println("Error: " + newColor + " is not contained in priority list for led " + led);
                }
            }
        }
        return color;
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
        return buzzerOn;
    }

    @Override
    public Map<String, CheckAction.Buzzer> getBuzzerOnMap() {
        return buzzerOnMap;
    }

    @Override
    public boolean getAlarmOutputOn() {
        return alarmOutputOn;
    }

    @Override
    public Vector<StateType> getSystemTargetStates() {
        return targetStates;
    }

    @Override
    public Vector<CheckErrorText<EmailHeaderType>> getErrorTexts() {
        return errorTexts;
    }

	/**
	 * Always true, so when this combined action is added to another combined action, it passes on
	 * all its collected texts.
	 */
	@Override
	public boolean sendEmail() {
		return true;
	}
}
