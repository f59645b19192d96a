package ch.bruker.serial;

import java.io.IOException;
import java.io.InputStream;

import jssc.SerialPort;
import jssc.SerialPortException;

/**
 * Inputstream to read from a serial port. It registers no event listener of its
 * own (the owner of the port does), and closing it leaves the port open.
 */
public class SerialPortInputStream extends InputStream {

	private final SerialPort serialPort;

	/**
	 * The InputStream will make use of the given SerialPort object to read from
	 * the serial line. See documentation of the jssc library for further
	 * information.
	 * 
	 * @param serialPort
	 *            SerialPort object for reading from a serial line
	 */
	public SerialPortInputStream(SerialPort serialPort) {
		this.serialPort = serialPort;
	}

	/**
	 * Reads one byte from the serial port, waiting until one is received.
	 * 
	 * @return the byte as value 0..255
	 * @throws IOException
	 *             if reading fails
	 */
	@Override
	public int read() throws IOException {
		try {
			return serialPort.readBytes(1)[0] & 0xff;
		} catch (SerialPortException e) {
			throw new IOException("Could not read from serial port", e);
		}
	}

	/**
	 * Reads len bytes from the serial port, waiting until all are received.
	 * 
	 * @return the number of bytes read (len)
	 * @throws IOException
	 *             if reading fails
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		try {
			byte[] received = serialPort.readBytes(len);
			System.arraycopy(received, 0, b, off, received.length);
			return received.length;
		} catch (SerialPortException e) {
			throw new IOException("Could not read from serial port", e);
		}
	}

	/**
	 * @return the number of bytes received and not yet read
	 * @throws IOException
	 *             if the port cannot be asked
	 */
	@Override
	public int available() throws IOException {
		try {
			return serialPort.getInputBufferBytesCount();
		} catch (SerialPortException e) {
			throw new IOException("Could not read from serial port", e);
		}
	}

}
