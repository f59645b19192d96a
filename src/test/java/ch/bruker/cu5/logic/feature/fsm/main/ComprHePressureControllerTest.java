package ch.bruker.cu5.logic.feature.fsm.main;

import static org.junit.Assert.assertTrue;

import ch.bruker.cu5.hal.Cu5IoPulseValveParameterIfc;
import ch.bruker.jac.config.Parameter.ParameterAccessLevel;
import ch.bruker.jac.config.Parameter.ParameterStorageClass;
import ch.bruker.jac.config.SimpleFloatParameter;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * ComprHePressureController.cooldownAdjustLoop2 as StateCooldown runs it once a second to dump compressor He through V8
 * down to the fill target (settle time 20 s, factor 0.2, tolerance 0.1 bar), summing the valve open time it returns.
 */
public class ComprHePressureControllerTest {

	/** A supply pressure that does not react to the pulses gets no endless pulse: the summed open time stays below StateCooldown's 60 s limit. */
	@Test
	public void pressureNotReactingToPulsesGetsNoEndlessPulse() {
		FloatHistory supplyPressure = new FloatHistory(new SimpleFloatParameter(12f, -10f, 30f, 0.1f,
				ParameterStorageClass.VOLATILE, "6.3", ParameterAccessLevel.PAR_READ_ONLY), 30);
		SimpleFloatParameter fillTarget = new SimpleFloatParameter(8f, -10f, 30f, 0.1f, ParameterStorageClass.VOLATILE, "6.3",
				ParameterAccessLevel.PAR_READ_ONLY);
		final List<Float> pulses = new ArrayList<Float>();
		Cu5IoPulseValveParameterIfc v8 = new Cu5IoPulseValveParameterIfc() {
			@Override
			public void setPulseLength(float pulseTimeSec) {
				pulses.add(pulseTimeSec);
			}

			@Override
			public boolean isOpen() {
				return false;
			}
		};
		ComprHePressureController controller = new ComprHePressureController(20);
		controller.init();

		float cumulatedValveOpenTime = 0f;
		for (int second = 0; second < 60; second++) {
			FloatHistory.updateAllHistories();
			cumulatedValveOpenTime += controller.cooldownAdjustLoop2(fillTarget, supplyPressure, v8, 0.2f, 0.1f);
		}

		assertTrue("pulses " + pulses, cumulatedValveOpenTime < 60f);
	}
}
