/*
 * Simulates the BSNL temperature and pressure on each step, using two TempSimulator instances
 * whose heater inputs are configuration parameters. Each simLoop derives a cooling flag from the
 * compressor, coldhead and valve parameters. That flag sets the shared
 * TempAndCompressorSimulator's stage-1 cold delta, steps the temperature, and steps a pressure
 * whose cold target can be re-seeded. initialize must run before any other method, because every
 * parameter and simulator field stays null until then.
 */
package ch.bruker.cu5.logic.sim;

import ch.bruker.cu5.config.CuPublicCommon;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.FloatParameter;

public class BsnlSimulator {

	/**
	 * Shared with the caller; simLoop writes its stage-1 cold temperature delta on every step.
	 */
	TempAndCompressorSimulator tempSim;

	private BooleanParameter sw7CompressorOn;
	private BooleanParameter valve4;
	private BooleanParameter valve6;
	private BooleanParameter valve7;
	private BooleanParameter sw14ColdheadOff;

	private FloatParameter bsnlT;

	private FloatParameter wcOutT;
	private BooleanParameter bsnlSystem;
	private EnumParameter bsnlEnabled;

	private TempSimulator bsnlTSim;
	private TempSimulator bsnlPSim;

	FloatParameter bsnlWarmupPwm;
	BooleanParameter bsnlHQTeCoEnabled;

	/**
	 * Current cold target of bsnlPSim; lastColdPressure holds the value from the previous step so
	 * bsnlPSim is reloaded only when the target changes.
	 */
	private float coldPressure = -2.0f;
	private float lastColdPressure = -2.0f;

	public BsnlSimulator(TempAndCompressorSimulator s) {
		tempSim = s;
	}
	
	public void initialize(Configuration config) {
		bsnlSystem = (BooleanParameter) config.getParameter("CU5_BSNL_SYSTEM");
		bsnlEnabled = (EnumParameter) config.getParameter("CU5_BSNL_ENABLED");
		bsnlHQTeCoEnabled = (BooleanParameter) config.getParameter("CU5_BSNL_HQ_TECO_ENABLED");

		sw7CompressorOn = (BooleanParameter) config.getParameter("CU5_SW7_COMPRESSOR_ON");
		sw14ColdheadOff = (BooleanParameter) config.getParameter("CU5_SW14_COLDHEAD_OFF");

		valve6 = (BooleanParameter) config.getParameter("CU5_PWM_V6_HECOMP_SUP_B");
		valve7 = (BooleanParameter) config.getParameter("CU5_PWM_V7_HECOMP_RET_B");
		valve4 = (BooleanParameter) config.getParameter("CU5_PWM_V4_WC_BYPASS_B");

		bsnlT = (FloatParameter) config.getParameter("CU5_BSNL_TEMPERATURE");
		wcOutT = (FloatParameter) config.getParameter("CU5_WCOUT_TEMPERATURE");
		bsnlWarmupPwm = (FloatParameter) config.getParameter("BSNL_IO_CONTROLLER1_HEATER1_PWM");

		FloatParameter bsnlPwm = (FloatParameter) config.getParameter("CU5_PWM_BSNL_HEATER");

		// The temperature simulator is driven by the warm-up PWM parameter, not by the
		// CU5_PWM_BSNL_HEATER parameter fetched just above.
		bsnlTSim = new TempSimulator(bsnlWarmupPwm, /*WCOUT_T*/77f, /*ROOM_T*/300.1f);
		// Built with coldPressure's initial value of -2.
		bsnlPSim = new TempSimulator(bsnlPwm, coldPressure, /*WC_P*/20.0f);
	}

