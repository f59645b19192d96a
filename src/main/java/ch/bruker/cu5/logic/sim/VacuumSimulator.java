package ch.bruker.cu5.logic.sim;

import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;

/**
 * Plant model of the vacuum system for the BFB device simulation (one step per second).
 * <p>
 * Four volumes are simulated from the pump switches and vacuum valves that the vacuum FSM drives:
 * <ul>
 * <li>the roughing line in front of the roughing pump (SW2), measured by the partial load gauge in mbar;</li>
 * <li>the fore-line/buffer behind the turbo pump, joined to the roughing line while V18 is open;</li>
 * <li>the CRP insulation vacuum (behind V15) and the cooling unit coldbox vacuum (behind V12), measured by
 *     gauges in mV, where a higher reading means a better vacuum.</li>
 * </ul>
 * The turbo pump (SW3) runs up while its fore-line pressure is low enough and reports "on speed" above its switch point.
 */
public class VacuumSimulator {

	private static final float ATMOSPHERE = 1000f;       // mbar
	private static final float RP_ULTIMATE = 1f;         // mbar, best roughing pump pressure
	private static final float RP_RATE_LINE = 0.2f;      // 1/s, roughing pump on the line alone (V18 closed)
	private static final float RP_RATE_JOINED = 0.05f;   // 1/s, roughing pump on line + fore-line (V18 open)
	private static final float LINE_LEAK = 0.01f;        // mbar/s, pressure rise of an unpumped line
	private static final float ROUGH_EQUALIZE = 0.05f;   // 1/s, exchange of a volume with the fore-line through a standing TP
	private static final float ROUGH_GAS_LOAD = 0.2f;    // share of a volume's gas that reaches the fore-line

	private static final float TP_MAX_FORE = 20f;        // mbar, highest fore-line pressure the TP runs against
	private static final float TP_RUNUP = 1f / 90f;      // speed per second while running up
	private static final float TP_RUNDOWN = 1f / 300f;   // speed per second after switching off
	private static final float TP_CRASH = 1f / 20f;      // speed per second with a too high fore-line pressure
	private static final float TP_SWITCH_POINT = 0.9f;   // speed fraction reported as "on speed"

	private static final float HV_ULTIMATE_LOG = -7f;    // log10 mbar, best high vacuum
	private static final float HV_RATE_LOG = 0.005f;     // decades/s, high vacuum pumping at full TP speed
	private static final float HV_LEAK_LOG = 0.00002f;   // decades/s, pressure rise of a closed volume
	private static final float SEALED_LOG = -2f;         // log10 mbar, insulation vacuum of a sealed warm system

	private BooleanParameter sw2RpOn;
	private BooleanParameter sw3TpOn;
	private BooleanParameter sw21TpStandbyAndResetError;
	private BooleanParameter valve11ProbeVac;
	private BooleanParameter valve12ColdboxVac;
	private BooleanParameter valve15CrpVac;
	private BooleanParameter valve18Partload;

	private float linePressure = ATMOSPHERE;
	private float forePressure = ATMOSPHERE;
	private float crpLogPressure = SEALED_LOG;
	private float cuLogPressure = SEALED_LOG;
	private float tpSpeed = 0f;

	public void initialize(Configuration config) {
		sw2RpOn = (BooleanParameter) config.getParameter("CU5_SW2_RP_ON");
		sw3TpOn = (BooleanParameter) config.getParameter("CU5_SW3_TP_ON");
		sw21TpStandbyAndResetError = (BooleanParameter) config.getParameter("CU5_SW21_TP_RESET_ERROR");

		valve11ProbeVac = (BooleanParameter) config.getParameter("CU5_V11_PROBE_VACUUM");
		valve12ColdboxVac = (BooleanParameter) config.getParameter("CU5_V12_COLDBOX_VACUUM");
		valve15CrpVac = (BooleanParameter) config.getParameter("CU5_V15_CRP_VACUUM");
		valve18Partload = (BooleanParameter) config.getParameter("CU5_V18_PARTIAL_LOAD");
	}

