/*
 * Mirrors the state, setpoint, control sensor and PID gains of three controllers (preamp, insert
 * and BSNL) into volatile, protected parameters, and passes edits of those parameters back to the
 * controllers. The constructor registers every mirror parameter with the Configuration, and loop()
 * must then be called over and over. Each pass handles the three controllers in turn with the same
 * scheme. It derives a state from the enabled flag and the process. After a change on the
 * controller side it opens a 7000 ms window in which the mirrors only follow the controller.
 * Outside that window, a mirror that moved since the previous pass counts as user input and is
 * written to the module, controller or sensor substitution parameter. The last* fields keep what
 * the previous pass left, so the next pass can tell the two sources apart.
 */
package ch.bruker.cu5.logic.feature;

import static ch.bruker.jac.config.Parameter.IsDefaultSelected.NO;
import static ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED;
import static ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED;
import static ch.bruker.jac.config.Parameter.ParameterLogType.NOT_LOGGED;
import static ch.bruker.jac.config.Parameter.ParameterLogType.PERIODICALLY_LOGGED;
import static ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE;

import ch.bruker.cu5.config.Cu5Definitions.ControllerProcess;
import ch.bruker.cu5.config.Cu5Definitions.ControllerSensor;
import ch.bruker.cu5.config.Cu5Definitions.Cu5ControllerState;
import ch.bruker.cu5.config.Cu5GuiGroupDefinitions.CoBsnl;
import ch.bruker.cu5.config.Cu5GuiGroupDefinitions.TeCoInsert;
import ch.bruker.cu5.config.Cu5GuiGroupDefinitions.TeCoPreamp;
import ch.bruker.cu5.logic.feature.controllers.PIDSet;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter.EnumParameterRange;
import ch.bruker.jac.config.FloatParameter.FloatParameterRange;
import ch.bruker.jac.config.FloatParameter.FloatParameterResolution;
import ch.bruker.jac.config.SimpleEnumParameter;
import ch.bruker.jac.config.SimpleFloatParameter;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;
import ch.bruker.jac.logic.parameterHistory.Int32History;

import java.util.TreeMap;

/**
 * Reads live values from cu5Modules, cu5Controllers and the SensorSubstitution held by cu5Modules,
 * and keeps one group of mirror and bookkeeping fields per controller.
 */
public class ActControllerParameters {
	/**
	 * Milliseconds, because it is added to System.currentTimeMillis(). Example: a change seen at
	 * t=1000 blocks user input until t=8000, so every pass with currentTimeMillis() below 8000
	 * only mirrors the controller.
	 */
	public final long BLOCK_USER_INPUT_TIME = 7000;
	private final Cu5Controllers cu5Controllers;
	private final Cu5Modules cu5Modules;
	private final SensorSubstitution sensorSubstitution;

	/**
	 * The PIDSet the preamp module returned at the end of the previous pass. It is compared by
	 * identity, so a different PIDSet object opens the window even if its gains are equal. It
	 * starts null, so a non-null set on the first pass opens the window at once.
	 */
	PIDSet lastPreampPIDSet;
	/**
	 * Absolute time in ms until which the preamp mirrors only follow the controller; the initial 0
	 * means no window is open at start.
	 */
	long blockPreampUserInputUntil = 0;
	/**
	 * Preamp state mirror (OFF, COOL_OPERATION or WARM_OPERATION); writing it outside the window
	 * switches the controller.
	 */
	SimpleEnumParameter actPreampState;
	/**
	 * State computed on the previous pass; outside the window, an actPreampState that differs from
	 * it is taken as user input.
	 */
	int lastPreampState = Cu5ControllerState.OFF.value;

	/**
	 * Kept as a history so loop can compare the current value with getValue(-1) and detect an edit
	 * made between passes.
	 */
	FloatHistory actPreampSetpoint;
	/**
	 * Sensor id mirror, also a history for the same edit detection.
	 */
	Int32History actPreampSensor;
	/**
	 * Gain mirror, set to NaN in all three gains while the controller is off.
	 */
	PIDSet actPreampPidSet;

	/**
	 * Insert fields play the same roles as the preamp fields above.
	 */
	PIDSet lastInsertPIDSet;
	long blockInsertUserInputUntil = 0;
	SimpleEnumParameter actInsertState;
	int lastInsertState = Cu5ControllerState.OFF.value;

	FloatHistory actInsertSetpoint;
	Int32History actInsertSensor;
	PIDSet actInsertPidSet;

	/**
	 * BSNL fields follow the same pattern, plus a second writable mirror and its last value.
	 */
	PIDSet lastBsnlPIDSet;
	long blockBsnlUserInputUntil = 0;
	SimpleEnumParameter actBsnlState;
	/**
	 * Second BSNL mirror whose range holds only OFF and WARM_OPERATION; outside the window, a
	 * write to it switches the controller just like a write to actBsnlState.
	 */
	SimpleEnumParameter actBsnlCommand;
	int lastBsnlState = Cu5ControllerState.OFF.value;
	/**
	 * Command value read at the end of the previous pass; a different actBsnlCommand outside the
	 * window counts as user input.
	 */
	int lastBsnlCommand = Cu5ControllerState.OFF.value;

	FloatHistory actBsnlSetpoint;
	Int32History actBsnlSensor;
	PIDSet actBsnlPidSet;

