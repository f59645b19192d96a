/*
 * Keeps the on/off state of every PcuIoDOPropertyId output and packs it into a three-word message.
 * Callers change outputs with put, which raises a change flag only when a value actually flips,
 * and can check hasChanged before fetching the message. getDOMessage rebuilds the words from the
 * map, clears the flag and returns the array. The map, the array and the flag are state shared by
 * these methods. The same array instance is returned on every call, so a caller holding it sees
 * its contents rewritten by the next getDOMessage.
 */
package ch.bruker.bfb.nodetree.node.pcuio;

import ch.bruker.util.BConversion;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PcuIoDigitalOutput implements Serializable {

	private static final long serialVersionUID = -1200762231447759644L;
	/**
	 * Seeded by the constructor with false for every enum constant, so a lookup by any non-null id
	 * finds a Boolean.
	 */
	private final Map<PcuIoDOPropertyId, Object> properties = new HashMap<PcuIoDOPropertyId, Object>();
	private final int[] message = new int[3];
	private boolean hasChange = false;

	public PcuIoDigitalOutput() {
		properties.put(PcuIoDOPropertyId.PCU_V0_PZERO, false);
		properties.put(PcuIoDOPropertyId.PCU_V1_PIDLE, false);
		properties.put(PcuIoDOPropertyId.PCU_V6_OPERATOR, false);
		properties.put(PcuIoDOPropertyId.PCU_V7_RESERVE2, false);
		properties.put(PcuIoDOPropertyId.PCU_V8_EMERG_LIFT, false);
		properties.put(PcuIoDOPropertyId.PCU_V9_ACTIVE_WARMUP, false);
		properties.put(PcuIoDOPropertyId.PCU_V10_VT_AIR_ON, false);
		properties.put(PcuIoDOPropertyId.PCU_V11_VT_AIR_OFF, false);
		properties.put(PcuIoDOPropertyId.PCU_V12_RESERVE3, false);
		properties.put(PcuIoDOPropertyId.PCU_V13_RESERVE4, false);
		properties.put(PcuIoDOPropertyId.PCU_V14_PARTIAL_LOAD, false);
		properties.put(PcuIoDOPropertyId.PCU_DO_ENABLE_BVT, false);
		properties.put(PcuIoDOPropertyId.PCU_DO_SAMPLE_SUPPLY_ON, false);
		properties.put(PcuIoDOPropertyId.PCU_DO_PREAMP_SUPPLY_OFF, false);
		properties.put(PcuIoDOPropertyId.PCU_DO_RP_ON, false);
		properties.put(PcuIoDOPropertyId.PCU_DO_TP_REM_PRIO_ON, false);
		properties.put(PcuIoDOPropertyId.PCU_DO_TP_ON, false);
		properties.put(PcuIoDOPropertyId.PCU_DO_TP_RESET_ERROR_ON, false);
		
		for( int i=0; i<message.length; i++ ) {
			message[i] = 0;
		}
		
		// Builds the initial words from the all-false map so the array matches the map before the
		// first getDOMessage.
		updateMessage();
	}

	public void put(PcuIoDOPropertyId doPropertyId, boolean value) {
		// Unboxes the current value; a null id finds no entry and throws NullPointerException
		// here.
		boolean boolValue = ((Boolean)properties.get(doPropertyId)).booleanValue();
		// Writing the value already stored leaves hasChange untouched, so repeated puts of the
		// same state do not mark the outputs as changed.
		if (boolValue != value) {
			properties.put(doPropertyId, value);
			hasChange = true;
		}
	}
	
	/**
	 * Returns the stored Boolean as Object; it is null only for a null id.
	 */
	public Object get(PcuIoDOPropertyId doPropertyId) {
		return properties.get(doPropertyId);
	}
	
	public boolean getBooleanProperty(PcuIoDOPropertyId doPropertyId) {
		Boolean value = (Boolean) properties.get(doPropertyId);
		return value.booleanValue();
	}

	public int[] getDOMessage() {
		updateMessage();
		// Cleared because the caller now holds the current state; the next put that flips a value
		// sets it again.
		hasChange = false;
		return message;
	}
	
	private void updateMessage() {
		// Word 0 takes V0 through V11 at bits 0 to 7 in enum order, word 1 takes V12 to V14 at
		// bits 0 to 2, and word 2 takes the seven PCU_DO outputs at bits 0 to 6; each call passes
		// the word's previous value back in.
		message[0] = setBit(message[0], 0, PcuIoDOPropertyId.PCU_V0_PZERO);
		message[0] = setBit(message[0], 1, PcuIoDOPropertyId.PCU_V1_PIDLE);
		message[0] = setBit(message[0], 2, PcuIoDOPropertyId.PCU_V6_OPERATOR);
		message[0] = setBit(message[0], 3, PcuIoDOPropertyId.PCU_V7_RESERVE2);
		message[0] = setBit(message[0], 4, PcuIoDOPropertyId.PCU_V8_EMERG_LIFT);
		message[0] = setBit(message[0], 5, PcuIoDOPropertyId.PCU_V9_ACTIVE_WARMUP);
		message[0] = setBit(message[0], 6, PcuIoDOPropertyId.PCU_V10_VT_AIR_ON);
		message[0] = setBit(message[0], 7, PcuIoDOPropertyId.PCU_V11_VT_AIR_OFF);

		message[1] = setBit(message[1], 0, PcuIoDOPropertyId.PCU_V12_RESERVE3);
		message[1] = setBit(message[1], 1, PcuIoDOPropertyId.PCU_V13_RESERVE4);
		message[1] = setBit(message[1], 2, PcuIoDOPropertyId.PCU_V14_PARTIAL_LOAD);
		
		message[2] = setBit(message[2], 0, PcuIoDOPropertyId.PCU_DO_ENABLE_BVT);
		message[2] = setBit(message[2], 1, PcuIoDOPropertyId.PCU_DO_SAMPLE_SUPPLY_ON);
		message[2] = setBit(message[2], 2, PcuIoDOPropertyId.PCU_DO_PREAMP_SUPPLY_OFF);
		message[2] = setBit(message[2], 3, PcuIoDOPropertyId.PCU_DO_RP_ON);
		message[2] = setBit(message[2], 4, PcuIoDOPropertyId.PCU_DO_TP_REM_PRIO_ON);
		message[2] = setBit(message[2], 5, PcuIoDOPropertyId.PCU_DO_TP_ON);
		message[2] = setBit(message[2], 6, PcuIoDOPropertyId.PCU_DO_TP_RESET_ERROR_ON);
	}

	/**
	 * Looks up the output's Boolean and passes it, together with the word and the bit number, to
	 * BConversion.setBit, returning the word that comes back.
	 */
	private int setBit(int value,int bitNo, PcuIoDOPropertyId doPropertyId) {
		boolean doValue = getBooleanProperty(doPropertyId);
		int newValue = BConversion.setBit(value, bitNo, doValue);
		return newValue;
	}

	public boolean hasChanged() {
		return hasChange;
	}

	/**
	 * Unlike getDOMessage, resets the flag without rebuilding the message words.
	 */
	public void clearChanged() {
		hasChange = false;
	}

}
