package ch.bruker.bfb.nodetree.node.smcb;

import ch.bruker.serial.SerialBaudRate;

import java.io.Serializable;

/**
 * Configuration of one RS232 tunnel port of the SMCB (message 153):
 * <code>[port, baud rate, parity, data bits, stop bits]</code>, as for the LMCB.
 */
public class SmcbSerialConfiguration implements Serializable {

	private static final long serialVersionUID = -8195067304021575319L;

	/**
	 * RS232 tunnel ports of the SMCB.
	 */
	public enum Port {
		RS232_0(0),
		RS232_1(1);

		private final int value;

		private Port(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private final Port port;
	private final SerialBaudRate baudrate;
	private final int parity;
	private final int dataBits;
	private final int stopBits;

	/**
	 * @param port tunnel port
	 * @param baudrate baud rate (sent as its BFB value)
	 * @param parity parity code (0: none)
	 * @param dataBits number of data bits
	 * @param stopBits stop bits times ten (10: one stop bit)
	 */
	public SmcbSerialConfiguration(Port port, SerialBaudRate baudrate, int parity, int dataBits, int stopBits) {
		this.port = port;
		this.baudrate = baudrate;
		this.parity = parity;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
	}

	/**
	 * @return the data of the configuration message
	 */
	public int[] getConfigMessage() {
		return new int[] { port.getValue(), baudrate.getBfbValue(), parity, dataBits, stopBits };
	}
}
