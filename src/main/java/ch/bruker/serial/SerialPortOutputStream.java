package ch.bruker.serial;

import java.io.IOException;
import java.io.OutputStream;

import jssc.SerialPort;
import jssc.SerialPortException;

/**
 * Outputstream to write to a serial port.
 */
public class SerialPortOutputStream extends OutputStream {

	private final SerialPort serialPort;

	/**
	 * The OutputStream will make use of the given SerialPort object to write to
	 * the serial line. See documentation of the jssc library for further
	 * information.
	 * 
	 * @param serialPort
	 *            SerialPort object for writing to a serial line
	 */
	public SerialPortOutputStream(SerialPort serialPort) {
		this.serialPort = serialPort;
	}

	/**
	 * Writes a byte to the serial port.
	 * 
	 * @param b
	 *            byte to write
	 * @throws IOException
	 *             if writing an byte fails
	 */
	@Override
	public void write(int b) throws IOException {
		try {
			boolean status = serialPort.writeByte((byte) b);
			if (!status)
				throw new IOException("Could not write to serial port");
		} catch (SerialPortException e) {
			throw new IOException("Could not write to serial port", e);
		}
	}

	/**
	 * Writes a byte array to the serial port.
	 * 
	 * @param b
	 *            byte array to write
	 * @throws IOException
	 *             if writing the byte array fails.
	 */
	@Override
	public void write(byte[] b) throws IOException {
		try {
			boolean status = this.serialPort.writeBytes(b);
			if (!status)
				throw new IOException("Could not write to serial port");
		} catch (SerialPortException e) {
			throw new IOException("Could not write to serial port", e);
		}
	}

}