	/**
	 * Every mirror is created VOLATILE and PAR_PROTECTED and attached through addto(config), and
	 * each PIDSet registers its Kp, Ti and Td parameters with the same config.
	 */
	public ActControllerParameters(Configuration config, Cu5Modules cu5Modules, Cu5Controllers cu5Controllers) {
		this.cu5Modules = cu5Modules;
		this.cu5Controllers = cu5Controllers;

		// Taken from cu5Modules at construction, so cu5Modules.sensorSubstitution must already be
		// set when this runs.
		sensorSubstitution = cu5Modules.sensorSubstitution;

		// One label map serves the preamp, insert and BSNL state parameters alike.
		TreeMap<Integer, String> cst = new TreeMap<Integer, String>();
		cst.put(Cu5ControllerState.OFF.value, "controller off");
		cst.put(Cu5ControllerState.COOL_OPERATION.value, "cold operation");
		cst.put(Cu5ControllerState.WARM_OPERATION.value, "warm operation");
		actPreampState = (SimpleEnumParameter) new SimpleEnumParameter(
				"CU5_PREAMP_TECO_STATE",
				TeCoPreamp.CU5_PREAMP_TECO_STATE, NO, "State",
				new EnumParameterRange(Cu5ControllerState.OFF.value, cst),
				VOLATILE, PAR_PROTECTED, PERIODICALLY_LOGGED).addto(config);

		// The second constructor argument of 2 gives the history that loop reads through
		// getValue(-1).
		actPreampSetpoint = new FloatHistory(new SimpleFloatParameter(
				"CU5_PREAMP_TECO_SETPOINT_ACT",
				TeCoPreamp.CU5_PREAMP_TECO_SETPOINT_ACT, NO, "Actual Setpoint",
				new FloatParameterRange(77.f, 0.f, 400.f, 0.f, 400.f),
				new FloatParameterResolution(0.1f, "5.1", "K"),
				VOLATILE, PAR_PROTECTED, EVENT_LOGGED).addto(config),
				2);

		// Sensors offered for the preamp. loop writes a user choice on only if checkRange accepts
		// it on the cool or warmup substitution parameter.
		TreeMap<Integer, String> pstm = new TreeMap<Integer, String>();
		pstm.put(ControllerSensor.T_PREAMP.value, "S5s: T Preamp");
		pstm.put(ControllerSensor.T_WC_IN.value, "S8: T WC in");
		pstm.put(ControllerSensor.T_WC_OUT.value, "S9: T WC out");
		pstm.put(ControllerSensor.T_WC_OUT_DELTA.value, "S9d: T WC out + delta");
		pstm.put(ControllerSensor.T_STAGE1.value, "S2: T Stage 1");
		actPreampSensor = new Int32History(new SimpleEnumParameter(
				"CU5_PREAMP_TECO_SENSOR_ACT",
				TeCoPreamp.CU5_PREAMP_TECO_SENSOR_ACT, NO, "Actual Control Sensor",
				new EnumParameterRange(ControllerSensor.T_PREAMP.value, pstm),
				VOLATILE, PAR_PROTECTED, EVENT_LOGGED).addto(config),
				2);

		// The three gain mirrors start at 0.0 and get their own parameter names and GUI ids.
		actPreampPidSet = new PIDSet(config,
				0.0f, "Actual Kp", "W/K", "CU5_PREAMP_TECO_ACT_KP", TeCoPreamp.CU5_PREAMP_TECO_ACT_KP,
				0.0f, "Actual Ti", "CU5_PREAMP_TECO_ACT_TI", TeCoPreamp.CU5_PREAMP_TECO_ACT_TI,
				0.0f, "Actual Td", "CU5_PREAMP_TECO_ACT_TD", TeCoPreamp.CU5_PREAMP_TECO_ACT_TD,
				VOLATILE, PAR_PROTECTED, 2, true);

		// Insert mirrors repeat the preamp construction with insert names and ids.
		actInsertState = (SimpleEnumParameter) new SimpleEnumParameter(
				"CU5_INSERT_TECO_STATE",
				TeCoInsert.CU5_INSERT_TECO_STATE, NO, "State",
				new EnumParameterRange(Cu5ControllerState.OFF.value, cst),
				VOLATILE, PAR_PROTECTED, PERIODICALLY_LOGGED).addto(config);

		actInsertSetpoint = new FloatHistory(new SimpleFloatParameter(
				"CU5_INSERT_TECO_SETPOINT_ACT",
				TeCoInsert.CU5_INSERT_TECO_SETPOINT_ACT, NO, "Actual Setpoint",
				new FloatParameterRange(4.f, 0.f, 400.f, 0.f, 400.f),
				new FloatParameterResolution(0.1f, "5.1", "K"),
				VOLATILE, PAR_PROTECTED, PERIODICALLY_LOGGED).addto(config),
				2);

		// Sensors offered for the insert controller.
		TreeMap<Integer, String> istm = new TreeMap<Integer, String>();
		istm.put(ControllerSensor.T_INSERT.value, "S1s: T NMR Coil");
		istm.put(ControllerSensor.T_CC_IN.value, "S6: T CC in");
		istm.put(ControllerSensor.T_CC_OUT.value, "S7: T CC out");
		istm.put(ControllerSensor.T_CC_OUT_DELTA.value, "S7d: T CC out + Delta");
		istm.put(ControllerSensor.T_STAGE2.value, "S3: T Stage 2");
		actInsertSensor = new Int32History(new SimpleEnumParameter(
				"CU5_INSERT_TECO_SENSOR_ACT",
				TeCoInsert.CU5_INSERT_TECO_SENSOR_ACT, NO, "Actual Control Sensor",
				new EnumParameterRange(ControllerSensor.T_INSERT.value, istm),
				VOLATILE, PAR_PROTECTED, EVENT_LOGGED).addto(config),
				2);

		actInsertPidSet = new PIDSet(config,
				0.0f, "Actual Kp", "W/K", "CU5_INSERT_TECO_ACT_KP", TeCoInsert.CU5_INSERT_TECO_ACT_KP,
				0.0f, "Actual Ti", "CU5_INSERT_TECO_ACT_TI", TeCoInsert.CU5_INSERT_TECO_ACT_TI,
				0.0f, "Actual Td", "CU5_INSERT_TECO_ACT_TD", TeCoInsert.CU5_INSERT_TECO_ACT_TD,
				VOLATILE, PAR_PROTECTED, 2, true);

		// BSNL state uses the full three-value map shared with the other controllers.
		actBsnlState = (SimpleEnumParameter) new SimpleEnumParameter(
				"CU5_BSNL_CO_STATE",
				CoBsnl.CU5_BSNL_CO_STATE, NO, "State",
				new EnumParameterRange(Cu5ControllerState.OFF.value, cst),
				VOLATILE, PAR_PROTECTED, PERIODICALLY_LOGGED).addto(config);

		// communication parameter - Do not store
		TreeMap<Integer, String> bsnlcst = new TreeMap<Integer, String>();
		// Only OFF and WARM_OPERATION are listed, which is why loop never copies COOL_OPERATION
		// into the command.
		bsnlcst.put(Cu5ControllerState.OFF.value, "controller off");
		bsnlcst.put(Cu5ControllerState.WARM_OPERATION.value, "warm operation");
		// Registered NOT_LOGGED, unlike the state mirror, and with the same GUI id as
		// actBsnlState.
		actBsnlCommand = (SimpleEnumParameter) new SimpleEnumParameter(
				"CU5_BSNL_CO_COMMAND",
				CoBsnl.CU5_BSNL_CO_STATE, NO, "State",
				new EnumParameterRange(Cu5ControllerState.OFF.value, bsnlcst),
				VOLATILE, PAR_PROTECTED, NOT_LOGGED).addto(config);

		// The unit label names both mbar and K because the two BSNL sensors below are a pressure
		// and a temperature.
		actBsnlSetpoint = new FloatHistory(new SimpleFloatParameter(
				"CU5_BSNL_CO_SETPOINT_ACT",
				CoBsnl.CU5_BSNL_CO_SETPOINT_ACT, NO, "Actual Setpoint",
				new FloatParameterRange(7.f, -250.f, 400.f, 0.f, 400.f),
				new FloatParameterResolution(0.1f, "5.1", "mbar (K)"),
				VOLATILE, PAR_PROTECTED, EVENT_LOGGED).addto(config),
				2);

		// BSNL offers only these two sensors.
		TreeMap<Integer, String> bstm = new TreeMap<Integer, String>();
		bstm.put(ControllerSensor.P_N2.value, "S17: P N2");
		bstm.put(ControllerSensor.T_LC_OUT.value, "S19: T LC out");
		actBsnlSensor = new Int32History(new SimpleEnumParameter(
				"CU5_BSNL_CO_SENSOR_ACT",
				CoBsnl.CU5_BSNL_CO_SENSOR_ACT, NO, "Actual Control Sensor",
				new EnumParameterRange(ControllerSensor.P_N2.value, bstm),
				VOLATILE, PAR_PROTECTED, EVENT_LOGGED).addto(config),
				2);

		// The gain unit label likewise names both sensor kinds.
		actBsnlPidSet = new PIDSet(config,
				0.0f, "Actual Kp", "W/mbar (W/K)", "CU5_BSNL_CO_ACT_KP", CoBsnl.CU5_BSNL_CO_ACT_KP,
				0.0f, "Actual Ti", "CU5_BSNL_CO_ACT_TI", CoBsnl.CU5_BSNL_CO_ACT_TI,
				0.0f, "Actual Td", "CU5_BSNL_CO_ACT_TD", CoBsnl.CU5_BSNL_CO_ACT_TD,
				VOLATILE, PAR_PROTECTED, 2, true);

	}

