package ch.bruker.bfb;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;

import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.nodetree.BfbTreePosition;
import ch.bruker.serial.FixComPortDevice;
import ch.bruker.serial.SerialConnectionIfc;
import ch.bruker.util.BConversion;
import jssc.SerialPortEventListener;

/**
 * The send side of a serial line: frames wait until the line's buffer has room for them.
 */
public class BfbPackageTransmitterTest {

	private final ByteArrayOutputStream line = new ByteArrayOutputStream();

	/**
	 * Routed sends that wait for buffer space go out as soon as the pending message is released, not after the wait
	 * timeout, each behind the routing frame of its own port.
	 */
	@Test
	public void sendsWaitingForSpaceGoOutWhenThePendingMessageIsReleased() throws Exception {
		BfbPackageTransmitter transmitter = new BfbPackageTransmitter(new SerialConnectionIfc() {
			public InputStream getInputStream() { return null; }
			public OutputStream getOutputStream() { return line; }
			public String getPortName() { return "ttyTEST0"; }
			public void registerSerialPortEventListener(SerialPortEventListener listener) { }
		});
		transmitter.setBufferSize(20);
		BfbMessage pending = new BfbMessage(new BfbMessageData(1, new int[14])); // fills the buffer
		transmitter.send(pending, null);
		line.reset();
		FixComPortDevice port = new FixComPortDevice("ttyTEST0");
		BfbMessage toPort0 = new BfbMessage(new BfbMessageData(0xA0));
		BfbMessage toPort3 = new BfbMessage(new BfbMessageData(0xB3));
		Thread sender0 = sendInBackground(transmitter, toPort0, new BfbTreePosition(port, 0));
		Thread sender3 = sendInBackground(transmitter, toPort3, new BfbTreePosition(port, 3));
		Thread.sleep(100);

		long released = System.currentTimeMillis();
		transmitter.releaseMessage(pending, null);
		sender0.join(5000);
		sender3.join(5000);

		long waitedMs = System.currentTimeMillis() - released;
		assertTrue("sent " + waitedMs + " ms after the release", waitedMs < 1000); // the wait times out after 1200 ms
		String sent = BConversion.byteArrayToHexString(line.toByteArray());
		assertTrue(sent, sent.contains(routed(toPort0, new BfbTreePosition(port, 0))));
		assertTrue(sent, sent.contains(routed(toPort3, new BfbTreePosition(port, 3))));
	}

	private static Thread sendInBackground(final BfbPackageTransmitter transmitter, final BfbMessage message, final BfbTreePosition position) {
		Thread sender = new Thread() {
			@Override
			public void run() {
				transmitter.send(message, position);
			}
		};
		sender.start();
		return sender;
	}

	/** the routing frame to the position followed by the message, as hex */
	private static String routed(BfbMessage message, BfbTreePosition position) {
		BfbMessage routingInfo = new BfbMessage(new BfbMessageData(16, position.getIntValue()));
		return BConversion.byteArrayToHexString(routingInfo.getCompleteByteArray()) + " "
				+ BConversion.byteArrayToHexString(message.getCompleteByteArray());
	}
}
