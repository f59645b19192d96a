package ch.bruker.bfb.message;

import ch.bruker.util.BConversion;

/**
 * Error reported by the CMU IO board, decoded with its error code table.
 */
public class BfbCmuIoErrorException extends BfbErrorException {

	private static final long serialVersionUID = -6620193519414860385L;

	/**
	 * CMU IO error codes.
	 */
	public enum ErrorCode {
		UNDEFINED_ERROR(Integer.MAX_VALUE, "undefined error"),

		NO_ERROR(0x00, "no error"),
		ILLEGAL_PARAM_CMD(0x01, "illegal parameter/command"),
		VALUE_OUT_OF_RANGE(0x02, "value out of range"),
		ADC_INIT_ERROR(0x03, "ADC init error"),
		BIS_MISSING(0x04, "BIS missing");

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
	 * Constructor which checks the error code inside the error message and sets the matching ErrorCode.
	 * @param errorMessage the received error message data
	 */
	public BfbCmuIoErrorException(BfbMessageData errorMessage) {
		super(errorMessage);
		setErrorCode();
	}

	/**
	 * Constructor which takes the general error exception and sets the matching ErrorCode.
	 * @param errorException the general error exception
	 */
	public BfbCmuIoErrorException(BfbErrorException errorException) {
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
