package ch.bruker.cu5.hal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoInputStatePropertyId;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoMessageParser;
import ch.bruker.cu5.config.Cu5PublicDefinitions.SensorCurve;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.JacPublicDefinitions.ConfigurationError;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Before;
import org.junit.Test;

public class HardwareAbstractionTest {

	private Configuration config;
	private HardwareAbstraction hal;

	@Before
	public void setUp() {
		config = new Configuration();
		hal = new HardwareAbstraction(config);
	}

	private float value(String name) {
		return ((FloatParameter) config.getParameter(name)).getValue();
	}

	@Test
	public void cu5IoInputStateGivesTemperaturesThroughCurvesAndPressuresInTheirUnits() {
		// input state telegram as the CU5 IO board sends it: 32 floats in V, Pa, ... then 3 flag bytes
		ByteBuffer telegram = ByteBuffer.allocate(32 * 4 + 3).order(ByteOrder.LITTLE_ENDIAN);
		telegram.putFloat(Cu5IoInputStatePropertyId.CU5IO_INSERT_TEMPERATURE.ordinal() * 4, 0.99565f); // DT 470: 90 K
		telegram.putFloat(Cu5IoInputStatePropertyId.CU5IO_STAGE1_TEMPERATURE.ordinal() * 4, 1.0014f); // Si 410: 90 K
		telegram.putFloat(Cu5IoInputStatePropertyId.CU5IO_CRP_VACUUM.ordinal() * 4, 0.5f);
		telegram.putFloat(Cu5IoInputStatePropertyId.CU5IO_HESUP_PRESSURE.ordinal() * 4, 1.6e6f);
		telegram.putFloat(Cu5IoInputStatePropertyId.CU5IO_VT_GAS_PRESSURE.ordinal() * 4, 2e5f);
		((FloatParameter) config.getParameter("CU5_VT_PRESSURE_OFFSET")).setValue(0.5f);

		hal.cu5IoInputStateReceived(new Cu5IoMessageParser().parseInputState(telegram.array()));

		assertEquals(90f, value("CU5_INSERT_TEMPERATURE"), 0.01f);
		assertEquals(90f, value("CU5_STAGE1_TEMPERATURE"), 0.01f);
		assertEquals(0.99565f, value("CU5_INSERT_VOLTAGE"), 0.0001f);
		assertEquals(500f, value("CU5_CRP_VACUUM"), 0.1f);
		assertEquals(16f, value("CU5_HESUP_PRESSURE"), 0.001f);
		assertEquals(1.5f, value("CU5_VT_GAS_PRESSURE"), 0.001f);
	}

	@Test
	public void v5PulseCountsDownOverCyclesAndValveReturnsToRest() throws InterruptedException {
		Cu5IoPwmV5ValveBooleanParameter v5 = (Cu5IoPwmV5ValveBooleanParameter) config.getParameter("CU5_T_V5_HE_SUP_B");

		v5.setPulseLength(0.4f);
		Thread.sleep(150);
		hal.updateValvePwms();
		assertTrue(v5.isOpen());
		assertTrue(value("CU5_T_V5_HE_SUP") > 0f && value("CU5_T_V5_HE_SUP") < 0.3f);

		Thread.sleep(300);
		hal.updateValvePwms();
		assertFalse(v5.isOpen());
		assertEquals(0f, value("CU5_T_V5_HE_SUP"), 0f);
	}

	@Test
	public void insertCurveFromPicsConvertsThroughTheProbesCurve() {
		ByteBuffer telegram = ByteBuffer.allocate(32 * 4 + 3).order(ByteOrder.LITTLE_ENDIAN);
		telegram.putFloat(Cu5IoInputStatePropertyId.CU5IO_INSERT_TEMPERATURE.ordinal() * 4, 1.0014f); // Si 410: 90 K, DT 470: 87 K
		EnumParameter insertCurve = (EnumParameter) config.getParameter("CU5_INSERT_T_CURVE");
		try {
			// the spectrometer pushes the probe's curve, as the other PICS data, without a login
			assertEquals(ConfigurationError.JAC_DEF_OK, config.updateIntParameter("PICS_INSERT_TEMP_CURVE", SensorCurve.SI_410.value, 0));
			assertTrue(insertCurve.setValue(SensorCurve.FROM_PICS.value));
			hal.cu5IoInputStateReceived(new Cu5IoMessageParser().parseInputState(telegram.array()));
			assertEquals(90f, value("CU5_INSERT_TEMPERATURE"), 0.01f);

			insertCurve.setValue(SensorCurve.DT_470.value);
			hal.cu5IoInputStateReceived(new Cu5IoMessageParser().parseInputState(telegram.array()));
			assertEquals(87.07f, value("CU5_INSERT_TEMPERATURE"), 0.01f);
		} finally {
			insertCurve.setValue(SensorCurve.DT_470.value);
		}
	}
}
