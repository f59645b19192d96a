package ch.bruker.bfb;

import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.nodetree.BfbTreePosition;

public interface BfbPackageTransmitterIfc {

	/**
	 * Sends the given message.
	 * @param message
	 * @param position
	 */
	public void send(BfbMessage message, BfbTreePosition position);
	
	/**
	 * Is used to release the buffer space created by sending the given message.
	 * @param message
	 * @param position
	 */
	public void releaseMessage(BfbMessage message, BfbTreePosition position);
	
	/**
	 * Starts the watchdog trigger. While running, the transmitter sends
	 * watchdog pings towards the first node whenever no message was sent
	 * within the interval.
	 * @param intervalMs
	 */
	public void startWatchDogTrigger(long intervalMs);
	
	public void stopWatchDogTrigger();
	
	public boolean isWatchDogTriggerRunning();
}
