/*
 * Supported serial baud rates from 300 to 921600, each carrying its numeric rate and a code equal
 * to its declaration position.
 */
package ch.bruker.serial;

import java.io.Serializable;

public enum SerialBaudRate implements Serializable {
	BAUDRATE_300(		300),
	BAUDRATE_450(		450),
	BAUDRATE_600(		600),
	BAUDRATE_900(		900),
	BAUDRATE_1200(		1200),
	BAUDRATE_1800(		1800),
	BAUDRATE_2400(		2400),
	BAUDRATE_3600(		3600),
	BAUDRATE_4800(		4800),
	BAUDRATE_7200(		7200),
	BAUDRATE_9600(		9600),
	BAUDRATE_14400(		14400),
	BAUDRATE_19200(		19200),
	BAUDRATE_28800(		28800),
	BAUDRATE_38400(		38400),
	BAUDRATE_57600(		57600),
	BAUDRATE_76800(		76800),
	BAUDRATE_115200(	115200),
	BAUDRATE_153600(	153600),
	BAUDRATE_230400(	230400),
	BAUDRATE_307200(	307200),
	BAUDRATE_460800(	460800),
	BAUDRATE_614400(	614400),
	BAUDRATE_921600(	921600);

	private int baud;

	private SerialBaudRate(int baud) {
		this.baud=baud;
	} 

	public final int getBaudValue() {
		return baud;
	}

	public final int getBfbValue() {
		// The ordinal: for example, BAUDRATE_300 gives 0 and BAUDRATE_9600 gives 10, so inserting
		// or reordering constants shifts later codes.
		return this.ordinal();
	}
}
