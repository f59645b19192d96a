/*
 * Holds the on/off value of each digital output id in a map seeded by the constructor, and raises
 * the change flag only when put actually alters a stored value; getBooleanProperty reads the
 * current value back.
 */
package ch.bruker.bfb.nodetree.node.lmcb;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LmcbIoDigitalOutput implements Serializable {

	/**
	 * Only the thirteen ids put in the constructor are present, so any id given to put or
	 * getBooleanProperty must be one of them: get on a missing key returns null, and unboxing that
	 * null throws NullPointerException.
	 */
	private final Map<LmcbIoDOPropertyId, Boolean> properties = new HashMap<>();

	private final int[] message = new int[2];
	private boolean hasChange = false;

	public LmcbIoDigitalOutput() {
		properties.put(LmcbIoDOPropertyId.LMCBIO_B2_NOT_LIMIT_MA, false);
		properties.put(LmcbIoDOPropertyId.LMCBIO_B1_LIMIT_MA, false);
		properties.put(LmcbIoDOPropertyId.LMCBIO_W2_REDUCED_ROCKER_PRESSURE, false);
		properties.put(LmcbIoDOPropertyId.LMCBIO_W2_FULL_ROCKER_PRESSURE, false);
		properties.put(LmcbIoDOPropertyId.LMCBIO_W1_MOVE_ROCKER_DOWN, false);
		// The driving pin starts true; the other twelve outputs start false.
		properties.put(LmcbIoDOPropertyId.LMCBIO_A1_DRIVING_PIN, true);
		properties.put(LmcbIoDOPropertyId.LMCBIO_B_RELEASE_LIFT_BRAKE, false);
		properties.put(LmcbIoDOPropertyId.LMCBIO_Z1_UNLOCK_Z_ROTATION, false);
		properties.put(LmcbIoDOPropertyId.LMCBIO_Z2_LOCK_Z_ROTATION, false);
		properties.put(LmcbIoDOPropertyId.LMCBIO_FORWARD_LIMIT_A_MOTOR_1, false);
		properties.put(LmcbIoDOPropertyId.LMCBIO_FORWARD_LIMIT_B_MOTOR_1, false);
		properties.put(LmcbIoDOPropertyId.LMCBIO_FORWARD_LIMIT_A_MOTOR_2, false);
		properties.put(LmcbIoDOPropertyId.LMCBIO_FORWARD_LIMIT_B_MOTOR_2, false);

		for (int i = 0; i < message.length; i++) {
			message[i] = 0;
		}
	}

	public void put(LmcbIoDOPropertyId id, boolean value) {

		if (properties.get(id).booleanValue() != value) {
			properties.put(id, value);
			// The flag is only ever set here, never cleared in this class, and putting the value
			// already stored leaves it untouched.
			hasChange = true;
		}
	}

	public boolean getBooleanProperty(LmcbIoDOPropertyId id) {

		return properties.get(id).booleanValue();
	}

}
