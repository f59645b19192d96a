/*
 * Decodes a byte array into an LmcbIoInputState by reading four bytes in turn and turning single
 * bits of each into Boolean properties. The four reads share one BfbParseIndex started at 0, and
 * bits that are not tested are ignored. Any exception while parsing is logged with the array in
 * hex, and the method then returns null rather than a partly filled state, so callers must check
 * for null.
 */
package ch.bruker.bfb.nodetree.node.lmcb;

import ch.bruker.bfb.message.parser.BfbParseIndex;
import ch.bruker.bfb.message.parser.BfbParseUtil;
import ch.bruker.util.BConversion;
import ch.bruker.util.BUtil;

import java.io.Serializable;

public class LmcbIoMessageParser implements Serializable {

	public synchronized LmcbIoInputState parseInputState(byte[] array) {
		LmcbIoInputState inputState = new LmcbIoInputState();
		BfbParseIndex byteIndex = new BfbParseIndex(0);
		byte digIn;
		try {
			digIn = BfbParseUtil.getByte(array, byteIndex);

			// digIn is a signed byte promoted to int, but the mask keeps only the tested bit: a
			// byte of 0x80 (-128) gives -128 & 0x80 = 128 > 0, so the limit-active flag is true.
			inputState.put(LmcbIoInputStatePropertyId.LMCB_MA1_MAGIC_ANGLE_HOME,
					(digIn & 0x20) > 0);
			inputState.put(LmcbIoInputStatePropertyId.LMCB_MA2_MAGIC_ANGLE_END_POSITION,
					(digIn & 0x40) > 0);
			inputState.put(LmcbIoInputStatePropertyId.LMCB_B1_MAGIC_ANGLE_LIMIT_ACTIVE,
					(digIn & 0x80) > 0);

			// Rocker up is the only inverted flag in this byte: with 0x08 set, 8 < 1 is false, so
			// rocker up is true only while that bit is clear.
			digIn = BfbParseUtil.getByte(array, byteIndex);

			inputState.put(
					LmcbIoInputStatePropertyId.LMCB_B2_MAGIC_ANGLE_LIMIT_INACTIVE,
					(digIn & 0x01) > 0);
			inputState.put(LmcbIoInputStatePropertyId.LMCB_W1_ROCKER_DOWN,
					(digIn & 0x02) > 0);
			inputState.put(LmcbIoInputStatePropertyId.LMCB_W2_ROCKER_FULL_PRESSED,
					(digIn & 0x04) > 0);
			// inverted bit: can be true if no power on LMCB
			inputState
					.put(LmcbIoInputStatePropertyId.LMCB_W3_ROCKER_UP, (digIn & 0x08) < 1);
			inputState.put(LmcbIoInputStatePropertyId.LMCB_L1_LIFT_UP,
					(digIn & 0x10) > 0);

			digIn = BfbParseUtil.getByte(array, byteIndex);

			inputState.put(LmcbIoInputStatePropertyId.LMCB_Z2_Z_ROTATION_UNLOCKED,
					(digIn & 0x01) > 0);
			inputState.put(LmcbIoInputStatePropertyId.LMCB_Z1_Z_ROTATION_LOCKED,
					(digIn & 0x02) > 0);
			inputState.put(LmcbIoInputStatePropertyId.LMCB_L3_LIFT_DOWN,
					(digIn & 0x04) > 0);

			digIn = BfbParseUtil.getByte(array, byteIndex);

			inputState.put(LmcbIoInputStatePropertyId.LMCB_MOTOR_1_ACTIVE,
					(digIn & 0x04) > 0);
			inputState.put(LmcbIoInputStatePropertyId.LMCB_MOTOR_1_OVER_CURRENT,
					(digIn & 0x08) > 0);
			inputState.put(LmcbIoInputStatePropertyId.LMCB_MOTOR_2_ACTIVE,
					(digIn & 0x10) > 0);
			inputState.put(LmcbIoInputStatePropertyId.LMCB_MOTOR_2_OVER_CURRENT,
					(digIn & 0x20) > 0);
		} catch (Exception e) {
			BUtil.println("Cu5IoMessageParser.parseInputState(): Parse error parsing:" + BConversion.byteArrayToHexString(array));
			e.printStackTrace();
			inputState = null;
		}
		return inputState;
	}
}
