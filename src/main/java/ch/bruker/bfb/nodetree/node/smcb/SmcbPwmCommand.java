package ch.bruker.bfb.nodetree.node.smcb;

import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.nodetree.node.SpecificSmcbNode;
import ch.bruker.util.BConversion;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * Sets the PWM values and frequencies of all SMCB outputs (message 148): the
 * values as little endian shorts, in the order the device reports them
 * (see {@link SmcbPwmPropertyId}).
 */
public class SmcbPwmCommand implements Serializable {

	private static final long serialVersionUID = 3851904163725509514L;

	private final Map<SmcbPwmPropertyId, Short> properties = new EnumMap<SmcbPwmPropertyId, Short>(SmcbPwmPropertyId.class);

	public SmcbPwmCommand() {
		for (SmcbPwmPropertyId id : SmcbPwmPropertyId.values()) {
			properties.put(id, (short) 0);
		}
	}

	public void put(SmcbPwmPropertyId propertyId, short value) {
		properties.put(propertyId, value);
	}

	/**
	 * @return the message setting the PWM outputs
	 */
	public BfbMessage getPwmCommandBfbMessage() {
		int[] message = new int[2 * SmcbPwmPropertyId.values().length];
		int offset = 0;
		for (SmcbPwmPropertyId id : SmcbPwmPropertyId.values()) {
			int[] value = BConversion.shortToLittleEndianIntArray(properties.get(id));
			message[offset++] = value[0];
			message[offset++] = value[1];
		}
		return new BfbMessage(new BfbMessageData(SpecificSmcbNode.MID_SET_PWM_OUTPUT, message));
	}
}
