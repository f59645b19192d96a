/*
 * Writes BFB messages to the serial output with byte-count flow control and keeps the link busy
 * with pings. numSentBytesPending, guarded by this object's monitor, counts bytes written but not
 * yet released. send waits while a new message would push it past maxNumSentBytesPending, and
 * releaseMessage subtracts the bytes and notifies the waiting sender. Messages for a non-root
 * position are preceded by a routing message and followed by ping bytes. An inner thread, started
 * by startUp and ended by shutdown, pings when the trigger is enabled and the line was idle.
 */
package ch.bruker.bfb;

import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.nodetree.BfbTreePosition;
import ch.bruker.jac.ThreadPriority;
import ch.bruker.jac.main.JacMode;
import ch.bruker.serial.SerialConnectionIfc;
import ch.bruker.util.BConversion;
import ch.bruker.util.BUtil;

import java.io.OutputStream;

public class BfbPackageTransmitter implements BfbPackageTransmitterIfc {
	private volatile boolean error = false;
	private final SerialConnectionIfc connection;
	private final byte[] pingCommandBytes = new byte[2];
	/**
	 * Byte length counted for the routing message built in send; send adds it to the pending count
	 * and releaseMessage subtracts it again.
	 */
	private final int ROUTING_INFO_COMPLETE_MESSAGE_LENGTH = 4;
	private BfbMessage routingInfo;
	private int numSentBytesPending = 0;
	private int maxNumSentBytesPending = 900;
	private int maxWaitTimeMs = 1000;
	private FirstNodeWatchtogTrigger firstNodeWatchdogTrigger;

	/**
	 * Pings while running is true, using timed waits until interval has passed since the last
	 * send. stopTrigger does not notify, so the change takes effect when the current wait ends;
	 * interrupting the thread ends it.
	 */
	private class FirstNodeWatchtogTrigger extends Thread {
		private long interval = 1000;
		private volatile long lastMessageSentTime = 0;
		private volatile boolean running = false;

		public FirstNodeWatchtogTrigger() {
			super.setName("FirstNodeWatchtogTrigger, not started");
			this.setPriority(ThreadPriority.FIRST_NODE_WATCHDOG_TRIGGER.priority);
		}

		public synchronized void run() {
			super.setName("FirstNodeWatchtogTrigger " + connection.getPortName());
			while (!this.isInterrupted()) {
				try {
					if(running) {
						long timeSinceLastSend = System.currentTimeMillis() - lastMessageSentTime;
						if(timeSinceLastSend >= interval) {
							sendPing();
							Thread.sleep(1);
							// Takes back the 4 bytes (two pings of 2 bytes) that sendPing just
							// added to the pending count.
							releaseBytes(2 * pingCommandBytes.length);
							timeSinceLastSend = 0;
						}
						// Waits only for the rest of the interval: with a 1000 ms interval and a
						// send 300 ms ago it waits 700 ms, then rechecks, since messageSent may
						// have moved the time.
						wait(interval - timeSinceLastSend);
					} else {
						wait();
					}
				} catch (InterruptedException ie) {
					return;
				}
			}
		}
		
		public synchronized void startTrigger() {
			running = true;
			notify();
		}

		public synchronized void stopTrigger() {
			running = false;
		}

		public synchronized boolean isRunning() {
			return running;
		}
		
		public void messageSent() {
			lastMessageSentTime = System.currentTimeMillis();
		}

