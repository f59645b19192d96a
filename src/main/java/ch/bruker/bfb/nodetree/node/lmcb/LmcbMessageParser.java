/*
 * Decodes a digital-input status message into an LmcbDiSignalState of Boolean flags. It reads four
 * bytes in sequence from offset 0 through one shared parse index and tests single bits in each
 * byte. Bits not listed below are ignored. If any read or step fails, the partial state is
 * discarded: the message is logged in hex and the method returns null.
 */
package ch.bruker.bfb.nodetree.node.lmcb;

import static ch.bruker.bfb.nodetree.node.lmcb.LmcbDiSignalStatePropertyId.*;

import ch.bruker.bfb.message.parser.BfbParseIndex;
import ch.bruker.bfb.message.parser.BfbParseUtil;
import ch.bruker.util.BConversion;
import ch.bruker.util.BUtil;

import java.io.Serializable;

public class LmcbMessageParser implements Serializable {
	private static final long serialVersionUID = 5566582531622353405L;

	/**
	 * Synchronized, so concurrent calls on one parser run one at a time.
	 */
	public synchronized LmcbDiSignalState parseDiSignalState(byte[] array) {
		LmcbDiSignalState inputState = new LmcbDiSignalState();
		BfbParseIndex byteIndex = new BfbParseIndex(0);
		try {
			byte digIn = BfbParseUtil.getByte(array, byteIndex);

			// The byte is sign-extended when masked, but no mask is wider than 0x80, so > 0 tests
			// just that bit. For example, byte 0xA0 sets home and limiter up, but not end
			// position.
			inputState.put(LMCB_MA1_MAGIC_ANGLE_HOME, (digIn & 0x20) > 0 ? true : false);
			inputState.put(LMCB_MA2_MAGIC_ANGLE_END_POSITION, (digIn & 0x40) > 0 ? true : false);
			inputState.put(LMCB_B1_MAGIC_ANGLE_LIMITER_UP, (digIn & 0x80) > 0 ? true : false);

			digIn = BfbParseUtil.getByte(array, byteIndex);

			inputState.put(LMCB_B2_MAGIC_ANGLE_LIMITER_DOWN, (digIn & 0x01) > 0 ? true : false);
			inputState.put(LMCB_W1_ROCKER_DOWN, (digIn & 0x02) > 0 ? true : false);
			inputState.put(LMCB_W2_ROCKER_FULL_PRESSED, (digIn & 0x04) > 0 ? true : false);
			// Inverted test: this is true when bit 0x08 is clear, so byte 0x00 reports the signal
			// as true.
			inputState.put(LMCB_W3_ROCKER_UP, (digIn & 0x08) < 1 ? true : false);
			inputState.put(LMCB_L1_LIFT_UP, (digIn & 0x10) > 0 ? true : false);
			
			digIn = BfbParseUtil.getByte(array, byteIndex);
			
			inputState.put(LMCB_Z2_Z_ROTATION_UNLOCKED, (digIn & 0x01) > 0 ? true : false);
			inputState.put(LMCB_Z1_Z_ROTATION_LOCKED, (digIn & 0x02) > 0 ? true : false);
			inputState.put(LMCB_L3_LIFT_DOWN, (digIn & 0x04) > 0 ? true : false);
			
			digIn = BfbParseUtil.getByte(array, byteIndex);
			
			inputState.put(LMCB_MOTOR_1_ACTIVE, (digIn & 0x04) > 0 ? true : false);
			inputState.put(LMCB_MOTOR_1_OVER_CURRENT, (digIn & 0x08) > 0 ? true : false);
			inputState.put(LMCB_MOTOR_2_ACTIVE, (digIn & 0x10) > 0 ? true : false);
			inputState.put(LMCB_MOTOR_2_OVER_CURRENT, (digIn & 0x20) > 0 ? true : false);			
		} catch (Exception e) {
			BUtil.println("Cu5IoMessageParser.parseInputState(): Parse error parsing:"
					+ BConversion.byteArrayToHexString(array));
			e.printStackTrace();
			inputState = null;
		}
		return inputState;
	}
}
