/*
 * Stands in for the CU5 IO board (type 70, root of the cu5io port) with the turbo pump and the Sumitomo
 * compressor behind its tunnels, on the serial line. Not part of the product.
 */
package ch.bruker.bfb.standin;

import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.message.builder.BfbMsgBuilder;
import ch.bruker.bfb.message.parser.BfbParseIndex;
import ch.bruker.bfb.message.parser.BfbParseUtil;
import ch.bruker.bfb.nodetree.node.SpecificCu5IoNode;
import ch.bruker.bfb.nodetree.node.pcuio.TpCommand;
import ch.bruker.cu5.config.Cu5PublicDefinitions.SensorCurve;
import ch.bruker.util.com.SumitomoMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * CU5 IO board: sends its input state (id 6) once a second after START_AUTOSCAN from the values of its file,
 * keeps the PWM, digital outputs and PWM frequencies it is sent, and answers the turbo pump (id 152) and
 * compressor (id 153) tunnel commands from a small model of each: the pump speed follows the TP on output,
 * the compressor runs after ON1/CHR while its power output (SW7) is on.
 */
class StandInCu5Io extends StandInBoard {

	/** The 32 analog inputs in telegram order: file key, default, conversion (DT/SI: diode volt, else the divisor). */
	private static final Object[][] INPUTS = {
		{"insert_temperature_K", 295f, SensorCurve.DT_470},
		{"stage1_temperature_K", 295f, SensorCurve.SI_410},
		{"stage2_temperature_K", 295f, SensorCurve.SI_410},
		{"crp_vacuum_mV", 500f, 1000f},
		{"preamp_temperature_K", 295f, SensorCurve.SI_410},
		{"ccin_temperature_K", 295f, SensorCurve.SI_410},
		{"ccout_temperature_K", 295f, SensorCurve.SI_410},
		{"wcin_temperature_K", 295f, SensorCurve.SI_410},
		{"wcout_temperature_K", 295f, SensorCurve.SI_410},
		{"sample_temperature_K", 295f, 1f},
		{"bottom_temperature_K", 295f, 1f},
		{"hesup_pressure_bar", 16f, 1e-5f},
		{"heret_pressure_bar", 16f, 1e-5f},
		{"cu_vacuum_mV", 500f, 1000f},
		{"lcout_temperature_K", 295f, SensorCurve.SI_410},
		{"main_gas_pressure_bar", 6f, 1e-5f},
		{"backup_gas_pressure_bar", 3f, 1e-5f},
		{"vt_gas_pressure_bar", 1.5f, 1e-5f},
		{"fan1_speed_rpm", 3000f, 60f},
		{"fan2_speed_rpm", 3000f, 60f},
		{"mri_rf_win_temperature_K", 295f, 1f},
		{"mri_rf_win_lim_temperature_K", 295f, 1f},
		{"partial_load_vacuum_mbar", 1000f, 0.01f},
		{"res_temperature_K", 295f, 1f},
		{"rp_current_A", 0f, 1f},
		{"hx_current_A", 0f, 1f},
		{"io_board_temperature_K", 303f, 1f},
		{"rid_crp_Ohm", 6800f, 1f},
		{"rid_compressor_Ohm", 1500f, 1f},
		{"rid_bottom_Ohm", 4700f, 1f},
		{"rid_bsnl_Ohm", 100000f, 1f},
		{"rid_vbsnl_Ohm", 100000f, 1f},
	};

	private final float[] pwm = new float[15];
	private final int[] digitalOutputs = new int[4];
	private final float[] frequencies = {1000f, 1000f, 100f};
	private final List<Object[]> answers = new ArrayList<Object[]>();

	private float tpSpeed;
	private long lastTick;
	private boolean compressorOn;
	private int compressorState = 2;

	StandInCu5Io(File dir, String name, BfbStandIn.Bus bus) {
		super(dir, name, bus, 70, "cu5io", "CU5 IO board", null, 0);
		telegramId = SpecificCu5IoNode.MID_INPUT_STATE;
	}

	@Override
	String defaults() {
		StringBuilder s = new StringBuilder("# inputs; temperatures of the diode sensors are sent as DT-470/Si410 voltage\n");
		for (Object[] input : INPUTS) {
			s.append(input[0]).append(" = ").append(input[1]).append('\n');
		}
		return s + "compressor_ok = yes\ntp_no_error = yes\nuncalibrated = no\n"
			+ "# turbo pump: nominal speed (Hz) and run-up time (s); tp_no_error = no also answers error code Err001\n"
			+ "tp_nominal_speed_Hz = 1500\ntp_run_up_s = 20\ntp_operating_hours = 12345\n"
			+ "# compressor: temperatures (deg C: discharge, water out, water in, reserve), return pressure (psig)\n"
			+ "cpr_temperatures_C = 25,22,22,0\ncpr_return_static_psig = 240\ncpr_return_running_psig = 100\n"
			+ "cpr_operating_hours = 12345\n";
	}

