package ch.bruker.jac.config;

import ch.bruker.util.BUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class RealTimeGmtParameter extends StringParameter {

	public RealTimeGmtParameter() {
		super("", ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PUBLIC);
		timeFormat = new SimpleDateFormat(JAC_REAL_TIME_PATTERN);
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
		try {
			long nextOpportunity = nextLANTimeEnable - System.currentTimeMillis();
			if (nextOpportunity <= 0) {
				long systemTime = System.currentTimeMillis();
				long globalTime = timeFormat.parse(value).getTime();
				diff = globalTime - systemTime;
				validFlag = true;
			} else {
				if (paramPushedLoggingEnabled) {
					BUtil.println("Ignoring " + getName() + " value from LAN, next opportunity in: "
							+ (nextOpportunity / 1000) + "s");
				}
			}
			return JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
		} catch (ParseException e) {
			return JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_TYPE_MISMATCH;
		}
	}

	public synchronized String getValue() {
		if (getGmtDate() != null) {
			return timeFormat.format(getGmtDate());
		} else {
			return "";
		}
	}

	public synchronized String getValue(TimeZone timezone) {
		if (getGmtDate() != null) {
			SimpleDateFormat localTimeFormat = new SimpleDateFormat(JAC_REAL_TIME_PATTERN);
			localTimeFormat.setTimeZone(timezone);
			return localTimeFormat.format(getGmtDate());
		} else {
			return "";
		}
	}

	/**
	 * Delivers the difference this peripheral has to GMT time.
	 * 
	 * @return difference to GMT
	 */
	public synchronized long getDifferenceToGmt() {
		return diff;
	}

	public synchronized boolean updateDiff(long newDiff, long minDelta, long nextLANTimeEnable) {
		this.nextLANTimeEnable = nextLANTimeEnable;
		long delta = newDiff - diff;
		if (delta > minDelta || delta < -minDelta) {
			diff = newDiff;
			validFlag = true;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets the date as the GMT which this peripheral has.
	 * 
	 * @param systemTime
	 *            shall be in milliseconds (result of System.currentTimeMillis).
	 * @return this module's GMT or null if <code>isValid()</code> returns
	 *         false.
	 */

	public synchronized Date getGmtDate(long systemTime) {
		if (validFlag) {
			return new Date(getGmt(systemTime));
		} else {
			return null;
		}
	}

	public synchronized Date getGmtDate() {
		if (validFlag) {
			return new Date(getGmt());
		} else {
			return null;
		}
	}

	/**
	 * Converts local system time to GMT.
	 * 
	 * @param systemTime
	 *            shall be in milliseconds (result of System.currentTimeMillis).
	 * @return this module's GMT or -1 if <code>isValid()</code> returns false.
	 */
	public synchronized long getGmt(long systemTime) {
		if (validFlag) {
			return systemTime + diff;
		} else {
			return -1;
		}
	}

	public synchronized long getGmt() {
		if (validFlag) {
			return System.currentTimeMillis() + diff;
		} else {
			return -1;
		}
	}

	public synchronized boolean isValid() {
		return validFlag;
	}
	
	public static final String JAC_REAL_TIME_PATTERN = "yyyy/MM/dd HH:mm:ss.SSS";
	
	private final SimpleDateFormat timeFormat;
	
	private boolean validFlag = false;
	private long diff = 0;
	private long nextLANTimeEnable = 0;

}
