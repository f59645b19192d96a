package ch.bruker.util;

import java.awt.Color;
import java.io.Closeable;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

import org.xbill.DNS.Address;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.ResolverConfig;

/**
 * Util-functions for binary==>hex-number conversions and Base64-String to
 * binary-data, binary-String, and binary-String to Base64-String conversions.
 */
public final class BUtil {

    /**
     * Returns the 8 digit binary representation of a byte.
     */
    public static String getBinaryString(byte value) {
	// Setting bit 31 forces Integer.toBinaryString to give 32 digits, so the last 8 keep their
	// leading zeros: 5 gives "00000101".
	return (Integer.toBinaryString(value & 0xff | 0x80000000).substring(24));
    }

    /**
     * Returns the binary representation of a short as high byte and low byte
     * separated by a blank.
     */
    public static String getBinaryString(short value) {
	// The byte casts keep only the low 8 bits, so sign extension from the shift does no harm:
	// 0x0102 gives "00000001 00000010".
	return (getBinaryString((byte) (value >> 8)) + " " + getBinaryString((byte) (value & 0xff)));
    }

    /**
     * Returns the two digit hexadecimal representation of a byte.
     */
    public static String getHexString(byte value) {
	// Bit 31 forces 8 hex digits, and the last two keep their leading zero: 0x0A gives "0A".
	return (Integer.toHexString(value & 0xff | 0x80000000).substring(6).toUpperCase());
    }

    public static String getHexString(short value) {
	// A negative short is sign-extended to an int, but the last four hex digits are still its own:
	// -1 gives "FFFF" and 0x1A gives "001A".
	return (Integer.toHexString(value | 0x80000000).substring(4).toUpperCase());
    }

    /**
     * Combines a high and a low hexadecimal character into one byte.
     */
    public static byte getByteFrom2Hex(byte hexhigh, byte hexlow) {
	// The arguments are ASCII character codes, not digit values: '4' and '1' give 0x41.
	return (byte) (((hex2bin((char) hexhigh) << 4)) | hex2bin((char) hexlow));
    }

    public static int hex2bin(char hex) {
	if ((hex >= '0') && (hex <= '9'))
	    return hex - '0';
	if ((hex >= 'A') && (hex <= 'F'))
	    return hex - 'A' + 10;
	if ((hex >= 'a') && (hex <= 'f'))
	    return hex - 'a' + 10;
	// Any character that is not a hex digit counts as 0 instead of causing an error.
	return 0;
    }

    /**
     * This function removes all the specified character in the current String.
     * 
     * @param string the string to clean
     * @param character the character to remove
     * @return the string without the character
     */
    public static String removeSpecificCharacter(String string, char character) {
	int i, index, length;
	char cur;
	StringBuffer buffer = new StringBuffer(string.length());

	buffer.append(string);
	index = 0;
	length = string.length();
	for (i = 0; i < length; i++) {
	    cur = string.charAt(i);

	    if (cur != character) {
		// index never passes i, so kept characters are packed to the front in their original
		// order.
		buffer.setCharAt(index++, cur);
	    }
	}
	// Truncate to the kept characters. A null string throws NullPointerException.
	buffer.setLength(index);

	return buffer.toString();
    }

    private static final byte[] BINARY_VALUE_TO_BASE64_CODE_LIST = new byte[64];
    /**
     * Characters outside the alphabet keep the entry 0, so the decoder reads them as value 0.
     * Bytes above 127 are negative indexes and throw ArrayIndexOutOfBoundsException.
     */
    private static final byte[] BASE64_CODE_TO_BINARY_VALUE_LIST = new byte[256];
    static {
	for (int i = 0; i < 26; i++) {
	    addCode(i, 'A' + i);
	    addCode(i + 26, 'a' + i);
	}
	for (int i = 0; i < 10; i++) {
	    addCode(i + 52, '0' + i);
	}
	addCode(62, '+');
	addCode(63, '/');
    }
    private static void addCode(int value, int base64Code) {
	BINARY_VALUE_TO_BASE64_CODE_LIST[value] = (byte)base64Code;
	BASE64_CODE_TO_BINARY_VALUE_LIST[base64Code] = (byte)value;
    }
    
