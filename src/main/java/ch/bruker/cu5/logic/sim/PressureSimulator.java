/*
 * Simulates helium supply and return pressures from valve pulses. Pulse lengths pass through
 * fixed-length delay lines: V5 pulses raise a target and V8 pulses lower it. heMean follows the
 * target through a filter with a small leak, and heSup and heRet spread around heMean while the
 * compressor runs. comprHeMean carries the compressor's share, mixed in when v6 or v7 first
 * becomes true. initialize must run first.
 */
package ch.bruker.cu5.logic.sim;

import ch.bruker.cu5.hal.Cu5IoPwmV5ValveBooleanParameter;
import ch.bruker.cu5.hal.Cu5IoPwmV8ValveBooleanParameter;
import ch.bruker.cu5.hal.Cu5IoPwmValveBooleanParameter;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.util.BUtil;

import java.util.Vector;

public class PressureSimulator {

	private Cu5IoPwmV5ValveBooleanParameter v5;
	private Cu5IoPwmV8ValveBooleanParameter v8;

	private BooleanParameter sw7CompressorOn;

	private Cu5IoPwmValveBooleanParameter v6;
	private Cu5IoPwmValveBooleanParameter v7;

	private FloatParameter insertTemp;
	
	private float heSup = 0f;
	private float heRet = 0f;

	private float heMean = 0f;
	private float comprHeMean = 14f;
	private float target = 0f;
	/**
	 * Wall-clock time of the last applied pulse; after 60 s without one, heMean only leaks.
	 */
	private long lastChange = 0;
	private boolean lastComprConn = false;

	private static final int V8_DELAY = 5;
	/**
	 * Each step appends one pulse length and removes the head only once the size exceeds the
	 * delay. A V8 pulse therefore acts 5 steps later and a V5 pulse 4 steps later.
	 */
	private Vector<Float> v8openSecDelayLine = new Vector<Float>();
	
	private static final int V5_DELAY = 4;
	private Vector<Float> v5openSecDelayLine = new Vector<Float>();

