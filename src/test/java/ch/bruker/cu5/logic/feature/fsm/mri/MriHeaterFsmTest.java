package ch.bruker.cu5.logic.feature.fsm.mri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5State;
import ch.bruker.cu5.config.Cu5PublicDefinitions.MriHeaterCommand;
import ch.bruker.cu5.config.Cu5PublicDefinitions.MriHeaterState;
import ch.bruker.cu5.logic.feature.Cu5FeatureOnSimulators;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.JacPublicDefinitions.SystemType;

import org.junit.Test;

/**
 * The MRI RF window heater of a CU5_MRI unit (system type 10), run by the CU5 control feature on the plant simulators:
 * it regulates the window towards the setpoint and the user's Disable switches it off.
 */
public class MriHeaterFsmTest {

	@Test
	public void heaterRegulatesToTheSetpointAndDisableTurnsItOff() {
		Cu5FeatureOnSimulators unit = new Cu5FeatureOnSimulators(SystemType.CU5_MRI);
		unit.runUntil(Cu5State.POWERED_DOWN); // warm unit: Disable is offered
		((FloatParameter) unit.config.getParameter("CU5_MRI_TECO_SETPOINT")).setValueAndUpdate(298.15f);

		for (int i = 0; i < 15 * 60; i++) {
			unit.tick();
		}
		assertEquals(MriHeaterState.ON.value, unit.enumValue("CU5_MRI_HEATER_STATE"));
		assertEquals(298.15f, unit.floatValue("CU5_MRI_RF_WIN_TEMPERATURE"), 0.3f);
		assertTrue(unit.floatValue("CU5_PWM_MRI_HEATER") > 0f);

		unit.command("CU5_MRI_HEATER_COMMAND", MriHeaterCommand.OFF.value);
		unit.tick();
		unit.tick();

		assertEquals(MriHeaterState.OFF.value, unit.enumValue("CU5_MRI_HEATER_STATE"));
		assertFalse(unit.booleanValue("CU5_MRI_TECO_ENABLED"));
		assertEquals(0f, unit.floatValue("CU5_PWM_MRI_HEATER"), 0f);
	}
}
