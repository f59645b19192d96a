/*
 * Picks the BSMS host names, CORBA server name and ports from the detected data system type and
 * starts one connection attempt per candidate in parallel, on a fixed pool of reusable
 * BsmsControlConnection objects. After a fixed wait it keeps the first attempt that succeeded and
 * releases the rest. The kept connection is shared state: connect returns it, and disconnect or
 * optionallyDisconnect releases it. shutdown destroys the ORB of every pooled connection, so no
 * connect should follow it.
 */
package ch.bruker.cu5.hal.bsms;

import ch.bruker.jac.config.Configuration;
import ch.bruker.util.BUtil;

import java.util.Vector;

public final class BsmsConnectionManager {

	////////////////////////////////////////////////////////////////////

	public enum ConnectionType {

		NONE,				//no connection
		STAY_CONNECTED,		//established only once
		IMMEDIATELY_DISCONNECT, //connection is established before the operation and disconnected immediately afterwards
	}

	////////////////////////////////////////////////////////////////////

	private static int NUM_TRIED_PROXY_PORTS = 5;
	/**
	 * Milliseconds; connectAny always sleeps this long, however quickly the attempts finish.
	 */
	private static long CORBA_CONNECT_TIMEOUT = 5000;

	/**
	 * Taken from the kept connection's type and read by optionallyDisconnect.
	 */
	private ConnectionType currentConnection = ConnectionType.NONE;

	private BsmsControlConnection bsmsCC = null;
	/**
	 * The pool holds NUM_TRIED_PROXY_PORTS + 2 = 7 entries, each with its own ORB, enough for five
	 * proxy ports or two older hosts; setConnection reconfigures them for each round.
	 */
	private Vector<BsmsControlConnection> availableConnections = 
			new Vector<BsmsControlConnection>();
	
	
	public BsmsConnectionManager(Configuration config) {

		for(int i = 0; i < NUM_TRIED_PROXY_PORTS + 2; i++)
            availableConnections.add(new BsmsControlConnection("", null));
	}


	/////////////////////////////////////////////////////////////////////////////
	//the cu5 can run on different systems, different Bruker data systems must
	//be considered
	/////////////////////////////////////////////////////////////////////////////

	private static final String []BEFORE_AV4_HOST_NAMES = new String[] {

        "203.0.113.20",
        "203.0.113.21"
    };

	private static final String BEFORE_AV4_CORBA_SERVER_NAME = "BsmsControlServer";
	private static final int []BEFORE_AV4_CORBA_SERVER_PORTS = new int[] { 5500};

	private static final String []AV4_PLUS_HOST_NAMES = new String[] {

        "192.168.99.100"
    };
	private static final String AV4_PLUS_CORBA_SERVER_NAME = "BsmsProxyServerControl1";
	private static final int []AV4_PLUS_CORBA_SERVER_PORTS = new int[] { 5523, 5524, 5525, 5526, 5527 };

	/**
	 * Defaults only; connect overwrites these three fields on each call.
	 */
	private String[] hostNames = BEFORE_AV4_HOST_NAMES;
	private String serverName = BEFORE_AV4_CORBA_SERVER_NAME;
	private int[] serverPorts = BEFORE_AV4_CORBA_SERVER_PORTS;

	/////////////////////////////////////////////////////////////////////////////

	public synchronized BsmsControlConnection connect() {

		// For an UNKNOWN type no attempt is made and null is returned, whatever bsmsCC currently
		// holds.
		BUtil.BrukerSystemType type = BUtil.getBrukerSystemType();

		if(type == BUtil.BrukerSystemType.UNKNOWN)
			return null;

		if(type == BUtil.BrukerSystemType.BEFORE_AV4) {

			hostNames = BEFORE_AV4_HOST_NAMES;
			serverName = BEFORE_AV4_CORBA_SERVER_NAME;
			serverPorts = BEFORE_AV4_CORBA_SERVER_PORTS;

		} else {

			hostNames = AV4_PLUS_HOST_NAMES;
			serverName = AV4_PLUS_CORBA_SERVER_NAME;
			serverPorts = AV4_PLUS_CORBA_SERVER_PORTS;
		}

		//BSMS host(s) other than the data system's, e.g. a stand-in: system property cu5.bsms.host (comma-separated)
		if(System.getProperty("cu5.bsms.host") != null)
			hostNames = System.getProperty("cu5.bsms.host").split(",");

		currentConnection = connectAny(type);

		if(bsmsCC != null)
			return bsmsCC;

		return null;
	}