    /**
     * returns the Base64 representation of the given binary data
     */
    public static String binaryStringToBase64String (String binaryString) {
	// ISO_8859_1 maps each char 0 to 255 to one byte of the same value, so the string is encoded
	// as raw bytes.
	byte[] binaryData = binaryString.getBytes(StandardCharsets.ISO_8859_1);
	return new String(binaryDataToBase64Data(binaryData, binaryData.length));
    }
    
    /**
     * returns the Base64 representation of the given binary data
     */
    public static String binaryDataToBase64String (byte[] binaryData, int length) {
	return new String(binaryDataToBase64Data(binaryData, length));
    }
    
    /**
     * returns the Base64 representation of the given binary data
     */
    public static byte[] binaryDataToBase64Data(byte[] binaryData, int length) {
	if (length == 0) {
	    return new byte[0];
	}
	// The division rounds up to whole groups of three input bytes, each giving 4 characters: 4
	// bytes make 2 groups and 8 characters.
	int numberOfGroups = (length + 2) / 3;
	byte[] base64Data = new byte[numberOfGroups << 2];
	for (int i = 0, j = 0, group = 0; group < numberOfGroups; group++) {
	    byte b0 = binaryData[i++];
	    // The masks discard bits that sign extension of a negative byte drags in.
	    base64Data[j++] = BINARY_VALUE_TO_BASE64_CODE_LIST[(b0 >> 2) & 63];
	    if (i < length) {
		byte b1 = binaryData[i++];
		base64Data[j++] = BINARY_VALUE_TO_BASE64_CODE_LIST[((b0 << 4) & 48) | ((b1 >> 4) & 15)];
		if (i < length) {
		    byte b2 = binaryData[i++];
		    base64Data[j++] = BINARY_VALUE_TO_BASE64_CODE_LIST[((b1 << 2) & 60) | ((b2 >> 6) & 3)];
		    base64Data[j++] = BINARY_VALUE_TO_BASE64_CODE_LIST[b2 & 63];
		} else {
		    // Two input bytes fill three characters, and one '=' pads the group to four.
		    base64Data[j++] = BINARY_VALUE_TO_BASE64_CODE_LIST[(b1 << 2) & 60];
		    base64Data[j++] = '=';
		}
	    } else {
		// A single input byte fills two characters, followed by two '='.
		base64Data[j++] = BINARY_VALUE_TO_BASE64_CODE_LIST[(b0 << 4) & 48];
		base64Data[j++] = '=';
		base64Data[j++] = '=';
	    }
	}
	return base64Data;
    }
    
    /**
     * returns the binary data represented in the given Base64String
     */
    public static String base64StringToBinaryString (String base64DataString) {
	return new String(base64DataToBinaryData(base64DataString.getBytes()), StandardCharsets.ISO_8859_1);
    }
    
    /**
     * returns the binary data represented in the given Base64String
     */
    public static byte[] base64StringToBinaryData (String base64DataString) {
	return base64DataToBinaryData(base64DataString.getBytes());
    }
    
    /**
     * returns the binary data represented in the given Base64Data
     */
    public static byte[] base64DataToBinaryData (byte[] base64Data) {
	if (base64Data.length == 0) {
	    return new byte[0];
	}
	// Valid input is a whole number of 4-character groups. Anything else is rejected before
	// indexing.
	if ((base64Data.length & 3) != 0) {
	    throw new RuntimeException("illegal length of base64 string: "+base64Data.length);
	}
	byte[] binaryData;
	int numberOfGroups = base64Data.length >> 2;
	int stuffing = 0;
	// Padding is looked for only in the last group: "QQ==" has stuffing 2 and decodes to 3 - 2 = 1
	// byte.
	if (base64Data[base64Data.length - 2] == '=') {
	    stuffing = 2;
	} else if (base64Data[base64Data.length - 1] == '=') {
	    stuffing = 1;
	}
	binaryData = new byte[3 * numberOfGroups - stuffing];
	for (int i = 0, j = 0, group = 0; group < numberOfGroups; group++) {
	    byte b0 = BASE64_CODE_TO_BINARY_VALUE_LIST[base64Data[i++]];
	    byte b1 = BASE64_CODE_TO_BINARY_VALUE_LIST[base64Data[i++]];
	    byte b2 = BASE64_CODE_TO_BINARY_VALUE_LIST[base64Data[i++]];
	    byte b3 = BASE64_CODE_TO_BINARY_VALUE_LIST[base64Data[i++]];
	    binaryData[j++] = (byte)(((b0 << 2) & 252) | ((b1 >> 4) & 3));
	    // These bounds checks stop before the padded positions of the last group, whose '=' would
	    // only decode to 0.
	    if (j < binaryData.length) {
		binaryData[j++] = (byte)(((b1 << 4) & 240) | ((b2 >> 2) & 15));
	    }
	    if (j < binaryData.length) {
		binaryData[j++] = (byte)(((b2 << 6) & 192) | (b3 & 63));
	    }
	}
	return binaryData;
    }

