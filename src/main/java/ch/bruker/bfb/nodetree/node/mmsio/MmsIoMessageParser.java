/*
 * Decodes three kinds of byte messages (input state, output state and configuration) into keyed
 * property objects. Each method reads fields in wire order through a fresh BfbParseIndex cursor
 * that starts at 0 and is shared by successive BfbParseUtil calls. The cursor moves past each
 * field it reads, so the order of the put calls is the message layout. If anything throws while
 * parsing, the method logs the whole message as hex, prints the stack trace and returns null
 * rather than a partly filled object. All three methods are synchronized on the parser instance.
 */
package ch.bruker.bfb.nodetree.node.mmsio;

import static ch.bruker.bfb.nodetree.node.mmsio.MmsIoConfigurationPropertyId.*;
import static ch.bruker.bfb.nodetree.node.mmsio.MmsIoInputStatePropertyId.*;
import static ch.bruker.bfb.nodetree.node.mmsio.MmsIoOutputsPropertyId.*;

import ch.bruker.bfb.message.parser.BfbParseIndex;
import ch.bruker.bfb.message.parser.BfbParseUtil;
import ch.bruker.util.BConversion;
import ch.bruker.util.BUtil;

import java.io.Serializable;

public class MmsIoMessageParser implements Serializable
{

	private static final long serialVersionUID = -255114931845863058L;

