package ch.bruker.jac.server.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import ch.bruker.jac.JacUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

import org.junit.Test;

/**
 * Device discovery: the advertiser, set up as PeriodicalCheck sets it up for a CU5, answers a multicast request
 * (sent on the loopback interface) that carries its service id with its address to the reply port the request
 * names, and ignores a request for another service.
 */
public class DeviceAdvertiserTest {

	@Test
	public void answersItsServiceIdWithItsAddressAndIgnoresAnotherId() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		InetAddress group = InetAddress.getByName(DeviceAdvertiser.DEFAULT_MULTICAST_ADDRESS);
		DeviceAdvertiser advertiser = new DeviceAdvertiser(JacUtil.MULTICAST_IDENTIFIER_ALL_JAC_DEVICES);
		advertiser.setSpecificServiceId(JacUtil.FirmwareNameSpace.CU5.getMulticastSpecificId());
		advertiser.runOnStaticAddress(true);

		try (MulticastSocket client = new MulticastSocket(0);
				DatagramSocket otherReplies = new DatagramSocket(0, loopback);
				DatagramSocket replies = new DatagramSocket(0, loopback)) {
			client.setInterface(loopback);
			replies.setSoTimeout(100);
			advertiser.checkDhcpDeviceAdvertiser(loopback);

			DatagramPacket reply = new DatagramPacket(new byte[256], 256);
			long deadline = System.currentTimeMillis() + 5000;
			while (true) { // until the advertiser has joined the group
				send(client, group, "ANOTHER_DEVICE_ADVERTISER_SERVICE#" + otherReplies.getLocalPort());
				send(client, group, JacUtil.FirmwareNameSpace.CU5.getMulticastSpecificId() + "#" + replies.getLocalPort());
				try {
					replies.receive(reply);
					break;
				} catch (SocketTimeoutException e) {
					if (System.currentTimeMillis() > deadline) {
						fail("no reply");
					}
				}
			}
			assertEquals("127.0.0.1", new String(reply.getData(), 0, reply.getLength()));

			otherReplies.setSoTimeout(1); // a reply to the other id would have come before the one above
			try {
				otherReplies.receive(reply);
				fail("replied to another service id");
			} catch (SocketTimeoutException expected) {
			}
		} finally {
			advertiser.shutdown();
		}
	}

	private static void send(DatagramSocket socket, InetAddress group, String request) throws Exception {
		byte[] data = request.getBytes();
		socket.send(new DatagramPacket(data, data.length, group, DeviceAdvertiser.DEFAULT_LISTENING_PORT));
	}
}
