package ch.bruker.util.com;

import ch.bruker.util.BConversion;

import java.io.Serializable;

/**
 * A message of the Sumitomo (SHI) compressor protocol, command or answer:
 * '$' + command (3 characters) + data + CRC + '\r'. The CRC is the CRC-16/MODBUS
 * of all characters before it, written as 4 upper case hex characters.
 * The compressor answers a command it does not know with "$???,3278\r".
 */
public class SumitomoMessage implements Serializable {
	private static final long serialVersionUID = 4514702931675340412L;

	private static final int START = '$';
	private static final int TERMINATOR = 13;
	private static final int COMMAND_LENGTH = 3;
	private static final int CHECKSUM_LENGTH = 4;

	private final int[] completeMessage;

	/**
	 * Builds a message to send.
	 * @param command the 3 character command, e.g. "TEA"
	 * @param data the data behind the command, null or "" for none
	 * @throws Exception if the command does not have 3 characters
	 */
	public SumitomoMessage(String command, String data) throws Exception {
		if (command == null || command.length() != COMMAND_LENGTH) {
			throw new Exception("Command must have " + COMMAND_LENGTH + " characters");
		}
		String text = (char) START + command + ((data != null) ? data : "");
		completeMessage = new int[text.length() + CHECKSUM_LENGTH + 1];
		for (int i = 0; i < text.length(); i++) {
			completeMessage[i] = text.charAt(i);
		}
		String checksum = String.format("%04X", crc16(completeMessage, text.length()));
		for (int i = 0; i < CHECKSUM_LENGTH; i++) {
			completeMessage[text.length() + i] = checksum.charAt(i);
		}
		completeMessage[completeMessage.length - 1] = TERMINATOR;
	}

	/**
	 * Takes a complete message as sent or received (not checked).
	 * @param completeMessage the characters including the terminating '\r'
	 */
	public SumitomoMessage(int[] completeMessage) {
		this.completeMessage = new int[completeMessage.length];
		System.arraycopy(completeMessage, 0, this.completeMessage, 0, completeMessage.length);
	}

	/**
	 * CRC-16/MODBUS (reflected polynomial 0xA001, initial value 0xFFFF).
	 * @param message the characters
	 * @param length number of characters from the start to include
	 * @return the CRC
	 */
	private static int crc16(int[] message, int length) {
		int crc = 0xFFFF;
		for (int i = 0; i < length; i++) {
			crc ^= message[i] & 0xff;
			for (int bit = 0; bit < 8; bit++) {
				crc = ((crc & 1) != 0) ? ((crc >> 1) ^ 0xA001) : (crc >> 1);
			}
		}
		return crc;
	}

	/**
	 * @param buffer received characters
	 * @param validLength number of valid characters in buffer
	 * @return the length of the first message in buffer including its terminator, 0 if not complete yet
	 */
	public static int messageComplete(int[] buffer, int validLength) {
		for (int i = 0; i < validLength; i++) {
			if (buffer[i] == TERMINATOR) {
				return i + 1;
			}
		}
		return 0;
	}

	/**
	 * @param completeMessage a complete message including the terminator
	 * @return true if the message starts with '$', ends with '\r' and carries the right CRC
	 */
	public static boolean checkChecksum(int[] completeMessage) {
		int length = completeMessage.length;
		if (length < 1 + COMMAND_LENGTH + CHECKSUM_LENGTH + 1 || completeMessage[0] != START
				|| completeMessage[length - 1] != TERMINATOR) {
			return false;
		}
		int checksumStart = length - 1 - CHECKSUM_LENGTH;
		int checksum;
		try {
			checksum = Integer.parseInt(BConversion.intArrayToString(completeMessage, checksumStart, false).substring(0, CHECKSUM_LENGTH), 16);
		} catch (NumberFormatException e) {
			return false;
		}
		return checksum == crc16(completeMessage, checksumStart);
	}

	/**
	 * @return the 3 character command (fewer if the message is shorter)
	 */
	public String getCommand() {
		String text = getCompleteCommand();
		return text.substring(Math.min(1, text.length()), Math.min(1 + COMMAND_LENGTH, text.length()));
	}

	/**
	 * @return the data between command and CRC (an answer's data start with ','), "" if none
	 */
	public String getData() {
		String text = getCompleteCommand();
		int end = text.length() - 1 - CHECKSUM_LENGTH;
		return (end > 1 + COMMAND_LENGTH) ? text.substring(1 + COMMAND_LENGTH, end) : "";
	}

	/**
	 * @return the whole message as text, including the terminating '\r'
	 */
	public String getCompleteCommand() {
		return BConversion.intArrayToString(completeMessage, false);
	}

	/**
	 * @return the whole message, one character per element
	 */
	public int[] getCompleteCommandAsArray() {
		return completeMessage;
	}
}
