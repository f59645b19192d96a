/*
 * Enumerates digital outputs as property ids. Each pairs a display name with an int id, served
 * through PropertyIdIfc plus getId.
 */
package ch.bruker.bfb.nodetree.node.lmcb;

import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

public enum LmcbDoPropertyId implements PropertyIdIfc {

	/**
	 * Ids are not contiguous: 0x05 and 0x09 through 0x0e are not assigned to any constant.
	 */
	LMCBIO_B2_MA_LIMITERS_DOWN("Move Limiters Down 1/2", 0x01),
	LMCBIO_B1_MA_LIMITERS_UP("Move Limiters Up 2/2", 0x02),
	LMCBIO_W2_REDUCED_ROCKER_PRESSURE("Reduced Rocker Pressure 1/2", 0x03),
	LMCBIO_W2_FULL_ROCKER_PRESSURE("Reduced Rocker Pressure 2/2", 0x04),
	LMCBIO_W3_MOVE_ROCKER_UP("Move Rocker Up 1/2", 0x06),
	LMCBIO_W1_MOVE_ROCKER_DOWN("Move Rocker Down 2/2", 0x07),
	LMCBIO_A1_DRIVING_PIN("Drive Pin", 0x08),
	LMCBIO_B_RELEASE_LIFT_BRAKE("Release Lift Brake", 0x0f),
	LMCBIO_Z1_UNLOCK_Z_ROTATION("Unlock Z Rotation 1/2", 0x12),
	LMCBIO_Z2_LOCK_Z_ROTATION("lock Z Rotation 2/2", 0x13),
	LMCBIO_FORWARD_LIMIT_A_MOTOR_1("Forward Limit A Motor 1", 0x1C),
	LMCBIO_FORWARD_LIMIT_B_MOTOR_1("Forward Limit B Motor 1", 0x1D),
	LMCBIO_FORWARD_LIMIT_A_MOTOR_2("Forward Limit A Motor 2", 0x1E),
	LMCBIO_FORWARD_LIMIT_B_MOTOR_2("Forward Limit B Motor 2", 0x1F);
	
	private String defaultName;
	private int id;
	
	LmcbDoPropertyId(String defaultName, int id) {
		this.defaultName = defaultName;
		this.id = id;
	}
		
	@Override
	public String getName() {
		return defaultName;
	}
	
	@Override
	public String getUnit() {
		// Outputs carry no unit, so every constant reports an empty string.
		return "";
	}
	
	public int getId() {
		return id;
	}
}
