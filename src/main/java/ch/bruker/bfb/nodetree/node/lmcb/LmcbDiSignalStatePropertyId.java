/*
 * Enumerates the fifteen digital input signals that the message parser decodes from four status
 * bytes, each with a display name and a unit.
 */
package ch.bruker.bfb.nodetree.node.lmcb;

public enum LmcbDiSignalStatePropertyId {

	/**
	 * getName returns these display names, which need not match the constant names.
	 */
	LMCB_MA1_MAGIC_ANGLE_HOME("LB Magic Angle Home"),
	LMCB_MA2_MAGIC_ANGLE_END_POSITION("LB Magic Angle Negative Limit"),
	LMCB_B1_MAGIC_ANGLE_LIMITER_UP("LB Limiters for Magic Angle Up"),
	LMCB_B2_MAGIC_ANGLE_LIMITER_DOWN("LB Limiters for Magic Angle Down"),
	LMCB_W1_ROCKER_DOWN("LB Rocker Down"),
	LMCB_W2_ROCKER_FULL_PRESSED("LB Rocker Full Pressed"),
	LMCB_W3_ROCKER_UP("LB Rocker in Transition"),
	LMCB_L1_LIFT_UP("LB Lift at Top"),
	LMCB_L3_LIFT_DOWN("LB Lift Down"),
	LMCB_Z1_Z_ROTATION_LOCKED("LB Z Rotation Locked"),
	LMCB_Z2_Z_ROTATION_UNLOCKED("LB Z Rotation Unlocked"),
	LMCB_MOTOR_1_ACTIVE("Motor 1 State"),
	LMCB_MOTOR_1_OVER_CURRENT("Motor 1 Overcurrent"),
	LMCB_MOTOR_2_ACTIVE("Motor 2 State"),
	LMCB_MOTOR_2_OVER_CURRENT("Motor 2 Overcurrent");
	
	private String defaultName;
	private String unit;
	
	LmcbDiSignalStatePropertyId(String defaultName, String unit) {
		this.defaultName = defaultName;
		this.unit = unit;
	}
	
	/**
	 * Every constant uses this constructor, so getUnit returns an empty string for all fifteen.
	 */
	LmcbDiSignalStatePropertyId(String defaultName) {
		this.defaultName = defaultName;
		this.unit = "";
	}
		
	public String getName() {
		return defaultName;
	}
	
	public String getUnit() {
		return unit;
	}
}
