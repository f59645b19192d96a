package ch.bruker.cu5.logic.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.bruker.cu5.config.Cu5Definitions.BsnlState;
import ch.bruker.cu5.config.Cu5Definitions.VacuumCommand;
import ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState;
import ch.bruker.cu5.config.Cu5Definitions.VacuumState;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5Command;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5State;
import ch.bruker.cu5.config.CuPublicCommon.BsnlCommand;
import ch.bruker.cu5.config.CuPublicCommon.BsnlEnabledState;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.JacPublicDefinitions.SystemType;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs the CU5 control feature one second per tick, fed by the plant simulators of ch.bruker.cu5.logic.sim
 * (the way SimulateBfbDeviceThread feeds the board values) on a warm unit with all cables plugged in:
 * the main FSM, the safety checks and the BSNL (LN2 liquefier) FSM.
 */
public class Cu5ControlFeatureTest {

	private Cu5FeatureOnSimulators unit;

	@Before
	public void setUp() {
		unit = new Cu5FeatureOnSimulators(SystemType.CU5);
	}

	@Test
	public void cooldownCommandLeavesWarmForCooldown() {
		unit.runUntil(Cu5State.POWERED_DOWN);

		unit.command("CU5_FSM_COMMAND", Cu5Command.COOLDOWN.value);
		unit.tick(); // the command is read
		unit.tick(); // the state changes

		assertEquals(Cu5State.PREPARE_COOLDOWN.value, unit.fsmState());
	}

	@Test
	public void coldDismountIsRefusedWhileWarm() {
		((BooleanParameter) unit.config.getParameter("CU5_HAS_COLD_DISMOUNT")).setValueAndUpdate(true); // offers COLD DISMOUNT
		unit.runUntil(Cu5State.POWERED_DOWN);

		unit.command("CU5_FSM_COMMAND", Cu5Command.UNPLUG.value);
		unit.tick();
		unit.tick();

		assertEquals(Cu5State.POWERED_DOWN.value, unit.fsmState());
		assertFalse(unit.booleanValue("CU5_COLD_DISMOUNT"));
	}

	@Test
	public void overheatedSampleSwitchesTheVtHeaterOffWithItsError() {
		unit.tick();
		assertTrue(unit.booleanValue("CU5_SW10_BVT_ENABLE"));

		unit.setFloat("CU5_SAMPLE_TEMPERATURE", 400f); // above the 368.15 K limit
		unit.tick();

		assertFalse(unit.booleanValue("CU5_SW10_BVT_ENABLE"));
		assertTrue(unit.error(), unit.error().startsWith(Cu5Err.Safety_E_SAMPLE_TEMPERATURE_Boundary.errorCode));
	}

	@Test
	public void bsnlEnableOnAColdUnitBringsTheLiquefierOn() {
		defineBsnlSystem();
		unit.setFloat("CU5_RID_BSNL", 0f); // ID resistor of a BSNL
		unit.hal.cmuIoBoardAdded(null); // BSNL IO board
		((EnumParameter) unit.config.getParameter("CU5_BSNL_ENABLED")).setValue(BsnlEnabledState.DISABLED.value); // stored: disabled by the user
		unit.runUntil(Cu5State.POWERED_DOWN);
		unit.makeCold();
		unit.runUntil(Cu5State.COLD);
		assertEquals(BsnlState.OFF.value, unit.enumValue("CU5_BSNL_FSM_STATE"));

		unit.command("CU5_BSNL_COMMAND", BsnlCommand.ENABLE.value);
		for (int i = 0; i < 120 && unit.enumValue("CU5_BSNL_FSM_STATE") != BsnlState.ON.value; i++) {
			unit.tick();
		}

		assertEquals(BsnlState.ON.value, unit.enumValue("CU5_BSNL_FSM_STATE"));
		assertEquals(BsnlEnabledState.ENABLED.value, unit.enumValue("CU5_BSNL_ENABLED"));
	}

	@Test
	public void bsnlIdResistorSayingNoBsnlGivesE2000() {
		defineBsnlSystem(); // the ID resistor still says "no BSNL"

		for (int i = 0; i < 10; i++) {
			unit.tick();
		}

		assertTrue(unit.error(), unit.error().startsWith(Cu5Err.MainFsm_Startup_LiqDetTrouble.errorCode));
		assertEquals(Cu5State.STARTUP.value, unit.fsmState()); // operation halted
	}

	/**
	 * Pumps started (full load, and cold bakeout full load) from manual operation on a running cold unit whose roughing
	 * line stays at 50 mbar: after three minutes the vacuum FSM goes to its ERROR state.
	 */
	@Test
	public void roughingVacuumNotReachedWhileStartingPumpsEndsInVacuumError() {
		for (VacuumCommand start : new VacuumCommand[] { VacuumCommand.FULLLOAD, VacuumCommand.CB_FULLLOAD }) {
			unit = new Cu5FeatureOnSimulators(SystemType.CU5);
			unit.runUntil(Cu5State.POWERED_DOWN);
			unit.makeCold();
			unit.runUntil(Cu5State.COLD);
			unit.command("CU5_VACUUM_COMMAND", VacuumCommand.MANUAL.value);
			unit.tick();
			unit.holdFloat("CU5_PARTIAL_LOAD_VACUUM", 50f); // leaking roughing line

			unit.command("CU5_VACUUM_COMMAND", start.value);
			for (int i = 0; i < 240 && unit.enumValue("CU5_VACUUM_FSM_STATE") != VacuumState.ERROR.value; i++) {
				unit.tick();
			}

			assertEquals(start.name(), VacuumState.ERROR.value, unit.enumValue("CU5_VACUUM_FSM_STATE"));
		}
	}

	/** Vacuum commanded OFF on a running cold unit: the roughing pump stays on while the turbopump winds down. */
	@Test
	public void vacuumOffKeepsTheRoughingPumpOnWhileTheTurbopumpStops() {
		unit.runUntil(Cu5State.POWERED_DOWN);
		unit.makeCold();
		unit.runUntil(Cu5State.COLD);

		unit.command("CU5_VACUUM_COMMAND", VacuumCommand.OFF.value);
		for (int i = 0; i < 120
				&& unit.enumValue("CU5_VACUUM_FSM_DETAILED_STATE") != VacuumDetailedState.STOP_PUMPS__RP_ON_STOP_TP.value; i++) {
			unit.tick();
		}

		assertEquals(VacuumDetailedState.STOP_PUMPS__RP_ON_STOP_TP.value, unit.enumValue("CU5_VACUUM_FSM_DETAILED_STATE"));
		assertTrue("roughing pump CU5_SW2_RP_ON", unit.booleanValue("CU5_SW2_RP_ON"));
	}

	/** CU5_DEFINE_BSNL_SYSTEM as the program loads it from the flash at start (writing it would restart the program). */
	private void defineBsnlSystem() {
		((BooleanParameter) unit.config.getParameter("CU5_DEFINE_BSNL_SYSTEM")).setValue(true);
	}
}
