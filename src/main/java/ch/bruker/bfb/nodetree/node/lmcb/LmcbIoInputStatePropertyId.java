/*
 * Names the input signals decoded from an LMCB input message, each carrying a readable name and a
 * unit string.
 */
package ch.bruker.bfb.nodetree.node.lmcb;

public enum LmcbIoInputStatePropertyId {
	LMCB_MA1_MAGIC_ANGLE_HOME("magic angle home"),
	LMCB_MA2_MAGIC_ANGLE_END_POSITION("magic angle end position"),
	LMCB_B1_MAGIC_ANGLE_LIMIT_ACTIVE("magic angle limit active"),
	LMCB_B2_MAGIC_ANGLE_LIMIT_INACTIVE("magic angle limit inactive"),
	LMCB_W1_ROCKER_DOWN("rocker down"),
	LMCB_W2_ROCKER_FULL_PRESSED("rocker full pressed"),
	LMCB_W3_ROCKER_UP("rocker up"),
	LMCB_L1_LIFT_UP("lift up"),
	LMCB_Z2_Z_ROTATION_UNLOCKED("rotation unlocked"),
	LMCB_Z1_Z_ROTATION_LOCKED("rotation locked"),
	LMCB_L3_LIFT_DOWN("lift down"),
	LMCB_MOTOR_1_ACTIVE("motor 1 active"),
	LMCB_MOTOR_1_OVER_CURRENT("motor 1 overcurrent"),
	LMCB_MOTOR_2_ACTIVE("motor 2 active"),
	LMCB_MOTOR_2_OVER_CURRENT("motor 2 over current");

	LmcbIoInputStatePropertyId(String defaultName, String unit) {
		this.defaultName = defaultName;
		this.unit = unit;
	}

	/**
	 * Every constant uses this constructor, so getUnit returns the empty string for all of them.
	 */
	LmcbIoInputStatePropertyId(String defaultName) {
		this.defaultName = defaultName;
		unit = "";
	}

	private String defaultName;
	private String unit;

	/**
	 * Returns the readable text given to the constant, such as "rocker up", not the constant name
	 * from name().
	 */
	public String getName() {
		return defaultName;
	}

	public String getUnit() {
		return unit;
	}
}
