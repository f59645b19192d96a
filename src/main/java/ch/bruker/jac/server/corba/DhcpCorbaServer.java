package ch.bruker.jac.server.corba;

import ch.bruker.jac.config.Configuration;
import ch.bruker.util.BUtil;

import java.net.InetAddress;

public class DhcpCorbaServer extends CorbaServer
{
	private boolean started = false;
	private InetAddress dhcpAddress = null;
	
	public synchronized void checkDhcpCorba(final Configuration configuration)
	{
		try
		{
			InetAddress address = BUtil.getAddressToInterface("eth0:0");
			
			// Stop when the DHCP address is gone or has changed
			if (started && (address == null || !address.equals(dhcpAddress)))
			{
				shutdown();
			}
			// Start when DHCP is there and corba not running yet
			if (!started && address != null)
			{
				dhcpAddress = address;
				started = true;
				initialize(address, configuration);

				(new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							DhcpCorbaServer.this.run();
						}
						catch (Exception e)
						{
							e.printStackTrace();					
						}	
						started = false;
					}
				}).start();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
}
