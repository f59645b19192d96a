/*
 * Keeps a set of output values, four floats and twenty-one booleans, in a map keyed by property
 * id, and packs them into a 19-int message. The put methods write a value and raise the change
 * flag only when it differs from the stored one. getOutputsMessage rebuilds the message from the
 * map and clears the flag. getWriteInstance always returns one shared object, while each
 * getReadInstance call builds a separate object holding the defaults.
 */
package ch.bruker.bfb.nodetree.node.mmsio;

import static ch.bruker.bfb.nodetree.node.mmsio.MmsIoOutputsPropertyId.*;

import ch.bruker.bfb.nodetree.node.io.FloatCommandsIfc;
import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;
import ch.bruker.util.BConversion;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MmsIoOutputs implements Serializable, FloatCommandsIfc
{
	private static final long serialVersionUID = -1618795707469381664L;
	/**
	 * Created when the class is initialised and handed to every caller of getWriteInstance.
	 */
	private static MmsIoOutputs instance = new MmsIoOutputs();
	/**
	 * Each id gets its value type in the constructor: Float for the four float ids, Boolean for
	 * the rest. The getters cast to that type, so storing the other type makes them throw
	 * ClassCastException. An id that was never put reads as null, and unboxing it throws
	 * NullPointerException.
	 */
	private final Map<PropertyIdIfc, Object> properties = new HashMap<PropertyIdIfc, Object>();
	/**
	 * Slots 0 to 15 hold the four floats at four ints each; slots 16, 17 and 18 are bit fields.
	 */
	private final int[] message = new int[19];
	private boolean hasChange = false;

	/**
	 * @return The shared write instance of this object.
	 */
	public static MmsIoOutputs getWriteInstance()
	{
		return instance;
	}

	/**
	 * @return a new instance of the parameters. Not equal to the WriteInstance
	 */
	public static MmsIoOutputs getReadInstance()
	{
		return new MmsIoOutputs();
	}

	/**
	 * CTOR.
	 */
	private MmsIoOutputs()
	{
		// Init default values
		properties.put(A1_HEATER1, 0f);
		properties.put(A1_HEATER2, 0f);
		properties.put(HE_BOTTLE_U, 0f);
		properties.put(HE_BOTTLE_I, 0f);
		properties.put(SCREENING, false);
		properties.put(FAN1, false);
		properties.put(FAN2, false);
		properties.put(HE_LEV_MEAS_START, false);
		properties.put(QUENCH_TEST_START, false);
		properties.put(BAT_LED_RED, false);
		properties.put(BAT_LED_GREEN, false);
		properties.put(TOWER_BUZZER_ON, false);
		properties.put(TOWER_LAMP_RED, false);
		properties.put(TOWER_LAMP_ORANGE, false);
		properties.put(TOWER_LAMP_GREEN, false);
		properties.put(INT_BUZZER_ON, false);
		properties.put(INT_LAMP_RED, false);
		properties.put(INT_LAMP_GREEN, false);
		properties.put(TOWER_BUZZER_BL, false);
		properties.put(TOWER_LAMP_RED_BL, false);
		properties.put(TOWER_LAMP_ORANGE_BL, false);
		properties.put(TOWER_LAMP_GREEN_BL, false);
		properties.put(INT_BUZZER_BL, false);
		properties.put(INT_LAMP_RED_BL, false);
		properties.put(INT_LAMP_GREEN_BL, false);

		// Fills the message from the defaults so it matches the map from the start.
		updateMessage();
	}

	@Override
	public void put(PropertyIdIfc id, float value)
	{
		// Unboxes the stored Float before comparing. An equal value leaves hasChange unchanged,
		// but NaN never equals itself, so putting NaN always counts as a change.
		if (getFloatProperty(id) != value)
		{
			properties.put(id, value);
			hasChange = true;
		}
	}

	public Object get(MmsIoOutputsPropertyId id)
	{
		return properties.get(id);
	}

	public Float getFloatProperty(PropertyIdIfc id)
	{
		return (Float) properties.get(id);
	}

	@Override
	public String getFloatPropertyAsString(PropertyIdIfc id)
	{
		return Float.toString(getFloatProperty(id));
	}

	public void put(MmsIoOutputsPropertyId id, boolean value)
	{
		if (getBooleanProperty(id) != value)
		{
			properties.put(id, value);
			hasChange = true;
		}
	}

	public boolean getBooleanProperty(MmsIoOutputsPropertyId id)
	{
		return (Boolean) properties.get(id);
	}

	/**
	 * Get the message store by MmsIoOutputs according to its current state
	 * @return the message
	 */
	public int[] getOutputsMessage()
	{
		// Returns the internal array itself, so the next rebuild overwrites what an earlier caller
		// holds.
		updateMessage();
		hasChange = false;
		return message;
	}

	private void updateMessage()
	{
		// The offset picks the slots for each float, for example 4 puts A1_HEATER2 into message[4]
		// to message[7].
		addFloatToMessage(
			BConversion.floatToLittleEndianIntArray(getFloatProperty(A1_HEATER1)), 0);

		addFloatToMessage(
			BConversion.floatToLittleEndianIntArray(getFloatProperty(A1_HEATER2)), 4);

		addFloatToMessage(
			BConversion.floatToLittleEndianIntArray(getFloatProperty(HE_BOTTLE_U)), 8);

		addFloatToMessage(
			BConversion.floatToLittleEndianIntArray(getFloatProperty(HE_BOTTLE_I)), 12);

		// Every bit is recomputed from the current boolean on each rebuild, so a property set back
		// to false is written again too.
		message[16] = setBit(message[16], 0, SCREENING);
		message[16] = setBit(message[16], 1, FAN1);
		message[16] = setBit(message[16], 2, FAN2);
		message[16] = setBit(message[16], 3, HE_LEV_MEAS_START);
		message[16] = setBit(message[16], 4, QUENCH_TEST_START);
		message[16] = setBit(message[16], 5, BAT_LED_RED);
		message[16] = setBit(message[16], 6, BAT_LED_GREEN);

		message[17] = setBit(message[17], 0, TOWER_BUZZER_ON);
		message[17] = setBit(message[17], 1, TOWER_LAMP_RED);
		message[17] = setBit(message[17], 2, TOWER_LAMP_ORANGE);
		message[17] = setBit(message[17], 3, TOWER_LAMP_GREEN);

		message[17] = setBit(message[17], 4, INT_BUZZER_ON);
		message[17] = setBit(message[17], 5, INT_LAMP_RED);
		message[17] = setBit(message[17], 6, INT_LAMP_GREEN);

		// Slot 18 carries the _BL ids in the same bit order that slot 17 uses for the matching
		// non-_BL ids.
		message[18] = setBit(message[18], 0, TOWER_BUZZER_BL);
		message[18] = setBit(message[18], 1, TOWER_LAMP_RED_BL);
		message[18] = setBit(message[18], 2, TOWER_LAMP_ORANGE_BL);
		message[18] = setBit(message[18], 3, TOWER_LAMP_GREEN_BL);

		message[18] = setBit(message[18], 4, INT_BUZZER_BL);
		message[18] = setBit(message[18], 5, INT_LAMP_RED_BL);
		message[18] = setBit(message[18], 6, INT_LAMP_GREEN_BL);

	} // end updateMessage()

	private void addFloatToMessage(int[] floatNumber, int offsetInMessage)
	{
		// Copies exactly four ints, so floatNumber must have at least four entries.
		for (int i = 0; i < 4; i++)
			message[offsetInMessage + i] = floatNumber[i];
	}

	private int setBit(int message, int bit, MmsIoOutputsPropertyId id)
	{
		return BConversion.setBit(message, bit, getBooleanProperty(id));
	}

	public boolean hasChanged()
	{
		return hasChange;
	}

	/**
	 * Drops the flag without rebuilding the message, unlike getOutputsMessage.
	 */
	public void clearChanged()
	{
		hasChange = false;
	}

}