    public static Color getRainbowColor(double f) {

	// Clamping keeps f in 0..1. NaN passes the clamp unchanged, fails every comparison and ends up
	// as pure blue.
	f = Math.max(0, Math.min(1, f));
	double r, g, b;

	// Red at 0 runs through yellow 0.2, green 0.4, cyan 0.6 and blue 0.8 to magenta at 1. For
	// example, f 0.1 gives Color(255, 127, 0).
	if (f < 0.2) {
	    r = 1.0;
	    g = f / 0.2;
	    b = 0;
	} else if (f < 0.4) {
	    r = (0.4 - f) / 0.2;
	    g = 1.0;
	    b = 0;
	} else if (f < 0.6) {
	    r = 0;
	    g = 1.0;
	    b = (f - 0.4) / 0.2;
	} else if (f < 0.8) {
	    r = 0;
	    g = (0.8 - f) / 0.2;
	    b = 1;
	} else {
	    r = (f - 0.8) / 0.2;
	    g = 0;
	    b = 1;
	}

	// The cast truncates, so a channel reaches 255 only when its value is exactly 1.0.
	return new Color((int) (255 * r), (int) (255 * g), (int) (255 * b));
    }

    /**
     * Sorts the list in ascending order with heapsort.
     * 
     * @param list the values to sort in place
     */
    public static void sortListAscending(double[] list) {
	// 1. Build Heap:
	int i, j, k;

	// Sifting each new element up builds a max-heap, so list[0] is the largest value.
	for (i = 0; i < list.length; i++) {
	    j = i;
	    while (j != 0) {
		k = (j - 1) / 2;
		if (!(list[k] < list[j])) {
		    break;
		}
		swap(list, j, k);
		j = k;
	    }
	}

	// 2. Sort:
	for (i = list.length - 1; i >= 0; i--) {
	    // first swap the first with the last element of the remaining list:
	    swap(list, 0, i);
	    // now correct the heap for all elements if there are elements left
	    // in the list
	    j = 0;
	    // Sift down only while both children lie inside the unsorted part below i. Positions from
	    // i up are already final.
	    while (((2 * j + 2) < i) && ((list[2 * j + 1] > list[j]) || (list[2 * j + 2] > list[j]))) {
		if (list[2 * j + 1] > list[2 * j + 2]) {
		    k = 2 * j + 1;
		}
		else {
		    k = 2 * j + 2;
		}
		swap(list, j, k);
		j = k;
	    }
	    // This handles the case where only the left child is still inside the unsorted part.
	    if (((2 * j + 1) < i) && (list[2 * j + 1] > list[j])) {
		swap(list, j, 2 * j + 1);
	    }
	}

    }
    
    /**
     * Sorts the list in descending order with heapsort.
     * 
     * @param list the values to sort in place
     */
    public static void sortListDescending(double[] list) {
	// 1. Build Heap:
	int i, j, k;
	
	// Here the heap is a min-heap, so each pass moves the smallest remaining value to the end.
	for (i = 0; i < list.length; i++) {
	    j = i;
	    while (j != 0) {
		k = (j - 1) / 2;
		if (!(list[k] > list[j])) {
		    break;
		}
		swap(list, j, k);
		j = k;
	    }
	}
	
	// 2. Sort:
	for (i = list.length - 1; i >= 0; i--) {
	    // first swap the first with the last element of the remaining list:
	    swap(list, 0, i);
	    // now correct the heap for all elements if there are elements left
	    // in the list
	    j = 0;
	    while (((2 * j + 2) < i) && ((list[2 * j + 1] < list[j]) || (list[2 * j + 2] < list[j]))) {
		if (list[2 * j + 1] < list[2 * j + 2]) {
		    k = 2 * j + 1;
		}
		else {
		    k = 2 * j + 2;
		}
		swap(list, j, k);
		j = k;
	    }
	    if (((2 * j + 1) < i) && (list[2 * j + 1] < list[j])) {
		swap(list, j, 2 * j + 1);
	    }
	}
	
    }
    