	private FloatParameter targetParam;
	private FloatParameter targetActParam;

	
	public void initialize(Configuration config) {
		v5 = (Cu5IoPwmV5ValveBooleanParameter) config.getParameter("CU5_T_V5_HE_SUP_B");
		v8 = (Cu5IoPwmV8ValveBooleanParameter) config.getParameter("CU5_T_V8_HE_DUMP_B");

		sw7CompressorOn = (BooleanParameter) config.getParameter("CU5_SW7_COMPRESSOR_ON");
				
		targetParam  = (FloatParameter) config.getParameter("CU5_COMPR_FILL_TARGET");
		targetActParam  = (FloatParameter) config.getParameter("CU5_COMPR_FILL_TARGET_ACT");
		
		v6 = (Cu5IoPwmValveBooleanParameter) config.getParameter("CU5_PWM_V6_HECOMP_SUP_B");
		v7 = (Cu5IoPwmValveBooleanParameter) config.getParameter("CU5_PWM_V7_HECOMP_RET_B");
		
		insertTemp = (FloatParameter) config.getParameter("CU5_INSERT_TEMPERATURE");
	}

	
	/** heSup, heRet simulation step */
	public void simLoop() {
		
		final float MAX_PRESS = 25f; 
		
		final float V5_FACTOR = 1f; 
		final float V8_FACTOR = -1f; 
		final float COMPR_CONN_FACTOR = 0.05f;
		final float FILTER_FACTOR = 0.3f; 

		final float LEAK = -1.1574074e-06f; // Leak in PSI/simSecond
		
		boolean comprConn = v6.getValue() || v7.getValue();
		
		// compressor has just been connected
		if ( ! lastComprConn && comprConn ) { 
			// Helium transfer into compressor
			comprHeMean += COMPR_CONN_FACTOR*(heMean-comprHeMean);
			comprHeMean = Math.max(comprHeMean, 0);
			target = comprHeMean;
			
			// Scale down pending V5, V8 openings
			for(int i = 0; i<v5openSecDelayLine.size(); i++) {
				v5openSecDelayLine.set(i, v5openSecDelayLine.elementAt(i)*COMPR_CONN_FACTOR);
			}
			for(int i = 0; i<v8openSecDelayLine.size(); i++) {
				v8openSecDelayLine.set(i, v8openSecDelayLine.elementAt(i)*COMPR_CONN_FACTOR);
			}
		}
		
		// V5 FILL
		v5openSecDelayLine.add(Math.min(v5.getPulseLength(), 1f));
		float v5openSec = 0f;
		if (v5openSecDelayLine.size() > V5_DELAY) {
			v5openSec = v5openSecDelayLine.remove(0);
		}
		if ( v5openSec > 0 ) {
			// While connected, a 1 s pulse adds 0.05 instead of 1.
			if ( comprConn ) {
				target += COMPR_CONN_FACTOR * v5openSec;
			} else {
				target += V5_FACTOR * v5openSec;
			}
			lastChange = System.currentTimeMillis();
		}
		// The fill is capped at MAX_PRESS here, and the dump is floored at 0 below.
		target = Math.min(MAX_PRESS, target);

		// V8 DUMP
		v8openSecDelayLine.add(Math.min(v8.getPulseLength(), 1f));
		float v8openSec = 0f;
		if (v8openSecDelayLine.size() > V8_DELAY) {
			v8openSec = v8openSecDelayLine.remove(0);
		}
		if ( v8openSec > 0 ) {
			if ( comprConn ) {
				target += -COMPR_CONN_FACTOR * v8openSec;
			} else {
				target += V8_FACTOR * v8openSec;
			}
			lastChange = System.currentTimeMillis();
		}
		target = Math.max(0, target);

		
		// Move heMean
		if ( System.currentTimeMillis() - lastChange > 60000 ) {
			heMean +=  LEAK; // leak
			heMean = Math.max(heMean, 0f);
			target = heMean;
		} else {
			// move heMean towards the target
			heMean = heMean + FILTER_FACTOR * (target-heMean) + LEAK;
		}

		float pressDiffComprOn = 6f;
		
		// adapt according to insertT
		if (BUtil.isReal(insertTemp.getValue()) && (insertTemp.getValue() < 25f)) {
			pressDiffComprOn -= (25f-insertTemp.getValue())/10f;
		}
		
		heMean = Math.max(heMean, 0f);
		
		if ( sw7CompressorOn.getValue() ) {
			// For example, heMean 4 with spread 5 gives heSup 9 and heRet max(-1, 0) = 0.
			heSup = Math.max(heMean + pressDiffComprOn, 0f);
			heRet = Math.max(heMean - pressDiffComprOn, 0f);			
		} else {
			heSup = heMean;
			heRet = heMean;			
		}

		if ( comprConn ) {
			comprHeMean = heMean;
		}
		
		// Kept so the next step can detect the unconnected-to-connected edge.
		lastComprConn = comprConn;
		
	}

	/**
	 * Closes V5, sets V8 true and drops pending pulses. It then seeds heMean, comprHeMean and
	 * target from the fill target and publishes that value as the actual target.
	 */
	public void loadColdValues() {
		v5.setValue(false);
		v5openSecDelayLine.removeAllElements();
		v8.setValue(true);
		v8openSecDelayLine.removeAllElements();

		heMean = targetParam.getValue();
		comprHeMean = heMean;
		target = heMean;
		targetActParam.setValue(heMean);
	}
	
	public void loadWarmValues() {
		v5.setValue(false);
		v5openSecDelayLine.removeAllElements();
		v8.setValue(true);
		v8openSecDelayLine.removeAllElements();
		
		heMean = targetParam.getValue();
		// Unlike the cold load, comprHeMean returns to its initial 14.
		comprHeMean = 14f;
		target = heMean;
		targetActParam.setValue(heMean);

	}

	public float getHeSup() {
		return heSup;
	}
	
	public float getHeRet() {
		return heRet;
	}

	
}
