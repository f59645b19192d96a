/*
 * Keeps the on/off state of each of the 23 digital outputs and packs them into a four-int message
 * with each output at a fixed bit. put records a value and raises a change flag only when it
 * differs from the stored one. getDOMessage rebuilds the bits from the map and clears the flag, so
 * a caller can check hasChanged and send only after a change. All outputs start false, and a new
 * object reports no change.
 */
package ch.bruker.bfb.nodetree.node.cu5io;

import ch.bruker.util.BConversion;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Cu5IoDigitalOutput implements Serializable {

	private static final long serialVersionUID = -1200762231447759644L;
	
	/**
	 * Every constant is seeded in the constructor, so the unboxing in put and getBooleanProperty
	 * finds a Boolean for any enum id.
	 */
	private final Map<Cu5IoDOPropertyId, Object> properties =
		new HashMap<Cu5IoDOPropertyId, Object>();

	/**
	 * Entry 0 uses only bits 6 and 7, and entry 3 only bits 0 to 4; updateMessage never writes the
	 * other bits of those entries, so they keep the 0 they start with.
	 */
	private final int message[] = new int[4];
    private boolean hasChange = false;	


    public Cu5IoDigitalOutput() {
    	properties.put(Cu5IoDOPropertyId.CU5IO_V18_PARTIAL_LOAD, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_SW6_PREAMP_OFF, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_SW10_BVT_ENABLE, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_SW11_SAMPLE_SUPPLY, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_SW12_MRI_ALARM, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_SW20_TP_REM_PRIO, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_SW21_TP_RESET_ERROR, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_SW3_TP_ON, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_SW2_RP_ON, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_SW14_COLDHEAD_OFF, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_V11_PROBE_VACUUM, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_V12_COLDBOX_VACUUM, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_V13_EMERG_LIFT, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_V14_EM_VT_GAS_ON, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_V14_EM_VT_GAS_OFF, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_V15_CRP_VACUUM, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_V17_BSNL, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_V19_VT_CALIB, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_V20_EM_VT_GAS_CLOSE, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_V21_RES1, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_V22_RES2, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_V23_RES3, false);
    	properties.put(Cu5IoDOPropertyId.CU5IO_SW7_COMPRESSOR_ON, false);
    	
    	// Each updateMessage line reads its entry back before changing one bit, so every entry
    	// needs a known start value first.
    	for (int i=0; i < message.length; i++) {
    		message[i] = 0;
    	}
    	// Builds the message without touching hasChange, so a fresh object reports no change.
    	updateMessage();
    }


    public void put(Cu5IoDOPropertyId id, boolean value) {
        // The cast unboxes, so values are compared, not Boolean references; writing an unchanged
        // value neither stores nor flags anything.
        if ((Boolean) properties.get(id) != value) {
        	properties.put(id, value);
        	hasChange = true;
        }
    }

    
    public Object get(Cu5IoDOPropertyId id) {
        return properties.get(id);
    }

    
    public boolean getBooleanProperty(Cu5IoDOPropertyId id) {
        return (Boolean) properties.get(id);
    }

    
    public int[] getDOMessage() {
    	// Rebuilt on every call, and the flag is cleared even when nothing changed; the internal
    	// array is returned, so the caller sees later rebuilds.
    	updateMessage();
    	hasChange = false;
        return message;
    }


    private void updateMessage() {

    	// Each line passes the current entry, a bit index from 0 to 7 and the output's state to
    	// setBit, and stores the result back, so bits are updated one at a time within the same
    	// int.
    	message[0] = setBit(message[0], 6, Cu5IoDOPropertyId.CU5IO_V18_PARTIAL_LOAD);
    	message[0] = setBit(message[0], 7, Cu5IoDOPropertyId.CU5IO_SW6_PREAMP_OFF);
    	
    	message[1] =  setBit(message[1], 0, Cu5IoDOPropertyId.CU5IO_SW10_BVT_ENABLE);
    	message[1] =  setBit(message[1], 1, Cu5IoDOPropertyId.CU5IO_SW11_SAMPLE_SUPPLY);
    	message[1] =  setBit(message[1], 2, Cu5IoDOPropertyId.CU5IO_SW12_MRI_ALARM);
    	message[1] =  setBit(message[1], 3, Cu5IoDOPropertyId.CU5IO_SW20_TP_REM_PRIO);
    	message[1] =  setBit(message[1], 4, Cu5IoDOPropertyId.CU5IO_SW21_TP_RESET_ERROR);
    	message[1] =  setBit(message[1], 5, Cu5IoDOPropertyId.CU5IO_SW3_TP_ON);
    	message[1] =  setBit(message[1], 6, Cu5IoDOPropertyId.CU5IO_SW2_RP_ON);
    	message[1] =  setBit(message[1], 7, Cu5IoDOPropertyId.CU5IO_SW14_COLDHEAD_OFF);
    	
    	message[2] =  setBit(message[2], 0, Cu5IoDOPropertyId.CU5IO_V11_PROBE_VACUUM); 
    	message[2] =  setBit(message[2], 1, Cu5IoDOPropertyId.CU5IO_V12_COLDBOX_VACUUM);
    	message[2] =  setBit(message[2], 2, Cu5IoDOPropertyId.CU5IO_V13_EMERG_LIFT);
    	message[2] =  setBit(message[2], 3, Cu5IoDOPropertyId.CU5IO_V14_EM_VT_GAS_ON);
    	message[2] =  setBit(message[2], 4, Cu5IoDOPropertyId.CU5IO_V14_EM_VT_GAS_OFF);
    	message[2] =  setBit(message[2], 5, Cu5IoDOPropertyId.CU5IO_V15_CRP_VACUUM);
    	message[2] =  setBit(message[2], 6, Cu5IoDOPropertyId.CU5IO_V17_BSNL);
    	message[2] =  setBit(message[2], 7, Cu5IoDOPropertyId.CU5IO_V19_VT_CALIB);
    	
    	// Entry 3 carries only five outputs, at bits 0 to 4.
    	message[3] =  setBit(message[3], 0, Cu5IoDOPropertyId.CU5IO_V20_EM_VT_GAS_CLOSE);
    	message[3] =  setBit(message[3], 1, Cu5IoDOPropertyId.CU5IO_V21_RES1);
    	message[3] =  setBit(message[3], 2, Cu5IoDOPropertyId.CU5IO_V22_RES2);
    	message[3] =  setBit(message[3], 3, Cu5IoDOPropertyId.CU5IO_V23_RES3);
    	message[3] =  setBit(message[3], 4, Cu5IoDOPropertyId.CU5IO_SW7_COMPRESSOR_ON);
    }
    
    
    /**
     * Reads the output's current state through getBooleanProperty and lets BConversion.setBit
     * apply it at the given bit, returning the new int.
     */
    private int setBit(int i, int bit, Cu5IoDOPropertyId id) {
    	return BConversion.setBit(i, bit, getBooleanProperty(id));
    }

    /**
     * Returns true if a digital output has been changed (since last clearChanged call)
     */
    public boolean hasChanged() {
    	return hasChange;
    }
    
    /**
     * Resets the hasChanged flag
     */
    public void clearChanged() {
    	hasChange = false;
    }

}