	/**
	 * Parse the input-state message from the MMS.
	 */
	public synchronized MmsIoInputState parseInputState(byte[] msg)
	{
		MmsIoInputState state = new MmsIoInputState();
		// The cursor is passed to every getInt and getByte below, so inserting, removing or
		// reordering a read shifts every later field.
		BfbParseIndex pi = new BfbParseIndex(0);
		try
		{
			// The message opens with int sensor readings, each wrapped in an MmsIoSensorValue,
			// followed by six status bytes of bit flags.
			state.put(MMS_T1, new MmsIoSensorValue(BfbParseUtil.getInt(msg, pi)));
			state.put(MMS_T2, new MmsIoSensorValue(BfbParseUtil.getInt(msg, pi)));
			state.put(MMS_T3, new MmsIoSensorValue(BfbParseUtil.getInt(msg, pi)));
			state.put(MMS_T4, new MmsIoSensorValue(BfbParseUtil.getInt(msg, pi)));

			state.put(MMS_T5, new MmsIoSensorValue(BfbParseUtil.getInt(msg, pi)));
			state.put(MMS_T6, new MmsIoSensorValue(BfbParseUtil.getInt(msg, pi)));
			state.put(MMS_T7, new MmsIoSensorValue(BfbParseUtil.getInt(msg, pi)));
			state.put(MMS_T8, new MmsIoSensorValue(BfbParseUtil
					.getInt(msg, pi)));
			state.put(MMS_TR1, new MmsIoSensorValue(BfbParseUtil
					.getInt(msg, pi)));
			state.put(MMS_TR2, new MmsIoSensorValue(BfbParseUtil.getInt(msg, pi)));
			state.put(MMS_TR3, new MmsIoSensorValue(BfbParseUtil.getInt(msg, pi)));

			state.put(MMS_TR4, new MmsIoSensorValue(BfbParseUtil.getInt(msg, pi)));
			state.put(MMS_L1_HELEVEL, new MmsIoSensorValue(BfbParseUtil
					.getInt(msg, pi)));
			state.put(MMS_L2_N2LEVEL, new MmsIoSensorValue(BfbParseUtil
					.getInt(msg, pi)));
			state.put(MMS_P1_HEPRESS1, new MmsIoSensorValue(BfbParseUtil
					.getInt(msg, pi)));
			state.put(MMS_P1_HEPRESS2, new MmsIoSensorValue(BfbParseUtil
					.getInt(msg, pi)));

			state.put(MMS_P1_HEPRESS3, new MmsIoSensorValue(BfbParseUtil
					.getInt(msg, pi)));
			state.put(MMS_P1_HEPRESS4, new MmsIoSensorValue(BfbParseUtil.getInt(msg,
					pi)));
			// Only this reading passes the extra 1000f argument to MmsIoSensorValue; the
			// configuration parser likewise multiplies the He current by 1000f.
			state.put(HE_CURR, new MmsIoSensorValue(BfbParseUtil
					.getInt(msg, pi), 1000f));
			state.put(HEAT1_VOLT, new MmsIoSensorValue(BfbParseUtil
					.getInt(msg, pi)));
			state.put(HEAT2_VOLT, new MmsIoSensorValue(BfbParseUtil
					.getInt(msg, pi)));
			state.put(MMS_BAT_CHARGE, new MmsIoSensorValue(BfbParseUtil.getInt(msg,
					pi)));
			state.put(MMS_P5_VACUUM, new MmsIoSensorValue(BfbParseUtil.getInt(msg, pi)));
			state.put(MMS_P6_HEBOTTOLE, new MmsIoSensorValue(BfbParseUtil
					.getInt(msg, pi)));

			state.put(VACUUM_UOPT, new MmsIoSensorValue(BfbParseUtil
					.getInt(msg, pi)));

			state.put(VACUUM_IOPT, new MmsIoSensorValue(BfbParseUtil
					.getInt(msg, pi)));

			// Each flag is one bit of the status byte, tested with a single-bit mask. For example,
			// info = 0x05 sets QUENCH_STARTED and QUENCH_CN true and QUENCH_ON_STATE false. With
			// mask 128 the test still holds if getByte returns a negative value, because -128 &
			// 128 is 128.
			int info = BfbParseUtil.getByte(msg, pi);
			state.put(MMS_QUENCH_STARTED, (info & 1) > 0);
			state.put(MMS_QUENCH_ON_STATE, (info & 2) > 0);
			state.put(MMS_QUENCH_CN, (info & 4) > 0);
			state.put(MMS_QUENCH_R1_CN, (info & 8) > 0);
			state.put(MMS_QUENCH_R2_CN, (info & 16) > 0);
			state.put(MMS_QUENCH_TG_CN, (info & 32) > 0);
			state.put(MMS_QUENCH_R1_TG_CN, (info & 64) > 0);
			state.put(MMS_QUENCH_R2_TG_CN, (info & 128) > 0);

			// Only the two lowest bits of this byte are read.
			info = BfbParseUtil.getByte(msg, pi);
			state.put(MMS_QUENCH_TEST_RESISTORS_CN, (info & 1) > 0);
			state.put(MMS_QUENCH_HEATER_CN, (info & 2) > 0);

			info = BfbParseUtil.getByte(msg, pi);
			state.put(MMS_MAIN_UPS_LOW_BAT, (info & 1) > 0);
			state.put(MMS_MAIN_UPS_BYPASS_ACTIVE, (info & 2) > 0);
			state.put(MMS_MAIN_UPS_RESERVE, (info & 4) > 0);
			state.put(MMS_MAIN_UPS_ALARM, (info & 8) > 0);
			state.put(MMS_MAIN_UPS_MAINS_FAILURE, (info & 16) > 0);

			info = BfbParseUtil.getByte(msg, pi);
			state.put(MMS_SECOND_UPS_LOW_BATTERY, (info & 1) > 0);
			state.put(MMS_SECOND_UPS_USING_BATTERY, (info & 2) > 0);

			// This single byte supplies all eight flags, both the sensor flags and the fan and
			// battery flags.
			info = BfbParseUtil.getByte(msg, pi);
			state.put(MMS_S5_BURST_DISK_BROKEN, (info & 1) > 0);
			state.put(MMS_S6_FIELD_DET, (info & 2) > 0);
			state.put(MMS_MAGNET_CN, (info & 4) > 0);

			state.put(MMS_HE_BOTTLE_CN, (info & 8) > 0);
			state.put(MMS_VACUUM_CN, (info & 16) > 0);
			state.put(MMS_FAN1, (info & 32) > 0);
			state.put(MMS_FAN2, (info & 64) > 0);
			state.put(MMS_5V_BATTERY_GOOD, (info & 128) > 0);

			// Bits 5 to 7 of this last fixed status byte are not read.
			info = BfbParseUtil.getByte(msg, pi);
			state.put(MMS_RESBIT_0, (info & 1) > 0);
			state.put(MMS_RESBIT_1, (info & 2) > 0);
			state.put(MMS_HE_MEAS_COMPLETED, (info & 4) > 0);
			state.put(MMS_QUENCH_HETAER_TEST_COMPLETED, (info & 8) > 0);
			state.put(MMS_WARNING_LAMP_CN, (info & 16) > 0);

			// The battery tail is read only when bytes remain past the cursor. A message that ends
			// exactly after the sixth status byte leaves these keys unset. A tail that is present
			// but too short throws, and the whole state becomes null.
			if (msg.length > pi.i)
			{
				// Bat-charger regulator info is only present in longer messages
				int hbyte = BfbParseUtil.getByte(msg, pi);
				int lbyte = BfbParseUtil.getByte(msg, pi);
				// Combines two bytes high byte first into an unsigned 16-bit value, and the 0xff
				// masks stop sign extension. For example, hbyte 0x01 and lbyte 0xF4 give 256 + 244
				// = 500.
				state.put(MMS_BAT_CHARGE_REG, (hbyte & 0xff) << 8 | (lbyte & 0xff));

				state.put(MMS_BAT_VOLT, new MmsIoSensorValue(BfbParseUtil
					.getInt(msg, pi)));

				state.put(MMS_BAT_CURRENT, new MmsIoSensorValue(BfbParseUtil
					.getInt(msg, pi)));

				info = BfbParseUtil.getByte(msg, pi);
				state.put(MMS_BAT_STAT_CHARGE_ENA, (info & 1) > 0);
				state.put(MMS_BAT_STAT_FIRST_CYCLE, (info & 2) > 0);
				state.put(MMS_BAT_STAT_CHARGE_DONE, (info & 4) > 0);
				// This test is inverted: the alarm flag is true when bit 3 is clear.
				state.put(MMS_BAT_STAT_CC_ALARM, (info & 8) <= 0);
				state.put(MMS_BAT_STAT_BAT_PRESENT, (info & 16) > 0);
			}
		}
		catch (Exception e)
		{
			BUtil.println("MmsIoMessageParser.parseInputState(): Parse error parsing:" +
				BConversion.byteArrayToHexString(msg));
			e.printStackTrace();
			// Callers get null instead of a partial state, so they must check the result before
			// use.
			state = null;
		}
		return state;
	}