		public void stopThread() {
			try {
				BUtil.println("Stopping " + this.getName());
				this.interrupt();
				this.join(1000);
				BUtil.println(this.getName() + " stopped");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public synchronized void setInterval(long intervalMs) {
			this.interval = intervalMs;
		}
	}
	
	public BfbPackageTransmitter(SerialConnectionIfc connection) {
		this.connection = connection;
		firstNodeWatchdogTrigger = new FirstNodeWatchtogTrigger();
	}
	
	public synchronized void startUp() {
		firstNodeWatchdogTrigger.start();
	}
	
	public void shutdown() {
		firstNodeWatchdogTrigger.stopThread();
	}
	
	/**
	 * Writes the ping bytes twice, flushing each time, and counts 4 bytes as pending; if that
	 * would exceed the limit it only sleeps 1 ms and sends anyway.
	 */
	private synchronized void sendPing()
	{
		try {
			if(numSentBytesPending + 2 * pingCommandBytes.length > maxNumSentBytesPending) {
				Thread.sleep(1);
			}
			OutputStream out = connection.getOutputStream();

			out.write(pingCommandBytes);
			out.flush();
			
			out.write(pingCommandBytes);	
			out.flush();
			numSentBytesPending += 2 * pingCommandBytes.length;
			
		} catch (Exception e) {
			error = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * Clamps the count at zero and wakes one thread waiting in send.
	 */
	private synchronized void releaseBytes(int numBytes) {
		numSentBytesPending -= numBytes;
		if(numSentBytesPending < 0) {
			BUtil.println("Error release bytes");
			numSentBytesPending = 0;
		}
		notify();
	}
	
	/**
	 * Sets the maximum number of sent bytes that may be pending.
	 * @param numBytes
	 */
	public synchronized void setBufferSize(int numBytes) {
		maxNumSentBytesPending = numBytes;
		// Every buffer size change also sets the wait limit used by send back to 1000 ms.
		maxWaitTimeMs = 1000;
	}
	
	public boolean isOk()
	{
		if(error) {
			error = false;
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sends the given message.
	 * @param message
	 * @param position
	 */
	@Override
	public synchronized void send(BfbMessage message, BfbTreePosition position) {
		try {
			byte[] messageBytes = message.getCompleteByteArray();
			if (position != null && !position.isRootPosition()) {
				long time = System.currentTimeMillis();
				if(numSentBytesPending + messageBytes.length + ROUTING_INFO_COMPLETE_MESSAGE_LENGTH > maxNumSentBytesPending) {
					// wait releases this monitor, so releaseMessage can lower the count in the
					// meantime. The first wait lasts 500 ms and later ones 250 ms; after more than
					// 1200 ms (maxWaitTimeMs * 1.2) the count is forced to 0 and the message is
					// sent anyway.
					wait(maxWaitTimeMs / 2);
				}
				while(numSentBytesPending + messageBytes.length + ROUTING_INFO_COMPLETE_MESSAGE_LENGTH > maxNumSentBytesPending) {
					if(System.currentTimeMillis() > time + maxWaitTimeMs * 1.2) {
						numSentBytesPending = 0;
						BUtil.println("BfbPackageTransmitter.send(): Timeout while waiting for free space, set pending bytes to 0");
						break;
					}
					wait(maxWaitTimeMs / 4);
				}
				this.routingInfo = new BfbMessage(new BfbMessageData(16, position.getIntValue()));
				OutputStream out = connection.getOutputStream();
				if (JacMode.LOG_BFB_TRAFFIC) {
					BUtil.println("Sent message (0x): " + BConversion.byteArrayToHexString(this.routingInfo.getCompleteByteArray()));
					BUtil.println("Sent message (0x): " + BConversion.byteArrayToHexString(messageBytes));
				}
				out.write(this.routingInfo.getCompleteByteArray());
				out.write(messageBytes);
				firstNodeWatchdogTrigger.messageSent();
				// Counts the routing message and the trailing ping as well; a 10-byte message adds
				// 10 + 4 + 2 = 16, the same overhead that releaseMessage subtracts for a non-root
				// position.
				numSentBytesPending += messageBytes.length + ROUTING_INFO_COMPLETE_MESSAGE_LENGTH + pingCommandBytes.length;
				out.write(pingCommandBytes);
			} else {
				long time = System.currentTimeMillis();
				if(numSentBytesPending + messageBytes.length > maxNumSentBytesPending) {
					wait(maxWaitTimeMs / 2);
				}
				while(numSentBytesPending + messageBytes.length > maxNumSentBytesPending) {
					if(System.currentTimeMillis() > time + maxWaitTimeMs * 1.2) {
						numSentBytesPending = 0;
						BUtil.println("BfbPackageTransmitter.send(): Timeout while waiting for free space, set pending bytes to 0");
						break;
					}
					// The root path rechecks only every 1000 ms, so without a release it falls
					// through after about 1500 ms: the 500 ms first wait plus one 1000 ms wait.
					wait(maxWaitTimeMs);
				}
				OutputStream out = connection.getOutputStream();
				if (JacMode.LOG_BFB_TRAFFIC) {
					BUtil.println("Sent message (0x): " + BConversion.byteArrayToHexString(messageBytes));
				}
				out.write(messageBytes);
				out.flush();
				firstNodeWatchdogTrigger.messageSent();
				numSentBytesPending += messageBytes.length;
				out.flush();
			}
		} catch (InterruptedException e) {
		} catch (Exception e) {
			error = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * Releases the buffer space taken by sending the given message.
	 * @param message
	 * @param position
	 */
	@Override
	public synchronized void releaseMessage(BfbMessage message, BfbTreePosition position) {
		// Non-root positions add the 4 routing bytes and 2 ping bytes that send counted for them.
		int bytes = message.getTotalLength();
		if (position != null && !position.isRootPosition()) {
			bytes += ROUTING_INFO_COMPLETE_MESSAGE_LENGTH + pingCommandBytes.length;
		} 
		numSentBytesPending -= bytes;
		if(numSentBytesPending < 0) {
			BUtil.println("Error release bytes");
			numSentBytesPending = 0;
		}
		notify();
	}

	@Override
	public void startWatchDogTrigger(long intervalMs) {
		// A zero or negative interval keeps the current one, which is 1000 ms unless it has been
		// changed.
		if(intervalMs > 0) {
			firstNodeWatchdogTrigger.setInterval(intervalMs);
		}
		firstNodeWatchdogTrigger.startTrigger();
	}

	@Override
	public void stopWatchDogTrigger() {
		firstNodeWatchdogTrigger.stopTrigger();
	}

	@Override
	public boolean isWatchDogTriggerRunning() {
		return firstNodeWatchdogTrigger.isRunning();
	}
}
