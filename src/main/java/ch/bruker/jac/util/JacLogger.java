package ch.bruker.jac.util;

import ch.bruker.jac.config.RealTimeGmtParameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.jac.logic.ApplicationSupervision;
import ch.bruker.util.BLogger;
import ch.bruker.util.BLoggerIfc;
import ch.bruker.util.BUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * Asynchronous logger: callers only append to the queue, and this thread prints the entries one at
 * a time in the order they were added.
 */
public class JacLogger extends Thread implements BLoggerIfc{
	// static member -------------------------------------------------------------------------------
	
	/**
	 * Private enum for different types of log strings. 
	 */
	private enum LogStyle {
		/**
		 * Prints an empty line to stdout.
		 */
		LN,
		/**
		 * Prints the log string without any timestamp
		 */
		PRINT,
		/**
		 * prints the log string with the current system time (and measurement time if GMT is valid)
		 */
		PRINTLN,
		/**
		 * Prints the current system time (and measurement time if GMT is valid) followed by the log string, without a newline
		 */
		PRINTTIME
	}
	/**
	 * DateFormat for ISO 8601 timestamps 
	 */
	public static final DateFormat ISO_8601_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	
	// member --------------------------------------------------------------------------------------
	private final LinkedList<LogString> queue = new LinkedList<LogString>();
	
	private RealTimeGmtParameter gmtTime = null;
	private StringParameter timeZone = null;
	private final Calendar cal = Calendar.getInstance();
	// constructor ---------------------------------------------------------------------------------
	public JacLogger() {
		this.setPriority(Thread.MIN_PRIORITY);		
		this.setName("JacSystemLogger");
		// As a daemon, this thread does not keep the JVM running at shutdown.
		this.setDaemon(true);
	}
	public void setTimeParameters(RealTimeGmtParameter gmtTime, StringParameter timeZone) {
		this.timeZone = timeZone;
		this.gmtTime = gmtTime;
	}
	// implementation of Thread --------------------------------------------------------------------
	@Override
	public void run() {
		boolean running = true;
		LogString s = null;
		
		ApplicationSupervision.registerThread(Thread.currentThread());
		
		while (running) {
			try {
				synchronized (queue) {
					if (queue.isEmpty()) {
						queue.wait();
					}
					s = queue.pollFirst();
				}
				if(s!=null){
					// interpret logstyle
					switch (s.logStyle) {
					case LN:
						System.out.println();
						break;
					case PRINT:
						System.out.print(s.s);
						break;
					case PRINTLN:
						printlnPrivate(s.s);
						break;
					case PRINTTIME:
						printTimePrivate(s.s);
						break;
					default:
						// if style is undefined, print with timestamp
						printlnPrivate(s.s);
						break;
					}
				}
			}
			catch (InterruptedException e) {
				running = false;
				// Catching InterruptedException clears the interrupt flag, so it is set again here
				// before the loop ends.
				this.interrupt();
			}
			catch (Exception e) {
				BUtil.println("Exception occurred in JacSystemLogger:");
				e.printStackTrace();
			}
		}
		// the lines logged from now on go straight to stdout
		BUtil.setLogger(new BLogger());
	}
	/**
	 * Falls back to system time alone while no GMT parameter is set or it is invalid.
	 */
	private String getFormattedCurrentAndRealTime(){
		if(this.gmtTime==null||this.gmtTime.isValid()==false){
			return BUtil.getFormattedTime(System.currentTimeMillis());
		}			
		return BUtil.getFormattedTime(System.currentTimeMillis())+" "
				+ "("+BUtil.getFormattedTime(gmtTime.getGmt(), TimeZone.getTimeZone(timeZone.getValue()))+" "+timeZone.getValue()+")";
	}
	/**
	 * prints out the current system time (and measurement time if GMT is valid) and appends the string
	 * @param s the string
	 */
	private void printlnPrivate(String s){
		System.out.println( this.getFormattedCurrentAndRealTime()+ " "+s);
	
	}
	/**
	 * prints out the current system time (and measurement time if GMT is valid) followed by the string, without a newline
	 * @param s the string
	 */
	private void printTimePrivate(String s){
		System.out.print(this.getFormattedCurrentAndRealTime()+ " "+ s);
	}

	/**
	 * prints out an empty line
	 */
	@Override
	public void println(){
		synchronized (queue) {
			queue.addLast(new LogString(LogStyle.LN,""));
			// Enqueuing and notifying under the same lock means the logger thread cannot miss the
			// wakeup. There is only one consumer, so notify() is enough.
			queue.notify();
		}
	}
	
	/**
	 * prints out the current system time (and measurement time if GMT is valid) 
	 * and appends the string and appends a newline character after the string 
	 * @see ch.bruker.jac.util.JacLogger#printlnPrivate(java.lang.String)
	 * @param s the string
	 */
	@Override
	public void println(String s) {
		synchronized (queue) {
			queue.addLast(new LogString(LogStyle.PRINTLN,s));
			queue.notify();
		}
	}
	/**
	 * prints out the current system time (and measurement time if GMT is valid) followed by the string, without a newline
	 * @see ch.bruker.jac.util.JacLogger#printTimePrivate(java.lang.String)
	 * @param s the string
	 */
	@Override
	public void printTime(String s){
		synchronized (queue) {
			queue.addLast(new LogString(LogStyle.PRINTTIME,s));
			queue.notify();
		}		
	}
	/**
	 * prints out the string 
	 * @param s the string
	 */
	@Override
	public void print(String s) {
		synchronized (queue) {
			queue.addLast(new LogString(LogStyle.PRINT,s));
			queue.notify();
		}
	}
	@Override
	public String getTimeISO8601(long jacTimeMillis) {
		// Stays empty unless a valid GMT and a time zone are both set.
		String dateString="";		
		if(gmtTime!=null&&gmtTime.isValid()==true&&timeZone!=null){
			TimeZone zone= TimeZone.getTimeZone(timeZone.getValue());		
			Date d = gmtTime.getGmtDate(jacTimeMillis);
			// The format is static and shared, so setting its zone and formatting must happen
			// together under the lock.
			synchronized (this) {
				ISO_8601_DATE_FORMAT.setTimeZone(zone);
				dateString=ISO_8601_DATE_FORMAT.format(d);
			}
		}
		return dateString;
	}
	@Override
	public float getCurrentHoursToUtcDiff() {
		// Stays 0 when no valid GMT or time zone is set.
		float diffToUTCHours=0;
		if(gmtTime!=null&&gmtTime.isValid()==true&&timeZone!=null){
			TimeZone zone= TimeZone.getTimeZone(timeZone.getValue());		
			long gmt = gmtTime.getGmt();
			synchronized (this) {
				cal.setTimeInMillis(gmt);
				cal.setTimeZone(zone);
				// Divides by 3.6E06 ms per hour. For example, a zone offset of 3,600,000 plus a
				// DST offset of 3,600,000 gives 2.0, and 19,800,000 with no DST gives 5.5.
				diffToUTCHours  = (float) ((cal.get(Calendar.ZONE_OFFSET)+cal.get(Calendar.DST_OFFSET))/3.6E06);				
			}
		}
		return diffToUTCHours;
	}
	private final class LogString {
		LogStyle logStyle;
		String s;
	    public LogString(LogStyle logStyle, String s) {									
			this.logStyle=logStyle;
			this.s=s;
		}
	}
}
