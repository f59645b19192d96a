/*
 * Stores the next-service instant as non-volatile text in the format yyyy/MM/dd HH:mm:ss.SSS,
 * interpreted as GMT. getGmt converts that text to epoch milliseconds. updateRelatedObjects
 * accepts any text, so text that does not match the format only shows up later, when getGmt
 * returns -1.
 */
package ch.bruker.cu5.config;

import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.StringParameter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class NextServiceGmt extends StringParameter
{
  private static final long serialVersionUID = -492767702928092146L;
  private final SimpleDateFormat timeFormat;

  public NextServiceGmt ()
  {
    super ("", Parameter.ParameterStorageClass.NON_VOLATILE, Parameter.ParameterAccessLevel.PAR_PRIVATE);
    timeFormat = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss.SSS");
    timeFormat.setTimeZone (TimeZone.getTimeZone ("GMT"));
  }

  @Override
  public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects()
  {
    return JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
  }

  public long getGmt ()
  {
    try
    {
      Date time = timeFormat.parse (value);
      return time.getTime ();
    }
    catch (ParseException e)
    {
      // -1 marks a timestamp that cannot be parsed; NextServiceDays checks for negative values to
      // detect it.
      return -1;
    }
  }
}
