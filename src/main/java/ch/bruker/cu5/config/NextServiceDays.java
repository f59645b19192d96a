/*
 * Holds the number of whole days until the next service and keeps it paired with the GMT timestamp
 * string kept in NextServiceGmt. updateDays reads the current time from the REAL_TIME_GMT
 * parameter and derives the day count. Writing a day count through updateRelatedObjects goes the
 * other way and stores the resulting timestamp string. initialize must run first, because until
 * then realTimeGmt is null and updateDays does nothing.
 */
package ch.bruker.cu5.config;

import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.RealTimeGmtParameter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class NextServiceDays extends Int32Parameter
{
  private static final long serialVersionUID = -2622353029193552763L;
  private final SimpleDateFormat timeFormat;
  private RealTimeGmtParameter realTimeGmt;
  private NextServiceGmt nextServiceGmt;
  private boolean initialized = false;

  public NextServiceDays (NextServiceGmt nextServiceGmt)
  {
    // Day counts are limited to -3650..3650 with a step of 1.
    super (0, -3650, 3650, 1, Parameter.ParameterStorageClass.VOLATILE, "6", Parameter.ParameterAccessLevel.PAR_PRIVATE);
    this.nextServiceGmt = nextServiceGmt;
    // This pattern and time zone match the formatter NextServiceGmt uses to parse, so a string
    // written here parses back to the same instant.
    timeFormat = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss.SSS");
    timeFormat.setTimeZone (TimeZone.getTimeZone ("GMT"));
  }

  public void initialize (Configuration config)
  {
    realTimeGmt = (RealTimeGmtParameter) config.getParameter ("REAL_TIME_GMT");
  }

  public synchronized void updateDays ()
  {
    if (realTimeGmt != null)
    {
      long actTime = realTimeGmt.getGmt ();
      long serviceTime = nextServiceGmt.getGmt ();

      if (actTime >= 0 && serviceTime >= 0)
      {
        // remaining time until the next service, rounded to whole days
        long millis = serviceTime - actTime;
        // A difference of 129,600,000 ms is 1.5 days, which rounds to 2.
        setValueInternal (Math.round (millis / (24f * 3600 * 1000)));
      }
      // if one of the times is invalid, set days to -1
      else
      {
        setValueInternal (-1);
      }
    }
  }

  @Override
  public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects ()
  {
    if (initialized)
    {
      if (!realTimeGmt.isValid ())
      {
        return JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_CURRENTLY_NOT_WRITEABLE;
      }
      // The multiplication is done in long arithmetic. For example, 30 days gives the current time
      // plus 2,592,000,000 ms.
      long nextService = realTimeGmt.getGmt () + value * 1000L * 3600L * 24L;
      nextServiceGmt.setValue (timeFormat.format (new Date (nextService)));
    }
    // the first call only marks the parameter as initialized
    initialized = true;
    return JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
  }
}
