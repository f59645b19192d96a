/*
 * Reads length-prefixed BFB frames from a serial connection on its own thread and passes each
 * decoded message to a BfbPackageReceiverListener. The constructor registers this object as the
 * port's event listener. serialEvent then sets dataPending and notifies the run loop, which clears
 * the flag and calls read. read consumes every complete frame that is already buffered. On any
 * framing, timeout or checksum failure it sets the error flag, which isOk reports, and drains the
 * input with flushQueue so parsing restarts on fresh bytes.
 */
package ch.bruker.bfb;

import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.jac.ThreadPriority;
import ch.bruker.jac.main.JacMode;
import ch.bruker.serial.SerialConnectionIfc;
import ch.bruker.util.BConversion;
import ch.bruker.util.BUtil;

import java.io.InputStream;

import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;

public class BfbPackageReceiver extends Thread implements SerialPortEventListener {
	
	private final SerialConnectionIfc connection;
	private volatile boolean running = false;
	private final BfbPackageReceiverListener packageReceiverListener;
	private volatile boolean error = false;
	/**
	 * Guarded by this object's monitor: it is set in serialEvent and cleared in run, so an RXCHAR
	 * that arrives while read is busy still causes another read pass.
	 */
	private boolean dataPending = false;
	private static final int RECEIVE_TIMEOUT_MS = 5000;

	public BfbPackageReceiver(SerialConnectionIfc connection, BfbPackageReceiverListener packageReceiverListener) {
		super("BfbPackageReceiver_" + connection.getPortName());
		this.setPriority(ThreadPriority.BFB_PACKAGE_RECEIVER.priority);
		this.packageReceiverListener = packageReceiverListener;
		this.connection = connection;
		this.connection.registerSerialPortEventListener(this);
	}

