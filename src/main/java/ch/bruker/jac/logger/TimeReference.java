package ch.bruker.jac.logger;

import ch.bruker.util.BConversion;

import java.util.Date;
import java.util.TimeZone;

/**
 * Provides a way to correlate the BC Hardware timestamp with a "well known time", including time zone
 * info on that well known time. The time base of the Hardware Timestamp itself is unknown to the Cockpit
 * and it must not be assumed that the BC Timer ticks with a fixed frequency! Only the GMT is fixed, the
 * rest is relative.
 * 
 * <p>The string representations of this object are not localized. </p>
 */
public class TimeReference {
	private final static int GMT_LENGTH = 8;							// length of GMT data in reference line of log file: 8 Bytes
	private final static int TIMEZONE_LENGTH = 32;				// length of time zone data in reference line of log file: 32 Bytes

	private final long hwTimeReference;
	private final Date gmtReference;
	private final TimeZone originalTimeZone;

	
	public TimeReference(long hwTimeReference, Date gmtReference, TimeZone originalTimeZone) {
		this.hwTimeReference = hwTimeReference;
		this.gmtReference = (gmtReference != null) ? (Date) gmtReference.clone() : null;
		this.originalTimeZone = originalTimeZone;
	}

	public long getHwTimeReference() {
		return hwTimeReference;
	}
	
	public Date getGmtReference() {
		return (gmtReference != null) ? (Date) gmtReference.clone() : null;
	}
	
	public TimeZone getOriginalTimeZone() {
		return originalTimeZone;
	}
	
	public byte[] gmtToBytes() {
		return (gmtReference != null) ? BConversion.longToByteArray(gmtReference.getTime(), GMT_LENGTH) : null;
	}
	
	/**
	 * Convert to a GMT Date object.
	 * 
	 * @param currentLine a byte[] containing the byte representation of the time stamp
	 * @param offset the position in currentLine where the time stamp starts
	 * @return a Date object representing the time stamp
	 */
	public static Date bytesToGmt(byte[] currentLine, int offset) {
		return new Date(BConversion.byteArrayToLong(currentLine, GMT_LENGTH, offset));
	}
	
	public byte[] originalTimeZoneToBytes() {
		byte[] bytes = new byte[TIMEZONE_LENGTH];
		byte[] id = originalTimeZone.getID().getBytes();
		System.arraycopy(id, 0, bytes, 0, id.length);
		
		return bytes;
	}
	
	public static TimeZone bytesToOriginalTimeShift(byte[] currentLine, int offset) {
		String timeZoneID = new String(currentLine, offset, TIMEZONE_LENGTH);
		return TimeZone.getTimeZone(timeZoneID.trim());
	}
	
	@Override
	public String toString() {
		return "TimeReference: " + hwTimeReference + " -> " + gmtReference + " (orig tz: " + originalTimeZone.getID() + ")";
	}
}
