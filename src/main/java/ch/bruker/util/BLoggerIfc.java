/*
 * Declares a logger contract covering plain and timestamped printing, ISO 8601 time formatting and
 * the current hour offset from UTC.
 */
package ch.bruker.util;

public interface BLoggerIfc {

  public void println();
  public void println(String s);
  public void printTime(String s);
  public void print(String s);
  
  public String getTimeISO8601(long millis);
  
  public float getCurrentHoursToUtcDiff();
 
}
