/*
 * Steps eight TempSimulator instances and one VtHeaterTempSim with a shared cooling flag. The
 * first-stage group uses -0.05 and 150, and the second-stage group uses -0.06 and 30.
 * loadColdValues and loadWarmValues set the compressor, coldhead and valve parameters and seed
 * every TempSimulator. BsnlSimulator adjusts stage1 through setStage1ColdTempDelta on each of its
 * steps. initialize must run before anything else.
 */
package ch.bruker.cu5.logic.sim;

import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.FloatParameter;

public class TempAndCompressorSimulator {

	/**
	 * Base temperatures for the constructor arguments; each sensor is offset slightly, for example
	 * ccin at CC_T - 0.8 = 15.2.
	 */
	private final float ROOM_T = 300f;
	private final float WC_T = 45f;
	private final float CC_T = 16f;

	private BooleanParameter sw7CompressorOn;
	private BooleanParameter valve6;
	private BooleanParameter valve7;
	private BooleanParameter sw14ColdheadOff;

	private TempSimulator insertTSim;
	private TempSimulator preampTSim;
	
	private TempSimulator ccinTSim;
	private TempSimulator ccoutTSim;

	private TempSimulator stage2TSim;

	private TempSimulator wcinTSim;
	private TempSimulator wcoutTSim;
	private TempSimulator stage1TSim;

	private VtHeaterTempSim mriTSim;

	
	public void initialize(Configuration config) {
		
		sw7CompressorOn = (BooleanParameter) config.getParameter("CU5_SW7_COMPRESSOR_ON");
		sw14ColdheadOff = (BooleanParameter) config.getParameter("CU5_SW14_COLDHEAD_OFF");

		valve6 = (BooleanParameter) config.getParameter("CU5_PWM_V6_HECOMP_SUP_B");
		valve7 = (BooleanParameter) config.getParameter("CU5_PWM_V7_HECOMP_RET_B");
				
		FloatParameter insertPwm = (FloatParameter) config.getParameter("CU5_PWM_INSERT_HEATER");
		FloatParameter preampPwm = (FloatParameter) config.getParameter("CU5_PWM_PREAMP_HEATER");
		FloatParameter stage1Pwm = (FloatParameter) config.getParameter("CU5_PWM_STAGE1_HEATER");
		FloatParameter hxPwm = (FloatParameter) config.getParameter("CU5_PWM_HX_HEATER");
		FloatParameter mriPwm = (FloatParameter) config.getParameter("CU5_PWM_MRI_HEATER");

		// All three of these simulators share the insert heater PWM.
		insertTSim = new TempSimulator(insertPwm, CC_T, ROOM_T);
		ccinTSim = new TempSimulator(insertPwm, CC_T-0.8f, ROOM_T-0.1f);
		ccoutTSim = new TempSimulator(insertPwm, CC_T+0.4f, ROOM_T+0.1f);

		stage2TSim = new TempSimulator(hxPwm, CC_T+0.43f, ROOM_T+0.2f); // HX heater drives stage2

		// The preamp heater drives preamp, wcin and wcout, with cold values 45, 37 and 47.
		preampTSim = new TempSimulator(preampPwm, WC_T, ROOM_T);
		wcinTSim = new TempSimulator(preampPwm, WC_T-8f, ROOM_T-0.1f);
		wcoutTSim = new TempSimulator(preampPwm, WC_T+2f, ROOM_T+0.1f);

		stage1TSim = new TempSimulator(stage1Pwm, 13f, ROOM_T-0.2f);
		
		mriTSim = new VtHeaterTempSim(mriPwm, 273.15f);
	}

