/*
 * Answers UDP multicast discovery requests. A background thread joins a multicast group on one
 * local address and reads datagrams of the form "serviceId#port". When the id matches the general
 * id or the current specific id, it sends back a unicast datagram holding that local address.
 * checkDhcpDeviceAdvertiser chooses the address, closes the socket when the address changes or
 * disappears, and starts a new thread on a later call once the old one has cleared started. The
 * shared socket field is what lets shutdown end the receive loop.
 */
package ch.bruker.jac.server.web;

import ch.bruker.jac.logic.ApplicationSupervision;
import ch.bruker.util.BUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

public class DeviceAdvertiser {

	public static final String	DEFAULT_MULTICAST_ADDRESS	= "230.0.0.2";
	public static final int		DEFAULT_LISTENING_PORT		= 4446;
	public static final int		DEFAULT_REPLY_PORT			= 4445;

	private final InetAddress	multicastAddress;

	private Object				specificServiceIdLock		= new Object();
	private final String		generalServiceId;
	private String				specificServiceId			= null;

	private final int			listeningPort;
	private final int			replyPort;

	private MulticastSocket		socket						= null;
	private boolean				started						= false;

	private InetAddress			dhcpAddress					= null;

	private boolean				runOnStaticAddress			= false;

	public DeviceAdvertiser(final String serviceId)
	{
		this(serviceId, DEFAULT_MULTICAST_ADDRESS, DEFAULT_LISTENING_PORT, DEFAULT_REPLY_PORT);
	}

	public DeviceAdvertiser(final String serviceId, final String mulicastAddress, final int listeningPort, final int replyPort)
	{
		this.generalServiceId = serviceId;
		this.listeningPort = listeningPort;
		this.replyPort = replyPort;
		try
		{
			multicastAddress = InetAddress.getByName(mulicastAddress);
		}
		catch (final UnknownHostException e)
		{
			// An unresolvable group address is turned into an unchecked exception, so construction
			// fails immediately.
			throw new RuntimeException("Invalid multicast address");
		}
	}

	private void run(final InetAddress serverAddress)
	{
		ApplicationSupervision.registerThread(Thread.currentThread());
		try
		{
			socket = new MulticastSocket(listeningPort);
			// Binding the group to serverAddress limits discovery to the advertised interface.
			socket.setInterface(serverAddress);
			socket.joinGroup(multicastAddress);

			BUtil.println("Advertising JAC device on " + serverAddress);
			BUtil.println("Listening for device discovery multicasts on " + multicastAddress.getHostAddress() + ":" + listeningPort);
			while (true)
			{
				final byte[] buf = new byte[256];
				final DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);

				final InetAddress clientAddress = packet.getAddress();

				// Splitting with limit 2 keeps any further '#' inside the port text, and that text
				// then fails to parse. "abc#5000" gives ["abc", "5000"], while "abc" gives a
				// single element.
				final String[] received = new String(packet.getData(), 0, packet.getLength()).split("#", 2);
				final String receivedServiceId = received[0];

				int replyPort = DEFAULT_REPLY_PORT;
				try
				{
					// A missing port makes received[1] throw, and a non-numeric port also throws.
					// Both are swallowed, so 4445 stays the reply port.
					replyPort = Integer.parseInt(received[1]);
				}
				catch (final Exception e)
				{
				}

				// Holding the lock across the match and the reply stops setSpecificServiceId from
				// changing the id partway through a check.
				synchronized (specificServiceIdLock)
				{
					if (generalServiceId.equals(receivedServiceId) || (specificServiceId != null && specificServiceId.equals(receivedServiceId)))
					{
						BUtil.println("Device discovery request from " + clientAddress + ". Sending unicast reply...");
						sendReply(serverAddress, clientAddress, replyPort);
					}
				}
			}
		}
		catch (final IOException ioe)
		{
			// Closing the socket from shutdown makes receive throw an IOException reading "Socket
			// closed". That is the normal stop path, so it is not printed.
			if (!ioe.getMessage().toLowerCase().equals("socket closed"))
			{
				ioe.printStackTrace();
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			ApplicationSupervision.unregisterThread(Thread.currentThread());
			if (socket != null)
			{
				try
				{
					socket.leaveGroup(multicastAddress);
					socket.close();
				}
				catch (final Exception e)
				{
				}
			}
			BUtil.println("Device advertiser stopped");
		}
	}

	private void sendReply(final InetAddress srcAddress, final InetAddress dstAddress, final int dstReplyPort)
	{
		DatagramSocket socket = null;
		try
		{
			// Binding to srcAddress makes the reply leave from the advertised address. The source
			// port is the configured replyPort, and the destination port comes from the request.
			socket = new DatagramSocket(replyPort, srcAddress);

			final String reply = srcAddress.getHostAddress();
			final byte[] buf = reply.getBytes();
			final DatagramPacket packet = new DatagramPacket(buf, 0, buf.length, dstAddress, dstReplyPort);

			BUtil.println("Sending reply from " + srcAddress + " to " + dstAddress + ", target port " + dstReplyPort);

			socket.send(packet);
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (socket != null)
			{
				socket.close();
			}
		}
	}

	public void setSpecificServiceId(final String specificServiceId)
	{
		synchronized (specificServiceIdLock)
		{
			this.specificServiceId = specificServiceId;
		}
	}

	public synchronized void runOnStaticAddress(final boolean run)
	{
		// Takes effect only on the next checkDhcpDeviceAdvertiser call.
		runOnStaticAddress = run;
	}

	public void shutdown()
	{
		if (socket != null)
		{
			socket.close();
		}
	}

	public synchronized void checkDhcpDeviceAdvertiser(final InetAddress defaultAddress)
	{
		try
		{
			InetAddress address = BUtil.getAddressToInterface("eth0:0");
			// On Windows or in static mode, the eth0:0 lookup is ignored and the caller's address
			// is used instead.
			if (BUtil.isWindows || runOnStaticAddress)
			{
				address = defaultAddress;
			}
			if (started)
			{
				// shut down if address has changed or there is currently no address
				if (address == null || !address.equals(dhcpAddress))
				{
					// started remains true until the thread finishes, so the block below does not
					// start a replacement during this same call.
					shutdown();
				}
			}
			if (!started)
			{
				// start if there is currently no server running and we have an address
				if (address != null)
				{
					dhcpAddress = address;
					started = true;
					new Thread() {
						@Override
						public void run()
						{
							setName("Device advertiser: (" + generalServiceId + ", " + specificServiceId + ")");
							try
							{
								DeviceAdvertiser.this.run(dhcpAddress);
							}
							catch (final Exception e)
							{
								e.printStackTrace();
							}
							// Clearing started lets a later check start a fresh advertiser thread.
							started = false;
						};
					}.start();
				}
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}
}
