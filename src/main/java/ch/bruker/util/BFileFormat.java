package ch.bruker.util;

/**
 * Checks of file formats.
 */
public class BFileFormat {

	/**
	 * Checks that the text is an Intel HEX file: every non-empty line is a record
	 * ':' + byte count + address + type + data + checksum in hex pairs, the byte count
	 * fits the line, the record checksum is right, and the last record is the
	 * end-of-file record (type 01).
	 * @param hexText the content of the file
	 * @throws Exception describing the first fault found
	 */
	public static void fileFormatCheckIntelHex(byte[] hexText) throws Exception {
		String[] lines = new String(hexText, "ISO-8859-1").split("\r\n|\r|\n");
		boolean endOfFile = false;
		for (int lineNumber = 1; lineNumber <= lines.length; lineNumber++) {
			String line = lines[lineNumber - 1].trim();
			if (line.isEmpty()) {
				continue;
			}
			if (endOfFile) {
				throw new Exception("Intel hex: record after end of file record, line " + lineNumber);
			}
			if (line.charAt(0) != ':' || line.length() < 11 || (line.length() % 2) != 1) {
				throw new Exception("Intel hex: malformed record, line " + lineNumber);
			}
			int[] bytes = new int[(line.length() - 1) / 2];
			int sum = 0;
			for (int i = 0; i < bytes.length; i++) {
				try {
					bytes[i] = Integer.parseInt(line.substring(1 + 2 * i, 3 + 2 * i), 16);
				} catch (NumberFormatException e) {
					throw new Exception("Intel hex: no hex digits, line " + lineNumber);
				}
				sum += bytes[i];
			}
			if (bytes[0] != bytes.length - 5) {
				throw new Exception("Intel hex: wrong byte count, line " + lineNumber);
			}
			if ((sum & 0xff) != 0) {
				throw new Exception("Intel hex: checksum error, line " + lineNumber);
			}
			if (bytes[3] > 5) {
				throw new Exception("Intel hex: unknown record type " + bytes[3] + ", line " + lineNumber);
			}
			endOfFile = (bytes[3] == 1);
		}
		if (!endOfFile) {
			throw new Exception("Intel hex: end of file record missing");
		}
	}
}