	@Override
	int maximumBaudRate() {
		return 23;
	}

	@Override
	BfbMessageData telegram() {
		BfbMsgBuilder builder = BfbMsgBuilder.Builder(SpecificCu5IoNode.MID_INPUT_STATE, 4 * INPUTS.length + 3);
		for (int i = 0; i < INPUTS.length; i++) {
			Object conversion = INPUTS[i][2];
			float v = conversion instanceof SensorCurve
				? diodeVolt((String) INPUTS[i][0], (Float) INPUTS[i][1], (SensorCurve) conversion)
				: number((String) INPUTS[i][0], (Float) INPUTS[i][1]) / (Float) conversion;
			builder.setFloat(4 * i, v);
		}
		float nominal = number("tp_nominal_speed_Hz", 1500);
		boolean onSpeed = tpSpeed >= 0.8f * nominal;
		int digIn = (flag("compressor_ok", true) ? 1 << 1 : 0) | (onSpeed ? 1 << 2 : 0)
			| (tpOn() && tpSpeed < nominal ? 1 << 3 : 0) | (flag("tp_no_error", true) ? 1 << 4 : 0);
		builder.setByte(4 * INPUTS.length, digIn);
		builder.setByte(4 * INPUTS.length + 2, flag("uncalibrated", false) ? 1 : 0);
		return builder.build().getMessageData();
	}

	private boolean tpOn() {
		return (digitalOutputs[1] & (1 << 5)) != 0;
	}

	private boolean compressorPower() {
		return (digitalOutputs[3] & (1 << 4)) != 0;
	}

	@Override
	synchronized void tick(long now) {
		// turbo pump: runs up in tp_run_up_s while on, runs down in twice that time when off
		float nominal = number("tp_nominal_speed_Hz", 1500);
		float rate = nominal / Math.max(number("tp_run_up_s", 20), 0.1f) * (lastTick == 0 ? 0 : now - lastTick) / 1000f;
		tpSpeed = tpOn() ? Math.min(nominal, tpSpeed + rate) : Math.max(0, tpSpeed - rate / 2);
		lastTick = now;
		if (!compressorPower() && compressorOn) {
			BfbStandIn.log(name + ": compressor stopped (power off)");
			compressorOn = false;
			compressorState = 2;
		}
		super.tick(now);
		while (!answers.isEmpty() && (Long) answers.get(0)[0] <= now) {
			send((BfbMessageData) answers.remove(0)[1]);
		}
	}

	@Override
	synchronized void reset() {
		super.reset();
		answers.clear();
	}

	@Override
	boolean control131(int code) {
		switch (code) {
			case 54:
				send(34, 2, 0, 0, 0); // power on reset
				return true;
			case 50:
				send(telegram());
				return true;
			case 51:
				BfbMsgBuilder out = BfbMsgBuilder.Builder(7, 52);
				for (int i = 0; i < 12; i++) {
					out.setFloat(4 * i, pwm[i]);
				}
				send(out.setBytes(48, digitalOutputs).build().getMessageData());
				return true;
			case 52:
				BfbMsgBuilder config = BfbMsgBuilder.Builder(8, 12);
				for (int i = 0; i < 3; i++) {
					config.setFloat(4 * i, frequencies[i]);
				}
				send(config.build().getMessageData());
				return true;
			default:
				return false;
		}
	}

	@Override
	boolean handle(int id, int[] d) {
		byte[] bytes = new BfbMessageData(id, d).getByteMessage();
		BfbParseIndex index = new BfbParseIndex(0);
		switch (id) {
			case 149:
				for (int i = 0; i < pwm.length && index.i + 4 <= bytes.length; i++) {
					pwm[i] = BfbParseUtil.getFloat(bytes, index);
				}
				break;
			case 150:
				if (!Arrays.equals(d, digitalOutputs)) {
					boolean tp = tpOn();
					boolean power = compressorPower();
					System.arraycopy(d, 0, digitalOutputs, 0, Math.min(d.length, 4));
					BfbStandIn.log(name + ": digital outputs " + Arrays.toString(digitalOutputs)
						+ (tp != tpOn() ? ", turbo pump " + (tpOn() ? "on" : "off") : "")
						+ (power != compressorPower() ? ", compressor power " + (compressorPower() ? "on" : "off") : ""));
				}
				break;
			case 145:
			case 154:
			case 147:
				frequencies[id == 145 ? 0 : (id == 154 ? 1 : 2)] = BfbParseUtil.getFloat(bytes, index);
				break;
			case SpecificCu5IoNode.MID_TP_MESSAGE:
				answer(SpecificCu5IoNode.MID_TP_MESSAGE, turbopump(new TpCommand(d)));
				break;
			case SpecificCu5IoNode.MID_CPR_MESSAGE:
				answer(SpecificCu5IoNode.MID_CPR_MESSAGE, compressor(new SumitomoMessage(d)));
				break;
			default:
				return false;
		}
		ack();
		return true;
	}