	/**
	 * Parse the output-state message from the MMS. The object
	 * represents the received output message, not the message to be send.
	 */
	public synchronized MmsIoOutputs parseOutputState(byte[] msg)
	{
		// The outputs object comes from MmsIoOutputs.getReadInstance() rather than a constructor,
		// because it describes outputs reported by the MMS.
		MmsIoOutputs outputs = MmsIoOutputs.getReadInstance();
		BfbParseIndex pi = new BfbParseIndex(0);
		try
		{
			// Four floats come first, then three flag bytes; bit 7 of each flag byte is not read.
			outputs.put(A1_HEATER1, BfbParseUtil.getFloat(msg, pi));
			outputs.put(A1_HEATER2, BfbParseUtil.getFloat(msg, pi));
			outputs.put(HE_BOTTLE_U, BfbParseUtil.getFloat(msg, pi));
			outputs.put(HE_BOTTLE_I, BfbParseUtil.getFloat(msg, pi));

			int flags = BfbParseUtil.getByte(msg, pi);
			outputs.put(SCREENING, (flags & 1) > 0);
			outputs.put(FAN1, (flags & 2) > 0);
			outputs.put(FAN2, (flags & 4) > 0);
			outputs.put(HE_LEV_MEAS_START, (flags & 8) > 0);
			outputs.put(QUENCH_TEST_START, (flags & 16) > 0);
			outputs.put(BAT_LED_RED, (flags & 32) > 0);
			outputs.put(BAT_LED_GREEN, (flags & 64) > 0);

			flags = BfbParseUtil.getByte(msg, pi);
			outputs.put(TOWER_BUZZER_ON, (flags & 1) > 0);
			outputs.put(TOWER_LAMP_RED, (flags & 2) > 0);
			outputs.put(TOWER_LAMP_ORANGE, (flags & 4) > 0);
			outputs.put(TOWER_LAMP_GREEN, (flags & 8) > 0);
			outputs.put(INT_BUZZER_ON, (flags & 16) > 0);
			outputs.put(INT_LAMP_RED, (flags & 32) > 0);
			outputs.put(INT_LAMP_GREEN, (flags & 64) > 0);

			flags = BfbParseUtil.getByte(msg, pi);
			// The third byte uses the same bit positions as the second, but sets the _BL variant
			// of each tower and internal signal.
			outputs.put(TOWER_BUZZER_BL, (flags & 1) > 0);
			outputs.put(TOWER_LAMP_RED_BL, (flags & 2) > 0);
			outputs.put(TOWER_LAMP_ORANGE_BL, (flags & 4) > 0);
			outputs.put(TOWER_LAMP_GREEN_BL, (flags & 8) > 0);
			outputs.put(INT_BUZZER_BL, (flags & 16) > 0);
			outputs.put(INT_LAMP_RED_BL, (flags & 32) > 0);
			outputs.put(INT_LAMP_GREEN_BL, (flags & 64) > 0);

		}
		catch (Exception e)
		{
			BUtil.println("MmsIoMessageParser.parseOutputState(): Parse error parsing:" +
				BConversion.byteArrayToHexString(msg));
			e.printStackTrace();
			// As in the other parsers, a failure yields null and not a partly filled outputs
			// object.
			outputs = null;
		}
		return outputs;
	}

	/**
	 * Parse the configuration message from the MMS.
	 */
	public synchronized MmsIoConfiguration parseConfiguration(byte[] msg)
	{
		// A message longer than 16 bytes is taken to carry a fifth float, the pulse length. The
		// same flag is passed to the MmsIoConfiguration constructor, so the object knows whether
		// that field exists.
		boolean readPulseLen = msg.length > 16;
		MmsIoConfiguration config = new MmsIoConfiguration(readPulseLen);
		BfbParseIndex pi = new BfbParseIndex(0);
		try
		{
			// The He current is multiplied by 1000 as it is read, so the stored value is 1000
			// times the float in the message.
			config.put(L1_HECURRENT,
				BfbParseUtil.getFloat(msg, pi) * 1000f);
			config.put(L1_HERES, BfbParseUtil.getFloat(msg, pi));
			config.put(BATTERY_LOW_LEVEL, BfbParseUtil.getFloat(msg, pi));
			config.put(BATTERY_CRITICAL_LEVEL, BfbParseUtil.getFloat(msg, pi));
			// The pulse length is read only when the length check above allowed it, so shorter
			// messages parse without reading past the four floats.
			if (readPulseLen)
				config.put(L1_HEPULSELEN, BfbParseUtil.getFloat(msg, pi));
		}
		catch (Exception e)
		{
			BUtil.println("MmsIoMessageParser.parseConfiguration(): Parse error parsing:" +
				BConversion.byteArrayToHexString(msg));
			e.printStackTrace();
			config = null;
		}
		return config;
	}

}