	@Override
	public void run() {
		running = true;
		while (running) {
			try {
				synchronized(this) {
					while (!dataPending) {
						wait();
					}
					dataPending = false;
				}
				read();
			} catch (InterruptedException ie) {
				// Restores the interrupt status; the loop itself only ends once stopThread has
				// cleared running.
				this.interrupt();
			} catch (Exception e) {
				error = true;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Discards all bytes currently available, in chunks of at most 1024 bytes, logs each chunk in
	 * hex and returns the count. It stops when nothing remains, when a read fails, or after
	 * RECEIVE_TIMEOUT_MS (5000 ms), so a device that keeps sending cannot hold the thread.
	 */
	private int flushQueue() {
		int flushedBytes = 0;
		byte[] buffer = new byte[1024];
		int bytesRead = 0;
		InputStream in = connection.getInputStream();
		Long startTime = System.currentTimeMillis();
		try
		{
			while (in != null && in.available() > 0) {
				try
				{
					bytesRead = in.read(buffer, 0, Math.min(buffer.length, in.available()));
					BUtil.println("BfbPackageReceiver.flushQueue(): " + BConversion.byteArrayToHexString(buffer, bytesRead));
				}
				catch(Exception e) {
					return flushedBytes;
				}
				flushedBytes += bytesRead;
				if(System.currentTimeMillis() > (startTime + RECEIVE_TIMEOUT_MS)) {
					BUtil.println("BfbPackageReceiver.flushQueue() timed out after " + RECEIVE_TIMEOUT_MS + "ms");
					return flushedBytes;
				}
			}
		}
		catch(Exception e) {
			return flushedBytes;
		}

		return flushedBytes;
	}

	public void stopThread() {
		try {
			BUtil.println("Stopping " + this.getName());
			running = false;
			this.interrupt();
			this.join(1000);
			BUtil.println(this.getName() + " stopped");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reading the flag clears it, so each failure is reported once and later calls return true
	 * until the next error.
	 */
	public boolean isOk()
	{
		if(error) {
			error = false;
			return false;
		} else {
			return true;
		}
	}
	
	private void read() throws InterruptedException {
		running = true;
		InputStream in = null;
		int dataLength;
		long startTime;
		byte[] message = new byte[256];
		int bytesRead;
		try {
			in = connection.getInputStream();
			while (in != null && in.available() > 0) {
				dataLength = in.read();
				// The buffer holds the length byte plus dataLength + 1 following bytes, so 254 is
				// the largest length that fits (1 + 255 = 256).
				if (dataLength > 254 || dataLength < 0) {
					throw new Exception("Illegal length read: " + dataLength);
				} else {
					startTime = System.currentTimeMillis();
					// Spins until the rest of the frame is buffered and gives up after 5000 ms;
					// for a length byte of 10 it waits for 11 more bytes.
					while (in.available() < dataLength + 1) { 
						if (System.currentTimeMillis() > (startTime + RECEIVE_TIMEOUT_MS)) {
							throw new Exception("Receive Timeout");
						}
					}
					message[0] = (byte) dataLength;
					// A read can still return fewer bytes, so the count is checked before the
					// checksum.
					bytesRead = in.read(message, 1, dataLength + 1);
					if (bytesRead == dataLength + 1) {
						if(BfbMessage.checkChecksum(message)) {
							BfbMessage bfbMessage = new BfbMessage(message);
							if(JacMode.LOG_BFB_TRAFFIC) {
								if(bfbMessage.getMessageData() != null) {
									BUtil.println("Received message (0x): " + BConversion.byteArrayToHexString(bfbMessage.getCompleteByteArray()));
								} else {
									BUtil.println("Received ack");
								}
							}
							packageReceiverListener.messageReceived(bfbMessage.getMessageData());
						} else {
							BUtil.println("Received message checksum error! Complete message (0x): " + BConversion.byteArrayToHexString(message, Math.min(dataLength + 2, 256)));
							// When JacMode.getMode(1) is false, the checksum error takes the error
							// path and the queue is flushed; otherwise the bad frame is dropped
							// and parsing continues with the next length byte.
							if(!JacMode.getMode(1)) {
								throw new Exception("Checksum error continued");
							}
						}
					} else {
						throw new Exception("Illegal length read, datalength + 1: " + (dataLength + 1) + ", read: " + bytesRead);
					}
				}
			}
		} catch (InterruptedException ie) {
			// Passed on so that run restores the interrupt status instead of treating it as a read
			// error.
			throw ie;
		} catch (Exception e) {
			error = true;
			e.printStackTrace();
			int flushedBytes = flushQueue();
			BUtil.println("InQueue: flushed " + flushedBytes + " bytes");
		}
	}

	/**
	 * Synchronized so the flag update and notify happen under the monitor that run waits on; only
	 * RXCHAR wakes the reader, and other event types are just logged.
	 */
	@Override
	public synchronized void serialEvent(SerialPortEvent event) {
		if (event.getEventType() == SerialPortEvent.RXCHAR) {
			dataPending = true;
			this.notify();
		} else if (event.getEventType() == SerialPortEvent.TXEMPTY) {
			// transmit buffer empty events are ignored
		} else {
			String event_name = "unknown";
			if (event.getEventType() == SerialPortEvent.BREAK) {
				event_name = "break";
			} else if (event.getEventType() == SerialPortEvent.ERR) {
				event_name = "err";
			} else if (event.getEventType() == SerialPortEvent.CTS) {
				event_name = "cts";
			} else if (event.getEventType() == SerialPortEvent.DSR) {
				event_name = "dsr";
			} else if (event.getEventType() == SerialPortEvent.RING) {
				event_name = "ring";
			} else if (event.getEventType() == SerialPortEvent.RLSD) {
				event_name = "rlsd";
			} else if (event.getEventType() == SerialPortEvent.RXFLAG) {
				event_name = "rxflag";
			}
			BUtil.println("BfbPackageReceiver.serialEvent(): error unhandled event: " + event.getEventType() + ": " + event_name);
		}
	}
}