	private void answer(int id, int[] text) {
		if (text != null) {
			answers.add(new Object[] {System.currentTimeMillis() + 100, new BfbMessageData(id, text)});
		}
	}

	/**
	 * Answers a turbo pump telegram (Pfeiffer protocol): reads from the pump model, writes echoed.
	 */
	private int[] turbopump(TpCommand command) {
		try {
			String parameter = command.getParameter();
			String data = command.getData();
			if (command.getCommand().equals("00")) {
				boolean on = tpOn() && tpSpeed > 0;
				int p = Integer.parseInt(parameter);
				switch (p) {
					case 303: data = flag("tp_no_error", true) ? "000000" : "Err001"; break;
					case 309: data = String.format("%06d", Math.round(tpSpeed)); break;
					case 310: data = String.format("%06d", on ? 120 : 0); break;
					case 313: data = "002400"; break;
					case 316: data = String.format("%06d", on ? 29 : 0); break;
					case 311: data = String.format("%06d", (int) number("tp_operating_hours", 12345)); break;
					case 312: data = "010300"; break;
					case 319: data = "000042"; break;
					case 326: data = "000030"; break;
					case 330: data = "000028"; break;
					case 342: data = "000030"; break;
					case 346: data = "000035"; break;
					case 349: data = "TC 110"; break;
					case 354: data = "010000"; break;
					default: data = "NO_DEF"; break;
				}
			}
			return new TpCommand(command.getAddress(), "10", parameter, data).getCompleteCommandAsArray();
		} catch (Exception e) {
			BfbStandIn.log(name + ": bad turbo pump command " + command.getCompleteCommand().trim() + ": " + e);
			return null;
		}
	}

	/**
	 * Answers a Sumitomo compressor command: status, temperatures, pressures and version from the compressor
	 * model, the set commands echoed, an unknown command with the error answer.
	 */
	private int[] compressor(SumitomoMessage command) {
		try {
			if (!SumitomoMessage.checkChecksum(command.getCompleteCommandAsArray())) {
				return new SumitomoMessage("???", ",").getCompleteCommandAsArray();
			}
			String c = command.getCommand();
			String data = "";
			if (c.equals("TEA")) {
				String[] t = text("cpr_temperatures_C", "25,22,22,0").split(",");
				data = ",";
				for (String v : t) {
					data += String.format("%03d,", Math.round(Float.parseFloat(v.trim())));
				}
			} else if (c.equals("PRA")) {
				float p = compressorOn ? number("cpr_return_running_psig", 100) : number("cpr_return_static_psig", 240);
				data = String.format(",%03d,000,", Math.round(p));
			} else if (c.equals("STA")) {
				int status = (compressorOn ? 0x101 : 0) | (compressorState << 9);
				data = String.format(",%04X,", status);
			} else if (c.equals("ID1")) {
				data = ",2.3," + (int) number("cpr_operating_hours", 12345) + ",";
			} else if (c.equals("ON1") || c.equals("CHR") || c.equals("POF")) {
				if (compressorPower()) {
					compressorOn = true;
					compressorState = c.equals("ON1") ? 3 : 4;
				}
			} else if (c.equals("OFF")) {
				compressorOn = false;
				compressorState = 2;
			} else if (c.equals("CHP")) {
				compressorState = 5;
			} else if (!c.equals("RS1")) {
				return new SumitomoMessage("???", ",").getCompleteCommandAsArray();
			}
			if (data.isEmpty()) {
				BfbStandIn.log(name + ": compressor " + c + ", " + (compressorOn ? "running" : "stopped"));
			}
			return new SumitomoMessage(c, data).getCompleteCommandAsArray();
		} catch (Exception e) {
			BfbStandIn.log(name + ": bad compressor command: " + e);
			return null;
		}
	}
}