    private static void swap(double[] list, int i, int j) {
	double buffer = list[i];
	list[i] = list[j];
	list[j] = buffer;
    }

    /**
     * returns a String representation of the system properties for debugging
     * purpose
     */
    public static String getSystemProperties() {
	StringBuffer buffer = new StringBuffer(10000);
	for (Map.Entry<Object, Object> entry : System.getProperties().entrySet()) {
	    buffer.append(entry.getKey().toString()).append(" = ").append(entry.getValue().toString()).append("\n");
	}
	return buffer.toString();
    }

    public final static String getFormattedTime (long uTCTime) {
	// A new SimpleDateFormat is built on every call because instances are not thread-safe. It uses
	// the default time zone and includes milliseconds.
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd;HH:mm:ss:SSS");
	return dateFormat.format(uTCTime);
    }
	
    public final static String getFormattedTime (long uTCTime, TimeZone timeZone) {
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd;HH:mm:ss");
	dateFormat.setTimeZone(timeZone);
	return dateFormat.format(uTCTime);
    }
    
    public static String getFormattedCurrentTime () {
	return getFormattedTime (System.currentTimeMillis());
    }

    public static final boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("windows");

    private static BLoggerIfc bLogger = new BLogger(); 

    public static void setLogger (BLoggerIfc newBLogger) {
	bLogger = newBLogger;
    }
    public static void println () {
	bLogger.println();
    }
    public static void println (Object o) {

	bLogger.println(o.toString());
    }
    public static void printTime (Object o) {
	bLogger.printTime(o.toString());
    }
    public static void print (Object o) {
	bLogger.print(o.toString());
    }
    public static String getTimeISO8601 (long jacTimeMillis) {
	return bLogger.getTimeISO8601 (jacTimeMillis);
    }
    public static float getCurrentHoursToUtcDiff () {
	return bLogger.getCurrentHoursToUtcDiff ();
    }

    public static void closeIgnoringExceptions (Closeable c) {
	if (c != null) {
	    try {
		c.close();
	    } catch (Exception e) {
		// ignored on purpose
	    }
	}
    }
	
    /**
     * All iterators share the single ListIterator created in the constructor, so the list can be
     * walked only once. A second iterator() call continues where the first one stopped.
     */
    public static class ListReverser<T> implements Iterable<T> {
	
	@Override
	public Iterator<T> iterator() {
	    return new Iterator<T>() {
		@Override
		public boolean hasNext() {
		    return listIterator.hasPrevious();
		}
		@Override
		public T next() {
		    return listIterator.previous();
		}
		@Override
		public void remove() {
		    listIterator.remove();
		}
	    };
	}
	
	public ListReverser (List<T> wrappedList) {
	    listIterator = wrappedList.listIterator(wrappedList.size());
	}
	
	ListIterator<T> listIterator;
    }
    
    // use this method to measure timing in milliseconds
    private static long lastCall = System.currentTimeMillis ();
    /**
     * The first call measures from class initialisation.
     */
    public static long timeSinceLastCall () {
	long lastLastCall = lastCall;
	lastCall = System.currentTimeMillis ();
	return lastCall - lastLastCall;
    }
    
    // use this method to get the first appeared IPv4 address on this local system 
    // to the specified interface.
    public static InetAddress getAddressToInterface (String interfaceId) {
	
	try {
	    NetworkInterface matchingIfc = null;
	    // STEP 1: Iterate through the interfaces and sub-interfaces of this system
	    List<NetworkInterface> ifcs = Collections.list (NetworkInterface.getNetworkInterfaces());
	    // An interface name is matched before its sub-interfaces are searched, and the first match
	    // wins.
	    nextInterface: for (NetworkInterface ifc: ifcs) {
		if (ifc.getName().equals(interfaceId)) {
		    matchingIfc = ifc;
		    break nextInterface;
		}
		List<NetworkInterface> subIfcs = Collections.list(ifc.getSubInterfaces());
		for (NetworkInterface subIfc: subIfcs) {
		    if (subIfc.getName().equals(interfaceId)) {
			matchingIfc = subIfc;
			break nextInterface;
		    }
		}
	    }
	    if (matchingIfc == null) {
		return null;
	    }
	    // STEP 2: Look for an Inet4Address in this interface
	    List<InetAddress> addresses = Collections.list(matchingIfc.getInetAddresses());
	    for (InetAddress address: addresses) {
		if (address instanceof Inet4Address) {
		    return address;
		}
	    }
	} catch (SocketException se) {
	    return null;
	}
	return null;
    }