	/** Temperature and compressor simulation step */
	public void simLoop() {
		// Unlike the BSNL flag, this one ignores valve4.
		boolean coolingOn = sw7CompressorOn.getValue() 
							&& !sw14ColdheadOff.getValue()
							&& valve6.getValue() 
							&& valve7.getValue();
		
		// cool the first stage
		final float COOLING_STAGE1 = -0.05f;
		
		preampTSim.simLoop(COOLING_STAGE1, coolingOn, 150f);
		wcinTSim.simLoop(COOLING_STAGE1, coolingOn, 150f);
		wcoutTSim.simLoop(COOLING_STAGE1, coolingOn, 150f);
		stage1TSim.simLoop(COOLING_STAGE1, coolingOn, 150f);
		
		// cool the second stage
		final float COOLING_STAGE2 = -0.06f; 
		insertTSim.simLoop(COOLING_STAGE2, coolingOn, 30f);
		ccinTSim.simLoop(COOLING_STAGE2, coolingOn, 30f);
		ccoutTSim.simLoop(COOLING_STAGE2, coolingOn, 30f);
		stage2TSim.simLoop(COOLING_STAGE2, coolingOn, 30f);
		
		// The MRI simulator is stepped with fixed arguments, independent of coolingOn.
		mriTSim.simLoop(false, 60f, true);
	}

	/**
	 * Sets the parameters so the next simLoop sees coolingOn true. The loaded values differ from
	 * the constructor cold values, for example wcin 67 against 37.
	 */
	public void loadColdValues() {
		sw7CompressorOn.setValue(true);
		valve6.setValue(true);
		valve7.setValue(true);
		sw14ColdheadOff.setValue(false);
		
		preampTSim.loadColdValues(77f);
		wcinTSim.loadColdValues(67f);
		wcoutTSim.loadColdValues(77f);
		stage1TSim.loadColdValues(13.6f);
			
		insertTSim.loadColdValues(13.6f);
		ccinTSim.loadColdValues(16.3f);
		ccoutTSim.loadColdValues(17.4f);
		stage2TSim.loadColdValues(17.1f);
	}

	/**
	 * Makes coolingOn false and loads the same warm values that the constructors used.
	 */
	public void loadWarmValues() {
		sw7CompressorOn.setValue(false);
		valve6.setValue(false);
		valve7.setValue(false);
		sw14ColdheadOff.setValue(false);
		
		preampTSim.loadWarmValues(ROOM_T);
		wcinTSim.loadWarmValues(ROOM_T - 0.1f);
		wcoutTSim.loadWarmValues(ROOM_T + 0.1f);
		stage1TSim.loadWarmValues(ROOM_T - 0.2f);
			
		insertTSim.loadWarmValues(ROOM_T);
		ccinTSim.loadWarmValues(ROOM_T - 0.1f);
		ccoutTSim.loadWarmValues(ROOM_T + 0.1f);
		stage2TSim.loadWarmValues(ROOM_T - 0.2f);
	}

	public float getInsertT() {
		return insertTSim.getValue();
	}

	public float getPreampT() {
		return preampTSim.getValue();
	}

	public float getWcinT() {
		return wcinTSim.getValue();
	}

	public float getWcoutT() {
		return wcoutTSim.getValue();
	}

	public float getCcinT() {
		return ccinTSim.getValue();
	}

	public float getCcoutT() {
		return ccoutTSim.getValue();
	}

	public float getStage1T() {
		return stage1TSim.getValue();
	}

	public float getStage2T() {
		return stage2TSim.getValue();
	}

	/**
	 * Reads the switch parameter, not a simulated state.
	 */
	public boolean getCompressorOn() {
		return sw7CompressorOn.getValue();
	}
	
	/**
	 * @return the magnet temperature
	 */
	public float getMriTemp() {
		return mriTSim.getMainValue();
	}

	/**
	 * @return the magnet's safety temperature
	 */
	public float getMriSafetyTemp() {
		return mriTSim.getSafetyValue();
	}

	/**
	 * BsnlSimulator calls this with 0 or -5 on every step.
	 */
	public void setStage1ColdTempDelta(float delta) {
		stage1TSim.setColdTempDelta(delta);
	}

}