	/**
	 * Empty; all parameters are registered in the constructor.
	 */
	public void initialize(Configuration config) {
	}

	/**
	 * One pass covers preamp, then insert, then BSNL, and each section ends by storing its last*
	 * fields. An edit is recognised only when a mirror's value differs from what the previous pass
	 * left, so the method has to run repeatedly for user input to take effect.
	 */
	public void loop() {
		// If the module is disabled the state is OFF whatever the process. If it is enabled, a
		// COOL process gives COOL_OPERATION and any other process value gives WARM_OPERATION.
		int state = Cu5ControllerState.OFF.value;
		if (!cu5Modules.preampTeCoEnabled.getValue()) {
			state = Cu5ControllerState.OFF.value;
		} else if (cu5Controllers.preampTeCoProcess.getValue() == ControllerProcess.COOL.value) {
			state = Cu5ControllerState.COOL_OPERATION.value;
		} else {
			state = Cu5ControllerState.WARM_OPERATION.value;
		}
		// Fetched once so both branches work on the same set. It may be null; then gains are
		// neither mirrored nor written back.
		PIDSet set = cu5Modules.preampTeCo.getPIDSet();

		// Opens the window when the enabled flag differs from its previous history entry or the
		// module returns a different PIDSet object. Opening it again only pushes the end time 7000
		// ms past now.
		if ((cu5Modules.preampTeCoEnabled.getValue() != cu5Modules.preampTeCoEnabled.getValue(-1))
				|| (cu5Modules.preampTeCo.getPIDSet() != lastPreampPIDSet)) {
			blockPreampUserInputUntil = System.currentTimeMillis() + BLOCK_USER_INPUT_TIME;
		}

		// Inside the window the mirrors only follow the controller, so a user write made during it
		// is overwritten on this pass.
		if (System.currentTimeMillis() < blockPreampUserInputUntil) {
			// feedback parameters have been changed recently
			if (actPreampState.getValue() != state) {
				actPreampState.setValue(state);
			}
			// Checked after the sync above, so this is the same as state being OFF.
			if (actPreampState.getValue() == Cu5ControllerState.OFF.value) {
				// While the controller is off, the setpoint and gains show NaN. floatDiffer treats
				// NaN and a number as different, so the setpoint is copied again once the
				// controller runs.
				actPreampSetpoint.setValueBestEffort(Float.NaN);
				actPreampPidSet.setAllToNaN();
			} else {
				if (floatDiffer(actPreampSetpoint.getValue(), cu5Modules.preampTeCo.getSetpoint())) {
					actPreampSetpoint.setValue(cu5Modules.preampTeCo.getSetpoint());
				}

				// The shown sensor depends on the process: the cool substitution parameter in
				// COOL, the warmup one otherwise.
				if (cu5Controllers.preampTeCoProcess.getValue() == ControllerProcess.COOL.value) {
					if (actPreampSensor.getValue() != sensorSubstitution.preampTeCoSensor.getValue()) {
						actPreampSensor.setValue(sensorSubstitution.preampTeCoSensor.getValue());
					}
				} else {
					if (actPreampSensor.getValue() != sensorSubstitution.preampTeCoSensorWarmup.getValue()) {
						actPreampSensor.setValue(sensorSubstitution.preampTeCoSensorWarmup.getValue());
					}
				}

				// PI settings
				if (set != null) {
					// Gains are copied only when they differ beyond floatDiffer's tolerance, so
					// tiny float noise does not rewrite the mirror.
					if (floatDiffer(actPreampPidSet.kp.getValue(), set.kp.getValue())) {
						actPreampPidSet.kp.setValue(set.kp.getValue());
					}
					if (floatDiffer(actPreampPidSet.ti.getValue(), set.ti.getValue())) {
						actPreampPidSet.ti.setValue(set.ti.getValue());
					}
					if (floatDiffer(actPreampPidSet.td.getValue(), set.td.getValue())) {
						actPreampPidSet.td.setValue(set.td.getValue());
					}
				}
			}
		} else {
			// no recently recorded changes
			if (actPreampState.getValue() != lastPreampState) {
				// STATE WAS OVERWRITTEN BY USER INPUT
				// block user input for BLOCK_USER_INPUT_TIME
				blockPreampUserInputUntil = System.currentTimeMillis() + BLOCK_USER_INPUT_TIME;

				// apply user input to state
				if (actPreampState.getValue() == Cu5ControllerState.OFF.value) {
					// The user chose OFF: the module is disabled at once and the mirrors are
					// blanked. The window opened above then keeps the mirrors in step with the
					// controller for 7000 ms.
					cu5Modules.preampTeCoEnabled.getParameter().setValueAndUpdate(false);
					actPreampSetpoint.setValueBestEffort(Float.NaN);
					actPreampPidSet.setAllToNaN();
				} else {
					// Any value other than OFF or COOL_OPERATION is applied as WARM. The process
					// is written before the module is enabled, so the module starts in the chosen
					// process.
					if (actPreampState.getValue() == Cu5ControllerState.COOL_OPERATION.value) {
						cu5Controllers.preampTeCoProcess.setValueAndUpdate(ControllerProcess.COOL.value);
					} else {
						cu5Controllers.preampTeCoProcess.setValueAndUpdate(ControllerProcess.WARM.value);
					}
					cu5Modules.preampTeCoEnabled.getParameter().setValueAndUpdate(true);
				}
			} else {
				// STATE WAS NOT OVERWRITTEN BY USER INPUT
				// sync actual state with parameter state
				if (actPreampState.getValue() != state) {
					// Outside the window with no state edit, the computed state wins.
					// lastPreampState is set to the same value at the end, so this write does not
					// look like user input on the next pass.
					actPreampState.setValue(state);
				}

				if (actPreampState.getValue() == Cu5ControllerState.OFF.value) {
					actPreampSetpoint.setValueBestEffort(Float.NaN);
					actPreampPidSet.setAllToNaN();
				} else {
					// CHECK USER INPUT FOR SETPOINT
					if (floatDiffer(actPreampSetpoint.getValue(), actPreampSetpoint.getValue(-1))) {
						// setpoint was manually changed somewhere except by user input
						if (!floatDiffer(actPreampSetpoint.getValue(), cu5Modules.preampTeCo.getSetpoint())) {
						} else {
							// user input
							cu5Modules.preampTeCo.getSetPointParameterHistory().getParameter()
									.setValueAndUpdate(actPreampSetpoint.getValue());
						}
					} else {
						// The setpoint has not moved since its previous entry, so it follows the
						// controller. If this write shows up as a change on the next pass, it
						// equals the controller setpoint and is not pushed back. Example: the
						// controller goes from 77 to 80 and this pass writes 80; next pass sees 80
						// against 77, but floatDiffer(80, 80) is false, so nothing is written.
						if (floatDiffer(actPreampSetpoint.getValue(), cu5Modules.preampTeCo.getSetpoint())) {
							actPreampSetpoint.setValue(cu5Modules.preampTeCo.getSetpoint());
						}
					}

					// CHECK USER INPUT FOR SENSOR SELECTION
					if (actPreampSensor.getValue() != actPreampSensor.getValue(-1)) {
						// USER INPUT on SENSOR
						blockPreampUserInputUntil = System.currentTimeMillis() + BLOCK_USER_INPUT_TIME;

						// A sensor edit goes only to the substitution parameter of the current
						// process. If checkRange rejects it, the window opened above makes the
						// following passes overwrite the mirror with the current selection. Gains
						// are not checked on this pass.
						if (cu5Controllers.preampTeCoProcess.getValue() == ControllerProcess.COOL.value) {
							if (sensorSubstitution.preampTeCoSensor.checkRange(actPreampSensor.getValue())) {
								sensorSubstitution.preampTeCoSensor.setValueAndUpdate(actPreampSensor.getValue());
							}
						} else {
							if (sensorSubstitution.preampTeCoSensorWarmup.checkRange(actPreampSensor.getValue())) {
								sensorSubstitution.preampTeCoSensorWarmup.setValueAndUpdate(actPreampSensor
										.getValue());
							}
						}
					} else {
						// sync actual sensor with parameter sensor
						if (cu5Controllers.preampTeCoProcess.getValue() == ControllerProcess.COOL.value) {
							if (actPreampSensor.getValue() != sensorSubstitution.preampTeCoSensor.getValue()) {
								actPreampSensor.setValue(sensorSubstitution.preampTeCoSensor.getValue());
							}
						} else {
							if (actPreampSensor.getValue() != sensorSubstitution.preampTeCoSensorWarmup.getValue()) {
								actPreampSensor.setValue(sensorSubstitution.preampTeCoSensorWarmup.getValue());
							}
						}

						// CHECK USER INPUT FOR PID SETTING
						// PI settings
						if (set != null) {
							// A Kp mirror that moved since its previous entry and differs from the
							// module value counts as user input and is written into the module's
							// PIDSet. Ti and Td follow the same rule below.
							if (floatDiffer(actPreampPidSet.kp.getValue(), actPreampPidSet.kp.getValue(-1))) {
								if (!floatDiffer(actPreampPidSet.kp.getValue(), set.kp.getValue())) {
									// parameters have been changed - nothing to do
								} else {
									set.kp.setValue(actPreampPidSet.kp.getValue());
								}
							} else {
								if (floatDiffer(actPreampPidSet.kp.getValue(), set.kp.getValue())) {
									// parameters have been changed - nothing to do
								}
							}
							// Copied back on every pass whatever happened above, so the mirror
							// ends each pass showing whatever set.kp holds after any write.
							actPreampPidSet.kp.setValue(set.kp.getValue());

							// Same edit check and copy-back for Ti.
							if (floatDiffer(actPreampPidSet.ti.getValue(), actPreampPidSet.ti.getValue(-1))) {
								if (!floatDiffer(actPreampPidSet.ti.getValue(), set.ti.getValue())) {
									// parameters have been changed - nothing to do
								} else {
									set.ti.setValue(actPreampPidSet.ti.getValue());
								}
							} else {
								if (floatDiffer(actPreampPidSet.ti.getValue(), set.ti.getValue())) {
									// parameters have been changed - nothing to do
								}
							}
							actPreampPidSet.ti.setValue(set.ti.getValue());

							// Same edit check and copy-back for Td.
							if (floatDiffer(actPreampPidSet.td.getValue(), actPreampPidSet.td.getValue(-1))) {
								if (!floatDiffer(actPreampPidSet.td.getValue(), set.td.getValue())) {
									// parameters have been changed - nothing to do
								} else {
									set.td.setValue(actPreampPidSet.td.getValue());
								}
							} else {
								if (floatDiffer(actPreampPidSet.td.getValue(), set.td.getValue())) {
									// parameters have been changed - nothing to do
								}
							}
							actPreampPidSet.td.setValue(set.td.getValue());
						}
					}
				}
			}
		}
		// Read again rather than reusing set, so the identity check on the next pass compares
		// against the module's set as it is after this pass's writes.
		lastPreampPIDSet = cu5Modules.preampTeCo.getPIDSet();
		// Stores the computed state, not the mirror, so on the next pass only a mirror value this
		// code did not write compares unequal.
		lastPreampState = state;

		// INSERT

		state = Cu5ControllerState.OFF.value;
		// The insert section repeats the preamp scheme with the insert module, insertTeCoProcess
		// and the insert sensor substitution parameters.
		if (!cu5Modules.insertTeCoEnabled.getValue()) {
			state = Cu5ControllerState.OFF.value;
		} else if (cu5Controllers.insertTeCoProcess.getValue() == ControllerProcess.COOL.value) {
			state = Cu5ControllerState.COOL_OPERATION.value;
		} else {
			state = Cu5ControllerState.WARM_OPERATION.value;
		}
		// May be null, which skips all gain handling for the insert controller.
		set = cu5Modules.insertTeCo.getPIDSet();

		// Enabled-flag change or a different PIDSet object opens the insert window.
		if ((cu5Modules.insertTeCoEnabled.getValue() != cu5Modules.insertTeCoEnabled.getValue(-1))
				|| (cu5Modules.insertTeCo.getPIDSet() != lastInsertPIDSet)) {
			blockInsertUserInputUntil = System.currentTimeMillis() + BLOCK_USER_INPUT_TIME;
		}

		// Inside the window the insert mirrors only follow the controller.
		if (System.currentTimeMillis() < blockInsertUserInputUntil) {
			// feedback parameters have been changed recently
			if (actInsertState.getValue() != state) {
				actInsertState.setValue(state);
			}
			if (actInsertState.getValue() == Cu5ControllerState.OFF.value) {
				actInsertSetpoint.setValueBestEffort(Float.NaN);
				actInsertPidSet.setAllToNaN();
			} else {
				if (floatDiffer(actInsertSetpoint.getValue(), cu5Modules.insertTeCo.getSetpoint())) {
					actInsertSetpoint.setValue(cu5Modules.insertTeCo.getSetpoint());
				}

				// Sensor source depends on the process, as in the preamp section.
				if (cu5Controllers.insertTeCoProcess.getValue() == ControllerProcess.COOL.value) {
					if (actInsertSensor.getValue() != sensorSubstitution.insertTeCoSensor.getValue()) {
						actInsertSensor.setValue(sensorSubstitution.insertTeCoSensor.getValue());
					}
				} else {
					if (actInsertSensor.getValue() != sensorSubstitution.insertTeCoSensorWarmup.getValue()) {
						actInsertSensor.setValue(sensorSubstitution.insertTeCoSensorWarmup.getValue());
					}
				}

				// PI settings
				if (set != null) {
					if (floatDiffer(actInsertPidSet.kp.getValue(), set.kp.getValue())) {
						actInsertPidSet.kp.setValue(set.kp.getValue());
					}
					if (floatDiffer(actInsertPidSet.ti.getValue(), set.ti.getValue())) {
						actInsertPidSet.ti.setValue(set.ti.getValue());
					}
					if (floatDiffer(actInsertPidSet.td.getValue(), set.td.getValue())) {
						actInsertPidSet.td.setValue(set.td.getValue());
					}
				}
			}
		} else {
			// no recently recorded changes
			if (actInsertState.getValue() != lastInsertState) {
				// STATE WAS OVERWRITTEN BY USER INPUT
				// block user input for BLOCK_USER_INPUT_TIME
				blockInsertUserInputUntil = System.currentTimeMillis() + BLOCK_USER_INPUT_TIME;

				// apply user input to state
				if (actInsertState.getValue() == Cu5ControllerState.OFF.value) {
					// A user OFF disables the insert module and blanks its mirrors.
					cu5Modules.insertTeCoEnabled.getParameter().setValueAndUpdate(false);
					actInsertSetpoint.setValueBestEffort(Float.NaN);
					actInsertPidSet.setAllToNaN();
				} else {
					// The process is written before enabling, as in the preamp section.
					if (actInsertState.getValue() == Cu5ControllerState.COOL_OPERATION.value) {
						cu5Controllers.insertTeCoProcess.setValueAndUpdate(ControllerProcess.COOL.value);
					} else {
						cu5Controllers.insertTeCoProcess.setValueAndUpdate(ControllerProcess.WARM.value);
					}
					cu5Modules.insertTeCoEnabled.getParameter().setValueAndUpdate(true);
				}
			} else {
				// STATE WAS NOT OVERWRITTEN BY USER INPUT
				// sync actual state with parameter state
				if (actInsertState.getValue() != state) {
					actInsertState.setValue(state);
				}

				if (actInsertState.getValue() == Cu5ControllerState.OFF.value) {
					actInsertSetpoint.setValueBestEffort(Float.NaN);
					actInsertPidSet.setAllToNaN();
				} else {
					// CHECK USER INPUT FOR SETPOINT
					if (floatDiffer(actInsertSetpoint.getValue(), actInsertSetpoint.getValue(-1))) {
						// setpoint was manually changed somewhere except by user input
						if (!floatDiffer(actInsertSetpoint.getValue(), cu5Modules.insertTeCo.getSetpoint())) {
						} else {
							// user input
							cu5Modules.insertTeCo.getSetPointParameterHistory().getParameter()
									.setValueAndUpdate(actInsertSetpoint.getValue());
						}
					} else {
						// An unmoved setpoint follows the controller; a moved one was handled
						// above.
						if (floatDiffer(actInsertSetpoint.getValue(), cu5Modules.insertTeCo.getSetpoint())) {
							actInsertSetpoint.setValue(cu5Modules.insertTeCo.getSetpoint());
						}
					}

					// CHECK USER INPUT FOR SENSOR SELECTION
					if (actInsertSensor.getValue() != actInsertSensor.getValue(-1)) {
						// USER INPUT on SENSOR
						blockInsertUserInputUntil = System.currentTimeMillis() + BLOCK_USER_INPUT_TIME;

						// A rejected insert sensor choice is reverted by the mirroring in the
						// window opened just above.
						if (cu5Controllers.insertTeCoProcess.getValue() == ControllerProcess.COOL.value) {
							if (sensorSubstitution.insertTeCoSensor.checkRange(actInsertSensor.getValue())) {
								sensorSubstitution.insertTeCoSensor.setValueAndUpdate(actInsertSensor.getValue());
							}
						} else {
							if (sensorSubstitution.insertTeCoSensorWarmup.checkRange(actInsertSensor.getValue())) {
								sensorSubstitution.insertTeCoSensorWarmup.setValueAndUpdate(actInsertSensor
										.getValue());
							}
						}
					} else {
						// sync actual sensor with parameter sensor
						if (cu5Controllers.insertTeCoProcess.getValue() == ControllerProcess.COOL.value) {
							if (actInsertSensor.getValue() != sensorSubstitution.insertTeCoSensor.getValue()) {
								actInsertSensor.setValue(sensorSubstitution.insertTeCoSensor.getValue());
							}
						} else {
							if (actInsertSensor.getValue() != sensorSubstitution.insertTeCoSensorWarmup.getValue()) {
								actInsertSensor.setValue(sensorSubstitution.insertTeCoSensorWarmup.getValue());
							}
						}

						// CHECK USER INPUT FOR PID SETTING
						// PI settings
						if (set != null) {
							// Kp edits are written to the insert PIDSet only when they differ from
							// it; the copy-back follows.
							if (floatDiffer(actInsertPidSet.kp.getValue(), actInsertPidSet.kp.getValue(-1))) {
								if (!floatDiffer(actInsertPidSet.kp.getValue(), set.kp.getValue())) {
									// parameters have been changed - nothing to do
								} else {
									set.kp.setValue(actInsertPidSet.kp.getValue());
								}
							} else {
								if (floatDiffer(actInsertPidSet.kp.getValue(), set.kp.getValue())) {
									// parameters have been changed - nothing to do
								}
							}
							// Unconditional copy-back keeps the mirror equal to the module value.
							actInsertPidSet.kp.setValue(set.kp.getValue());

							if (floatDiffer(actInsertPidSet.ti.getValue(), actInsertPidSet.ti.getValue(-1))) {
								if (!floatDiffer(actInsertPidSet.ti.getValue(), set.ti.getValue())) {
									// parameters have been changed - nothing to do
								} else {
									set.ti.setValue(actInsertPidSet.ti.getValue());
								}
							} else {
								if (floatDiffer(actInsertPidSet.ti.getValue(), set.ti.getValue())) {
									// parameters have been changed - nothing to do
								}
							}
							actInsertPidSet.ti.setValue(set.ti.getValue());

							if (floatDiffer(actInsertPidSet.td.getValue(), actInsertPidSet.td.getValue(-1))) {
								if (!floatDiffer(actInsertPidSet.td.getValue(), set.td.getValue())) {
									// parameters have been changed - nothing to do
								} else {
									set.td.setValue(actInsertPidSet.td.getValue());
								}
							} else {
								if (floatDiffer(actInsertPidSet.td.getValue(), set.td.getValue())) {
									// parameters have been changed - nothing to do
								}
							}
							actInsertPidSet.td.setValue(set.td.getValue());
						}
					}
				}
			}
		}
		// Snapshot used by the identity check on the next pass.
		lastInsertPIDSet = cu5Modules.insertTeCo.getPIDSet();
		// Computed insert state for the next pass's user-input check.
		lastInsertState = state;

		// BSNL

		state = Cu5ControllerState.OFF.value;
		// The BSNL section uses the same scheme plus actBsnlCommand, a second writable mirror
		// limited to OFF and WARM_OPERATION.
		if (!cu5Modules.bsnlCoEnabled.getValue()) {
			state = Cu5ControllerState.OFF.value;
		} else if (cu5Controllers.bsnlCoProcess.getValue() == ControllerProcess.COOL.value) {
			state = Cu5ControllerState.COOL_OPERATION.value;
		} else {
			state = Cu5ControllerState.WARM_OPERATION.value;
		}
		// May be null, which skips BSNL gain handling.
		set = cu5Modules.bsnlCo.getPIDSet();

		// Enabled-flag change or a different PIDSet object opens the BSNL window.
		if ((cu5Modules.bsnlCoEnabled.getValue() != cu5Modules.bsnlCoEnabled.getValue(-1))
				|| (cu5Modules.bsnlCo.getPIDSet() != lastBsnlPIDSet)) {
			blockBsnlUserInputUntil = System.currentTimeMillis() + BLOCK_USER_INPUT_TIME;
		}

		if (System.currentTimeMillis() < blockBsnlUserInputUntil) {
			// feedback parameters have been changed recently
			if (actBsnlState.getValue() != state) {
				actBsnlState.setValue(state);
			}

			// The command follows the state except in COOL_OPERATION, which its range lacks; then
			// it keeps its previous value. Example: state WARM gives command WARM; when the state
			// turns COOL, the command stays WARM.
			if ((actBsnlCommand.getValue() != state) && (state != Cu5ControllerState.COOL_OPERATION.value)) {
				actBsnlCommand.setValue(state);
			}

			if (actBsnlState.getValue() == Cu5ControllerState.OFF.value) {
				actBsnlSetpoint.setValueBestEffort(Float.NaN);
				actBsnlPidSet.setAllToNaN();
			} else {
				if (floatDiffer(actBsnlSetpoint.getValue(), cu5Modules.bsnlCo.getSetpoint())) {
					actBsnlSetpoint.setValue(cu5Modules.bsnlCo.getSetpoint());
				}

				// Sensor source depends on the BSNL process.
				if (cu5Controllers.bsnlCoProcess.getValue() == ControllerProcess.COOL.value) {
					if (actBsnlSensor.getValue() != sensorSubstitution.bsnlCoSensor.getValue()) {
						actBsnlSensor.setValue(sensorSubstitution.bsnlCoSensor.getValue());
					}
				} else {
					if (actBsnlSensor.getValue() != sensorSubstitution.bsnlCoSensorWarmup.getValue()) {
						actBsnlSensor.setValue(sensorSubstitution.bsnlCoSensorWarmup.getValue());
					}
				}

				// PI settings
				if (set != null) {
					if (floatDiffer(actBsnlPidSet.kp.getValue(), set.kp.getValue())) {
						actBsnlPidSet.kp.setValue(set.kp.getValue());
					}
					if (floatDiffer(actBsnlPidSet.ti.getValue(), set.ti.getValue())) {
						actBsnlPidSet.ti.setValue(set.ti.getValue());
					}
					if (floatDiffer(actBsnlPidSet.td.getValue(), set.td.getValue())) {
						actBsnlPidSet.td.setValue(set.td.getValue());
					}
				}
			}
		} else {
			// no recently recorded changes
			if ((actBsnlState.getValue() != lastBsnlState) || (actBsnlCommand.getValue() != lastBsnlCommand)) {
				// STATE WAS OVERWRITTEN BY USER INPUT
				// block user input for BLOCK_USER_INPUT_TIME
				blockBsnlUserInputUntil = System.currentTimeMillis() + BLOCK_USER_INPUT_TIME;

				// apply user input to state
				SimpleEnumParameter stateOrCommand = actBsnlCommand;
				// If both mirrors changed, the state mirror wins; otherwise the command's value is
				// applied. Example: lastBsnlState is OFF and a user writes WARM to the command
				// only, so the process is set to WARM and the module is enabled.
				if (actBsnlState.getValue() != lastBsnlState) {
					stateOrCommand = actBsnlState;
				}
				// OFF disables the BSNL module and blanks its mirrors.
				if (stateOrCommand.getValue() == Cu5ControllerState.OFF.value) {
					cu5Modules.bsnlCoEnabled.getParameter().setValueAndUpdate(false);
					actBsnlSetpoint.setValueBestEffort(Float.NaN);
					actBsnlPidSet.setAllToNaN();
				} else {
					if (stateOrCommand.getValue() == Cu5ControllerState.COOL_OPERATION.value) {
						cu5Controllers.bsnlCoProcess.setValueAndUpdate(ControllerProcess.COOL.value);
					} else {
						cu5Controllers.bsnlCoProcess.setValueAndUpdate(ControllerProcess.WARM.value);
					}
					// The process is set before enabling, as in the other sections.
					cu5Modules.bsnlCoEnabled.getParameter().setValueAndUpdate(true);
				}
			} else {
				// STATE WAS NOT OVERWRITTEN BY USER INPUT
				// sync actual state with parameter state
				if (actBsnlState.getValue() != state) {
					actBsnlState.setValue(state);
				}

				// Same command sync as inside the window, so a COOL state leaves the command
				// unchanged.
				if ((actBsnlCommand.getValue() != state) && (state != Cu5ControllerState.COOL_OPERATION.value)) {
					actBsnlCommand.setValue(state);
				}

				if (actBsnlState.getValue() == Cu5ControllerState.OFF.value) {
					actBsnlSetpoint.setValueBestEffort(Float.NaN);
					actBsnlPidSet.setAllToNaN();
				} else {
					// CHECK USER INPUT FOR SETPOINT
					if (floatDiffer(actBsnlSetpoint.getValue(), actBsnlSetpoint.getValue(-1))) {
						// setpoint was manually changed somewhere except by user input
						if (!floatDiffer(actBsnlSetpoint.getValue(), cu5Modules.bsnlCo.getSetpoint())) {
						} else {
							// user input
							cu5Modules.bsnlCo.getSetPointParameterHistory().getParameter()
									.setValueAndUpdate(actBsnlSetpoint.getValue());
						}
					} else {
						// An unmoved setpoint follows the BSNL controller.
						if (floatDiffer(actBsnlSetpoint.getValue(), cu5Modules.bsnlCo.getSetpoint())) {
							actBsnlSetpoint.setValue(cu5Modules.bsnlCo.getSetpoint());
						}
					}

					// CHECK USER INPUT FOR SENSOR SELECTION
					if (actBsnlSensor.getValue() != actBsnlSensor.getValue(-1)) {
						// USER INPUT on SENSOR
						blockBsnlUserInputUntil = System.currentTimeMillis() + BLOCK_USER_INPUT_TIME;

						// A sensor edit goes to the cool or warmup substitution parameter, and
						// only if checkRange accepts it.
						if (cu5Controllers.bsnlCoProcess.getValue() == ControllerProcess.COOL.value) {
							if (sensorSubstitution.bsnlCoSensor.checkRange(actBsnlSensor.getValue())) {
								sensorSubstitution.bsnlCoSensor.setValueAndUpdate(actBsnlSensor.getValue());
							}
						} else {
							if (sensorSubstitution.bsnlCoSensorWarmup.checkRange(actBsnlSensor.getValue())) {
								sensorSubstitution.bsnlCoSensorWarmup.setValueAndUpdate(actBsnlSensor
										.getValue());
							}
						}
					} else {
						// sync actual sensor with parameter sensor
						if (cu5Controllers.bsnlCoProcess.getValue() == ControllerProcess.COOL.value) {
							if (actBsnlSensor.getValue() != sensorSubstitution.bsnlCoSensor.getValue()) {
								actBsnlSensor.setValue(sensorSubstitution.bsnlCoSensor.getValue());
							}
						} else {
							if (actBsnlSensor.getValue() != sensorSubstitution.bsnlCoSensorWarmup.getValue()) {
								actBsnlSensor.setValue(sensorSubstitution.bsnlCoSensorWarmup.getValue());
							}
						}

						// CHECK USER INPUT FOR PID SETTING
						// PI settings
						if (set != null) {
							// The Kp edit check, then copy-back, repeat here for the BSNL gains.
							if (floatDiffer(actBsnlPidSet.kp.getValue(), actBsnlPidSet.kp.getValue(-1))) {
								if (!floatDiffer(actBsnlPidSet.kp.getValue(), set.kp.getValue())) {
									// parameters have been changed - nothing to do
								} else {
									set.kp.setValue(actBsnlPidSet.kp.getValue());
								}
							} else {
								if (floatDiffer(actBsnlPidSet.kp.getValue(), set.kp.getValue())) {
									// parameters have been changed - nothing to do
								}
							}
							actBsnlPidSet.kp.setValue(set.kp.getValue());

							if (floatDiffer(actBsnlPidSet.ti.getValue(), actBsnlPidSet.ti.getValue(-1))) {
								if (!floatDiffer(actBsnlPidSet.ti.getValue(), set.ti.getValue())) {
									// parameters have been changed - nothing to do
								} else {
									set.ti.setValue(actBsnlPidSet.ti.getValue());
								}
							} else {
								if (floatDiffer(actBsnlPidSet.ti.getValue(), set.ti.getValue())) {
									// parameters have been changed - nothing to do
								}
							}
							actBsnlPidSet.ti.setValue(set.ti.getValue());

							if (floatDiffer(actBsnlPidSet.td.getValue(), actBsnlPidSet.td.getValue(-1))) {
								if (!floatDiffer(actBsnlPidSet.td.getValue(), set.td.getValue())) {
									// parameters have been changed - nothing to do
								} else {
									set.td.setValue(actBsnlPidSet.td.getValue());
								}
							} else {
								if (floatDiffer(actBsnlPidSet.td.getValue(), set.td.getValue())) {
									// parameters have been changed - nothing to do
								}
							}
							actBsnlPidSet.td.setValue(set.td.getValue());
						}
					}
				}
			}
		}
		// Snapshot for the BSNL identity check on the next pass.
		lastBsnlPIDSet = cu5Modules.bsnlCo.getPIDSet();
		// Computed BSNL state for the next pass's user-input check.
		lastBsnlState = state;
		// Read after any sync above, so a command this pass wrote is not taken as user input next
		// pass, while a user write made between passes is.
		lastBsnlCommand = actBsnlCommand.getValue();
	}

	/**
	 * Compares mirrored floats: two NaNs count as equal, NaN and a number count as different, and
	 * otherwise values differ if they are more than 1e-6 apart. Examples: (0.1, 0.1000005) gives
	 * false and (4.0, 4.1) gives true. Near 400, adjacent floats are about 3e-5 apart, so any two
	 * distinct values there differ.
	 */
	private static boolean floatDiffer(float f1, float f2) {
		// Both NaN means both blank ("off"), which counts as no change, so an off controller's
		// mirrors are not treated as edited.
		if ((Float.isNaN(f1) && Float.isNaN(f2))) {
			return false;
		} else if ((Float.isNaN(f1) || Float.isNaN(f2))) {
			return true;
		} else if (Math.abs(f1 - f2) > 1.e-6f) {
			return true;
		}
		return false;
	}
}
