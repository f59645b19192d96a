/*
 * Builds, reads and checks ASCII telegrams held as int arrays of character codes. A telegram is a
 * three-char address, two-char command, three-char parameter, two-digit data length, the data, a
 * three-digit checksum and a terminator of 13 (carriage return). The field constructor validates
 * lengths and left-pads each field with '0'. The other two constructors take existing text or
 * codes without checks. The getters read fixed positions, and checkChecksum verifies a received
 * frame.
 */
package ch.bruker.bfb.nodetree.node.pcuio;

import ch.bruker.util.BConversion;

import java.io.Serializable;

public class TpCommand implements Serializable {
	private static final long serialVersionUID = -6220566124637403118L;

	public static final int ADDRESS_LENGTH = 3;
	public static final int COMMAND_LENGTH = 2;
	public static final int PARAMETER_LENGTH = 3;
	public static final int LENGTH_LENGTH = 2;
	public static final int MAX_DATA_LENGTH = 99;
	public static final int CHECKSUM_LENGTH = 3;
	
	public static final int TERMINATOR = 13;

	private final int[] completeCommand;
	
	public TpCommand(String address, String command, String parameter, String data) throws Exception{
		if(address.length() > ADDRESS_LENGTH) 		throw new Exception("Address too long");
		if(command.length() > COMMAND_LENGTH) 		throw new Exception("Command too long");
		if(parameter.length() > PARAMETER_LENGTH) 	throw new Exception("Parameter too long");
		// Data is limited to 99 characters because its length must fit the two-digit length field.
		if(data.length() > MAX_DATA_LENGTH) 		throw new Exception("Parameter too long");
		
		// The frame is 14 entries plus the data length, so empty data gives 14 entries and data
		// "AB" gives 16.
		completeCommand = new int[ADDRESS_LENGTH + COMMAND_LENGTH + PARAMETER_LENGTH + LENGTH_LENGTH + data.length() + CHECKSUM_LENGTH + 1];
		
		add( address, ADDRESS_LENGTH, 0);
		add( command, COMMAND_LENGTH, ADDRESS_LENGTH);
		add( parameter, PARAMETER_LENGTH, ADDRESS_LENGTH + COMMAND_LENGTH );
		// Data "AB" writes the length as "02".
		add( getLength(data), LENGTH_LENGTH, ADDRESS_LENGTH + COMMAND_LENGTH + PARAMETER_LENGTH );
		add( data, data.length(), ADDRESS_LENGTH + COMMAND_LENGTH + PARAMETER_LENGTH + LENGTH_LENGTH );
		
		// The checksum slots are still 0 here, and getChecksum's loop leaves them out anyway.
		add( getChecksum(), CHECKSUM_LENGTH, ADDRESS_LENGTH + COMMAND_LENGTH + PARAMETER_LENGTH + LENGTH_LENGTH + data.length() );
		completeCommand[completeCommand.length - 1] = TERMINATOR;
	}
	
	
	public TpCommand(String value){
		completeCommand = new int[value.length()];
		add( value, value.length(), 0);
	}
	
	/**
	 * Copies the codes, so later changes to the caller's array do not alter this telegram.
	 */
	public TpCommand(int[] command){
		completeCommand = new int[command.length];
		System.arraycopy(command, 0, completeCommand, 0, completeCommand.length);
	}
	
	
	/**
	 * The first maxLength minus length positions get '0', so "5" in width 3 becomes '0','0','5'. A
	 * longer string has only its leading maxLength characters copied.
	 */
	private void add(String string, int maxLength, int offset){
		int zeros = maxLength - string.length();		
		int index = 0;
		
		for(int i = 0; i < maxLength; i++){
			if(i < zeros)
				completeCommand[offset + i] = (int)'0';
			else
				completeCommand[offset + i] = (int)(string.charAt(index++));
		}
	}
	
	public String getCompleteCommand() {
		return BConversion.intArrayToString(completeCommand, false);
	}
	
	public int[] getCompleteCommandAsArray() {
		// Returns the internal array itself, not a copy.
		return completeCommand;
	}
	
	private String getLength(String data){
		return Integer.toString(data.length());
	}
	
	private String getChecksum(){
		int sum = 0;
		for(int i = 0; i < (completeCommand.length - (1 + CHECKSUM_LENGTH)) ; i++){
			sum += completeCommand[i];
		}
		// The sum of all codes before the checksum is taken modulo 256 and written in decimal. A
		// sum of 700 gives 188, while 65 gives "65", which add pads to "065".
		sum %= 256;
		return Integer.toString(sum);
	}
	
	public static boolean checkChecksum(int[] completeCommand){
		
		// A frame needs at least the three checksum digits plus the terminator.
		if(completeCommand.length < 1 + CHECKSUM_LENGTH) {
			return false;
		}
		if(completeCommand[completeCommand.length - 1] != TERMINATOR) {
			return false;
		}
		
		// parse checksum (three ASCII digits before the terminator)
		int checksum = 	(completeCommand[completeCommand.length - 2] - '0') +
						10*(completeCommand[completeCommand.length - 3] - '0') +
						100*(completeCommand[completeCommand.length - 4] - '0');
		
		// calc sum
		int sum = 0;
		for(int i = 0; i < (completeCommand.length - (1 + CHECKSUM_LENGTH)) ; i++){
			sum += completeCommand[i];
		}
		sum %= 256;
		if(sum != checksum) return false;
		
		return true;
	}
	
	public static boolean checkChecksum(String completeCommand){
		// The string's bytes in the platform default charset are turned into unsigned codes before
		// the check.
		return checkChecksum(BConversion.unsignedByteArrayToIntArray(completeCommand.getBytes()));
	}
	
	
	public String getAddress() {
		String address = String.valueOf((char)completeCommand[0]) +
							String.valueOf((char)completeCommand[1]) +
							String.valueOf((char)completeCommand[2]);
		
		return address;
	}
	

	public String getCommand() {
		String command = String.valueOf((char)completeCommand[3]) +
		  					String.valueOf((char)completeCommand[4]);		
		return command;
	}
	
	
	public String getParameter() {
		String param = 	String.valueOf((char)completeCommand[5]) +
						String.valueOf((char)completeCommand[6]) + 
						String.valueOf((char)completeCommand[7]);
		return param;
	}
	
	
	public String getData() {
		String strLength =  	String.valueOf((char)completeCommand[8]) +
								String.valueOf((char)completeCommand[9]);
		
		// Two digits at positions 8 and 9 give the data length; "05" gives 5, and a non-digit
		// makes Integer.valueOf throw NumberFormatException.
		int length = Integer.valueOf(strLength);

		StringBuffer buf = new StringBuffer(length);
		
		for(int i = 10; i < 10+length; i++){
			buf.append((char)completeCommand[i]);
		}
		
		
		return buf.toString();
	}
}
