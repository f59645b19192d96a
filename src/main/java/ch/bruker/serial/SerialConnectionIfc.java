/*
 * Contract for a serial link that exposes its byte streams and its resolved port name, and lets a
 * jssc event listener be registered.
 */
package ch.bruker.serial;

import java.io.InputStream;
import java.io.OutputStream;

import jssc.SerialPortEventListener;

public interface SerialConnectionIfc {

	//getter
	/**
	 * @return the inputStream
	 */
	public InputStream getInputStream();
	/**
	 * @return the outputStream
	 */
	public OutputStream getOutputStream();
	public String getPortName();
	public void registerSerialPortEventListener(SerialPortEventListener listener);
}
