package ch.bruker.bfb.message;

import ch.bruker.util.BConversion;

/**
 * Error reported by the CU5 IO board, decoded with its error code table.
 */
public class BfbCu5IoErrorException extends BfbErrorException {

	private static final long serialVersionUID = 2907511740519390672L;

	/**
	 * CU5 IO error codes.
	 */
	public enum ErrorCode {
		UNDEFINED_ERROR(Integer.MAX_VALUE, "undefined error"),

		NO_ERROR(0x00, "no error"),
		ILLEGAL_PARAM_CMD(0x01, "illegal parameter/command"),
		VALUE_OUT_OF_RANGE(0x02, "value out of range"),
		ADC_INIT_ERROR(0x03, "ADC init error"),
		BIS_MISSING(0x04, "BIS missing"),

		ERROR_EADC(0x05, "external ADC error"),
		ERROR_IADC(0x06, "internal ADC error"),
		ERROR_I2C(0x07, "I2C error"),
		ERROR_HW_FAULT_STAY_BOOT(0x08, "hardware fault, stays in boot loader"),
		ERROR_NMI_IR_STAY_BOOT(0x09, "NMI interrupt, stays in boot loader"),
		ERROR_UNEXP_IR_STAY_BOOT(0x0A, "unexpected interrupt, stays in boot loader"),

		UPLINK_CHECKSUM_ERROR(0x14, "uplink checksum error"),
		PORT0_CHECKSUM_ERROR(0x15, "port 0 checksum error"),
		PORT1_CHECKSUM_ERROR(0x16, "port 1 checksum error"),
		PORT2_CHECKSUM_ERROR(0x17, "port 2 checksum error"),
		PORT3_CHECKSUM_ERROR(0x18, "port 3 checksum error"),
		UPLINK_RX_FIFO_OVERFLOW(0x19, "uplink rx fifo overflow"),
		PORT0_RX_FIFO_OVERFLOW(0x1A, "port 0 rx fifo overflow"),
		PORT1_RX_FIFO_OVERFLOW(0x1B, "port 1 rx fifo overflow"),
		PORT2_RX_FIFO_OVERFLOW(0x1C, "port 2 rx fifo overflow"),
		PORT3_RX_FIFO_OVERFLOW(0x1D, "port 3 rx fifo overflow"),
		UPLINK_TX_FIFO_OVERFLOW(0x1E, "uplink tx fifo overflow"),
		PORT0_TX_FIFO_OVERFLOW(0x1F, "port 0 tx fifo overflow"),
		PORT1_TX_FIFO_OVERFLOW(0x20, "port 1 tx fifo overflow"),
		PORT2_TX_FIFO_OVERFLOW(0x21, "port 2 tx fifo overflow"),
		PORT3_TX_FIFO_OVERFLOW(0x22, "port 3 tx fifo overflow");

		private String msg;
		private int value;

		private ErrorCode(int value, String msg) {
			this.msg = msg;
			this.value = value;
		}

		@Override
		public String toString() {
			return msg;
		}

		public int getValue() {
			return value;
		}
	}

	public ErrorCode errorCode = ErrorCode.UNDEFINED_ERROR;

	/**
	 * Constructor which takes the general error exception and sets the matching ErrorCode.
	 * @param errorException the general error exception
	 */
	public BfbCu5IoErrorException(BfbErrorException errorException) {
		super(errorException.getBfbMessage());
		setErrorCode();
	}

	private void setErrorCode() {
		for (ErrorCode e : ErrorCode.values()) {
			if (e.getValue() == errorMessageData.getMessage()[0]) {
				errorCode = e;
				break;
			}
		}
	}

	/**
	 * @return "code: text"; the text sent by the device if the error message
	 * contained more than the error code, else the text of the error code.
	 */
	@Override
	public String getMessage() {
		int errorCodeInt = errorMessageData.getMessage()[0];
		if (errorMessageData.getLength() <= 2 && errorCode != null) {
			return errorCode.getValue() + ": " + errorCode.toString();
		} else {
			return errorCodeInt + ": " + BConversion.intArrayToString(errorMessageData.getMessage(), 1, true);
		}
	}
}