	public static boolean isReal (float f) {
		if (Float.isInfinite(f) || Float.isNaN(f))
			return false;
		return true;
	}
	public static boolean isUnReal (float f) {
		if (Float.isInfinite(f) || Float.isNaN(f))
			return true;
		return false;
	}
	public static float infinityToNaN (float f) {
		if (Float.isInfinite(f))
			return Float.NaN;
		return f;
	}
	
	public static BrukerSystemType getBrukerSystemType () {
		BrukerSystemType brukerSystemType = BrukerSystemType.UNKNOWN;
		// With no IPv4 address on that interface the result stays UNKNOWN, and any address without
		// the prefix counts as AV4_PLUS.
		InetAddress netAddress = getAddressToInterface ("eth0:0");
		if (netAddress != null) {
			if (netAddress.getHostAddress().startsWith("149")) {
				brukerSystemType = BrukerSystemType.BEFORE_AV4;
			}
			else {
				brukerSystemType = BrukerSystemType.AV4_PLUS;
			}
		}
		return brukerSystemType;
	}
	public static enum BrukerSystemType {
		UNKNOWN, BEFORE_AV4, AV4_PLUS;
	}
	
	/**
	 * This method resolves the host host using the local address localAddress. First, it tries without
	 * refreshing the DNS settings. If that fails or returns no address, the lookup is repeated with
	 * refreshed DNS settings and verbose output.
	 * @param localAddress local address used for the DNS queries
	 * @param host host name to resolve
	 * @return the resolved address
	 * @throws UnknownHostException if the host cannot be resolved
	 */
	public static InetAddress getJacDnsByName (String localAddress, String host) throws UnknownHostException {
		InetAddress addr = null;
		try {
			// Failure of the first attempt is swallowed, so the refreshed verbose attempt always
			// gets its turn.
			addr = getJacDnsByName (localAddress, host, false, false);
		} 
		catch (UnknownHostException e) {
			// retry and refresh
		}
		if (addr == null) {
			addr = getJacDnsByName (localAddress, host, true, true);
		}
		if (addr == null) {
			throw new UnknownHostException ("Host " + host + " cannot be resolved.");
		}
		return addr;
	}
	
	private static String lastLocalAddress = "";
	private static synchronized InetAddress getJacDnsByName (String localAddress, String host, boolean refresh, boolean verbose) throws UnknownHostException {
		// The resolver is process-wide state, hence the synchronisation. It is rebuilt only on
		// refresh or when the local address changes.
		if (refresh || !lastLocalAddress.equals (localAddress)) {
			ResolverConfig.refresh ();
			ExtendedResolver res = new ExtendedResolver ();
			// Port 0 lets the system choose the source port. Every resolver is assumed to be a
			// SimpleResolver, and any other kind throws ClassCastException.
			for (org.xbill.DNS.Resolver r : res.getResolvers ()) ((org.xbill.DNS.SimpleResolver) r).setLocalAddress (new InetSocketAddress (localAddress, 0));
			res.setTimeout (20);
			Lookup.setDefaultResolver (res);
			lastLocalAddress = localAddress;
		}
		if (verbose) {
			println ("BUtil.getJacDnsByName(): Trying to resolve " + host + " via " + localAddress);
		}
		InetAddress addr = null;
		// The loop keeps the last IPv4 address found, not the first.
		for (InetAddress address: Address.getAllByName(host)) {
			if (address instanceof Inet4Address) {
				addr = address;
				if (verbose) {
					println ("BUtil.getJacDnsByName(): Got address " + addr);
				}
			}
		}
		if (addr == null) {
			// The fallback may return a non-IPv4 address or throw UnknownHostException.
			addr = Address.getByName(host);
			if (verbose) {
				println ("BUtil.getJacDnsByName(): Got address " + addr);
			}
		}
		return addr;
	}

	public static void main(String[] args) {
		try {
			// args[0] is the local address and args[1] the host name.
			getJacDnsByName (args[0], args[1], true, true);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

}