	/** Vacuum simulation step */
	public void simLoop() {
		boolean rpOn = sw2RpOn.getValue();

		// roughing line and fore-line
		if (valve18Partload.getValue()) {
			float p = Math.max(linePressure, forePressure);
			if (rpOn) {
				p = RP_ULTIMATE + (p - RP_ULTIMATE) * (1f - RP_RATE_JOINED);
			} else {
				p += LINE_LEAK;
			}
			linePressure = p;
			forePressure = p;
		} else {
			if (rpOn) {
				linePressure = RP_ULTIMATE + (linePressure - RP_ULTIMATE) * (1f - RP_RATE_LINE);
			} else {
				linePressure += LINE_LEAK;
			}
			forePressure += LINE_LEAK; // buffer decay
		}

		// turbo pump
		if (sw3TpOn.getValue() && forePressure < TP_MAX_FORE) {
			tpSpeed += TP_RUNUP;
		} else if (forePressure >= TP_MAX_FORE) {
			tpSpeed -= TP_CRASH;
		} else {
			tpSpeed -= TP_RUNDOWN;
		}
		tpSpeed = Math.max(0f, Math.min(1f, tpSpeed));

		// high vacuum volumes behind V15 and V12
		crpLogPressure = pumpHighVacuum(crpLogPressure, valve15CrpVac.getValue());
		cuLogPressure = pumpHighVacuum(cuLogPressure, valve12ColdboxVac.getValue());

		linePressure = Math.min(ATMOSPHERE, linePressure);
		forePressure = Math.min(ATMOSPHERE, forePressure);
		if (valve18Partload.getValue()) {
			linePressure = forePressure;
		}
	}

	/**
	 * One step of a high vacuum volume.
	 * @param logPressure log10 of the pressure in mbar
	 * @param valveOpen the valve to the turbo pump inlet is open
	 * @return the new log10 pressure
	 */
	private float pumpHighVacuum(float logPressure, boolean valveOpen) {
		if (!valveOpen) {
			return Math.min(3f, logPressure + HV_LEAK_LOG);
		}
		if (tpSpeed >= 0.5f) {
			// molecular pumping: the pressure falls exponentially with the TP speed
			return Math.max(HV_ULTIMATE_LOG, logPressure - HV_RATE_LOG * tpSpeed);
		}
		// TP standing: the volume equalizes with the fore-line through the pump
		float p = (float) Math.pow(10, logPressure);
		float exchange = ROUGH_EQUALIZE * (forePressure - p);
		p += exchange;
		forePressure -= ROUGH_GAS_LOAD * exchange;
		return (float) Math.log10(Math.max(p, 1e-9f));
	}

	/**
	 * Preset of a unit in partial load with a good vacuum: TP on speed, roughing pump off,
	 * V11, V12, V15 open, V18 closed.
	 */
	public void loadPartialLoadVacGoodValues() {
		sw2RpOn.setValue(false);
		sw3TpOn.setValue(true);
		sw21TpStandbyAndResetError.setValue(false);
		valve11ProbeVac.setValue(true);
		valve12ColdboxVac.setValue(true);
		valve15CrpVac.setValue(true);
		valve18Partload.setValue(false);

		tpSpeed = 1f;
		linePressure = RP_ULTIMATE;
		forePressure = RP_ULTIMATE;
		crpLogPressure = HV_ULTIMATE_LOG;
		cuLogPressure = HV_ULTIMATE_LOG;
	}

	/**
	 * @return the CRP vacuum gauge reading in mV
	 */
	public float getVacCrp() {
		return gaugeMv(crpLogPressure);
	}

	/**
	 * @return the coldbox (cooling unit) vacuum gauge reading in mV
	 */
	public float getVacCu() {
		return gaugeMv(cuLogPressure);
	}

	/**
	 * @return the partial load (roughing line) pressure in mbar
	 */
	public float getVacPl() {
		return linePressure;
	}

	/**
	 * @return the turbo pump runs above its speed switch point
	 */
	public boolean getTpOnSpeed() {
		return tpSpeed >= TP_SWITCH_POINT;
	}

	/**
	 * Vacuum gauge characteristic: 400 mV at 1e-3 mbar, 100 mV per decade, limited to 100..999 mV.
	 * The best vacuum (1e-7 mbar) reads 800 mV.
	 */
	private static float gaugeMv(float logPressure) {
		float mV = 400f + 100f * (-3f - logPressure);
		mV = Math.max(100f, Math.min(999f, mV));
		return Math.round(mV * 10f) / 10f;
	}
}
