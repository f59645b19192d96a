package ch.bruker.bfb.message;

/**
 * Generic BFB control commands. Each is sent as the single data byte of the
 * BFB control message (id 131). The values must not clash with the node
 * specific control commands (4, 5, 40, 41, 50-55).
 */
public enum BfbCommand {
	/** read the BIS, answer id 0 */
	GET_BIS(10),
	/** read the device type, answer id 1 */
	GET_DEVICE_TYPE(11),
	/** read the firmware version, answer id 2 */
	GET_FIRMWARE_VERSION(12),
	/** read the maximum baud rate, answer id 3 */
	GET_MAXIMUM_BAUDRATE(13),
	/** read the required 24V current, answer id 4 */
	GET_REQUIRED_24V_CURRENT(14),
	/** enter the boot loader for a firmware download */
	PREPARE_FOR_DOWNLOAD(20),
	/** restart the device */
	RESET_DEVICE(21),
	/** start sending the periodic messages */
	START_AUTOSCAN(30),
	/** stop sending the periodic messages */
	STOP_AUTOSCAN(31),
	START_TESTMODE(32),
	STOP_TESTMODE(33),
	/** CU5 IO: send the diode temperatures in volt */
	SEND_DIODE_TEMP_IN_VOLT(60),
	/** CMU IO buzzer */
	CMD_BUZZER_ON(61),
	CMD_BUZZER_OFF(62),
	/** CMU CCA compressor */
	CCA_CMD_COMPRESSOR_ON(63),
	CCA_CMD_COMPRESSOR_OFF(64),
	/** JAC0 alarm relay */
	JAC_ALARM_ON(70),
	JAC_ALARM_OFF(71),
	/** JAC0: send the clock calibration pulse */
	ENABLE_CAL_PULSE(72),
	/** JAC1: also send the private measurement messages */
	JAC_PRIVATE_MESSAGES_ON(73),
	/** JAC1: read the DCO diagnostics, answer id 0x22 */
	GET_DCO_DIAGNOSTICS(74),
	/** JAC1: read the Allan Bradley level sensor info, answer id 0x23 */
	GET_ALLAN_BRADLEY_SENSOR_INFO(75);

	private final int value;

	private BfbCommand(int value) {
		this.value = value;
	}

	/**
	 * @return the command byte sent in the control message (id 131)
	 */
	public int getValue() {
		return value;
	}

	/**
	 * @return the control message (id 131) carrying this command
	 */
	public BfbMessage getBfbMessage() {
		return new BfbMessage(new BfbMessageData(131, value));
	}
}