	/////////////////////////////////////////////////////////////////////////////

	public synchronized void optionallyDisconnect() {

		// Connections marked STAY_CONNECTED are kept. Every connection set up by connectAny is
		// marked IMMEDIATELY_DISCONNECT, so it is released here.
		if(currentConnection == ConnectionType.IMMEDIATELY_DISCONNECT) {
            if (bsmsCC != null) {
                bsmsCC.disconnect();
                bsmsCC = null;
            }

            currentConnection = ConnectionType.NONE;
        }
	}

	/////////////////////////////////////////////////////////////////////////////

	public synchronized void disconnect() {

		if(bsmsCC != null) {
            bsmsCC.disconnect();
            bsmsCC = null;
        }

		currentConnection = ConnectionType.NONE;
	}

	/////////////////////////////////////////////////////////////////////////////

	private ConnectionType connectAny(BUtil.BrukerSystemType brukerSystemType) {

		// Every pooled connection is released, along with its read executor, before the pool is
		// reconfigured for this round.
		bsmsCC = null;

		//delete previous connections
		for(int i = 0; i < availableConnections.size(); i++) {

			BsmsControlConnection connection = availableConnections.elementAt(i);  
			connection.disconnect();
		}

		if(brukerSystemType == BUtil.BrukerSystemType.BEFORE_AV4) {

			// Older systems get one attempt per host, all on the first port, 5500.
			for(int i = 0; i < hostNames.length; i++) {

				availableConnections.elementAt(i).setConnection(hostNames[i], serverName, serverPorts[0], ConnectionType.IMMEDIATELY_DISCONNECT);
				new ConnectionThread(availableConnections.elementAt(i)).start();  
			}
		}
		else {

			//
			//Try the different proxy ports
			//

			for(int i = 0; i < serverPorts.length; i++) {
				
				// Newer systems get one attempt per proxy port on the first host, for example five
				// attempts to ports 5523 through 5527.
				availableConnections.elementAt(i).setConnection(hostNames[0], serverName, serverPorts[i], ConnectionType.IMMEDIATELY_DISCONNECT);
				new ConnectionThread(availableConnections.elementAt(i)).start();
			}
		}

		//wait to give all a chance to connect
		try {

			// The caller blocks here. Attempts still running afterwards are not considered in this
			// round.
			Thread.sleep(CORBA_CONNECT_TIMEOUT);

		} catch (InterruptedException e1) {

			// Restores the interrupt flag; selection still goes ahead with whatever finished.
			Thread.currentThread().interrupt();
		}
 
		boolean connected = false;

		for(int i = 0; i < availableConnections.size(); i++) {

			BsmsControlConnection connection = availableConnections.elementAt(i);

			//finished connecting ?
			if(connection.isConnecting() == false) {

				// The first connected entry in pool order wins. If ports 5524 and 5526 both
				// succeed, 5524 is kept and 5526 is disconnected.
				if(connection.isConnected() == true && connected == false) {

					bsmsCC = connection;
					connected = true;

				} else {		
					
					//disconnect every other connection
					connection.disconnect();
					connection = null;
				}
			}
		}

		ConnectionType type = ConnectionType.NONE;

		if(bsmsCC != null) {

			type = bsmsCC.getType();

			BUtil.println("BSMS corba client connected to " + bsmsCC.getUrl());

		} else {

			BUtil.println("BSMS corba client: connecting failed");
		}

		return type;
	}

	/////////////////////////////////////////////////////////////////////////////

	public void shutdown() {

		// Destroys each pooled ORB; the pool entries are unusable for connecting afterwards.
		for(BsmsControlConnection c : availableConnections)
			c.shutdown();
	}

}
