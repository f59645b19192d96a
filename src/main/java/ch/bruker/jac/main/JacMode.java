/*
 * Keeps a set of debug switches as bits of one static int, each addressed by one of the numbered
 * constants through BConversion. setMode and setAll also keep the public LOG_BFB_TRAFFIC flag in
 * step with its bit. Of the named setters, only setDebugLogBfbTraffic updates that flag; the
 * others change the bit alone.
 */
package ch.bruker.jac.main;

import ch.bruker.util.BConversion;

/**
 * Device modes
 */
public class JacMode {

	public static boolean LOG_BFB_TRAFFIC = false;
	/**
	 * Holds every switch at once; zero means all switches are off.
	 */
	private static int state = 0;

	static {
		// The flag starts false, so this block sets nothing unless that initial value is changed.
		if (LOG_BFB_TRAFFIC) {
			setMode(JacMode.DEBUG_LOG_BFB_TRAFFIC, true);
		}
	}

	/**
	 * Each constant is a bit number passed to BConversion.setBit and getBit, not a mask;
	 * DEBUG_BFB_NEVER_REMOVE has no named setter and is reached only through setMode or setAll.
	 */
	public static final int DEBUG_BFB = 1;
	public static final int DEBUG_BFB_ROOT_NODE = 2;
	public static final int DEBUG_BFB_NEVER_REMOVE = 3;
	public static final int DEBUG_BFB_FORCE_AUTO_DOWNLOAD = 4;
	public static final int DEBUG_BFB_NO_AUTO_DOWNLOAD = 5;
	public static final int DEBUG_BFB_BAUDRATES = 6;
	public static final int DEBUG_LOG_BFB_TRAFFIC = 7;
	public static final int DEBUG_LOG_RPC_TRAFFIC = 8;

	// **********************************************************************
	// State
	// **********************************************************************

	public static void setMode(final int bit, final boolean on) {
		// Goes through setAll so the traffic flag is refreshed from the new state.
		state = BConversion.setBit(state, bit, on);
		setAll(state);
	}

	public static boolean getMode(final int bit) {
		return BConversion.getBit(state, bit);
	}

	// *****************************************************************************
	// Commands
	// *****************************************************************************

	public static void setDebug(final boolean debug) {
		state = BConversion.setBit(state, DEBUG_BFB, debug);
	}

	public static void setDebugRootNode(final boolean debug) {
		state = BConversion.setBit(state, DEBUG_BFB_ROOT_NODE, debug);
	}

	public static void setForceAutomaticFirmwareDownload(final boolean force) {
		state = BConversion.setBit(state, DEBUG_BFB_FORCE_AUTO_DOWNLOAD, force);
	}

	public static void setNoAutomaticFirmwareDownload(final boolean dubug) {
		state = BConversion.setBit(state, DEBUG_BFB_NO_AUTO_DOWNLOAD, dubug);
	}

	public static void setDebugBaudrates(final boolean debug) {
		state = BConversion.setBit(state, DEBUG_BFB_BAUDRATES, debug);
	}

	public static void setDebugLogBfbTraffic(final boolean debug) {
		state = BConversion.setBit(state, DEBUG_LOG_BFB_TRAFFIC, debug);
		LOG_BFB_TRAFFIC = debug;
	}

	public static void setLogRPCTraffic(final boolean debug)
	{
		state = BConversion.setBit(state, DEBUG_LOG_RPC_TRAFFIC, debug);
	}

	/**
	 * Replaces every switch at once and then copies the traffic bit into LOG_BFB_TRAFFIC.
	 */
	public static void setAll(final int value) {
		state = value;
		LOG_BFB_TRAFFIC = getMode(DEBUG_LOG_BFB_TRAFFIC);
	}

}