	/** Simulation step for the BSNL heater and the corresponding pressure **/
	public void simLoop() {
		// Cooling needs the compressor on, the coldhead not switched off, valve6 and valve7 true
		// and valve4 false.
		boolean coolingOn = sw7CompressorOn.getValue() 
					&& !sw14ColdheadOff.getValue() 
					&& valve6.getValue() 
					&& valve7.getValue()
					&& !valve4.getValue();

		// cool or warm the first stage
		if ( coolingOn ) {
			tempSim.setStage1ColdTempDelta(0f);
		} else {
			tempSim.setStage1ColdTempDelta(-5f);
		}

		boolean bsnlAlreadyCold = true;
		
		float coolingStage2 = -0.06f;
		// With bsnlAlreadyCold set, the stage-2 step is -0.3 while cooling and -0.01 otherwise.
		if ( bsnlAlreadyCold ) {
			if ( coolingOn ) {
				coolingStage2 = -0.3f;
			} else {
				coolingStage2 = -0.01f;
			}
		}
		
		bsnlTSim.simLoop(coolingStage2, coolingOn, 150.0f);
		
		// Tests the bsnlT configuration parameter, not bsnlTSim's own value.
		boolean pressureDecreases = coolingOn && bsnlT.getValue() < 79.0f;
		
		float coolingPressure = -0.06f;
		float pressurePer100Percent = 100.0f;
		
		if ( bsnlAlreadyCold ) {
			if ( coolingOn ) {
				coolingPressure = -2.0f;
				coldPressure = -150.0f;
				bsnlPSim.setColdTemp(coldPressure );
				
				float endPowerAtTarget = 20.0f; // p/100% at target temperature
				// Example: (7 - (-150)) / 20 * 56 = 7.85 * 56 = 439.6.
				pressurePer100Percent = (/*BSNL_P*/7.0f - coldPressure)/endPowerAtTarget * 56.0f;
			} else {
				coolingPressure = -10.0f;
			}
		} else {
			coldPressure = -2.0f; 
			bsnlPSim.setColdTemp(coldPressure);
		}
		
		if ( lastColdPressure != coldPressure) {
			lastColdPressure = coldPressure;
			// Reloads with the current pressure, so a change of cold target does not make the
			// value jump.
			bsnlPSim.loadColdValues(bsnlPSim.getValue());
		}
		
		bsnlPSim.simLoop(coolingPressure, pressureDecreases, pressurePer100Percent);

		// Holds the simulated pressure at 25 or below by reloading it at that value.
		if ( bsnlPSim.getValue() > 25.0f )
			bsnlPSim.loadColdValues(0.0f + 25.0f);
		
	}

	/**
	 * Every branch sets valve4 true. The temperature is loaded cold at 77 only when the system
	 * flag is set and the enabled state is ENABLED. It is loaded warm at 290 when the system flag
	 * is set but the state is anything else, and left alone when there is no system.
	 */
	public void loadColdValues() {
		bsnlHQTeCoEnabled.setValue(false);
		
		if ( bsnlSystem.getValue() ) {
			if (bsnlEnabled.getValue() == CuPublicCommon.BsnlEnabledState.ENABLED.value)  {
				bsnlTSim.loadColdValues(/*WCOUT*/77f);
				valve4.setValue(true);

			} else {
				bsnlTSim.loadWarmValues(/*ROOM - 10*/290f);
				valve4.setValue(true);
			}
		} else {
			valve4.setValue(true);
		}
	}

	public void loadWarmValues() {
		bsnlHQTeCoEnabled.setValue(true);

		valve4.setValue(false);
		
		bsnlTSim.loadWarmValues(/*ROOM - 10*/290f);
	}

	public float getBsnlT() {
		return bsnlTSim.getValue();
	}
	
	public float getBsnlP() {
		return bsnlPSim.getValue();
	}

	/**
	 * While valve4 is false, returns the simulated BSNL temperature; otherwise returns the wcOutT
	 * parameter.
	 */
	public float getLcOutT() {
		if ( !valve4.getValue() )
			return bsnlTSim.getValue();
		
		return wcOutT.getValue();
		
	}

	
	
}
