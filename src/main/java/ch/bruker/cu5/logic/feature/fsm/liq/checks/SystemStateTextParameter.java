/*
 * Holds the check errors to be reported and renders them as text on demand. setValue replaces the
 * stored list, either with one new entry or with a vector from the caller, and each getter
 * rebuilds its string from that list on every call. getValue gives a semicolon-separated list with
 * each error's age in milliseconds. getValueEmailFormatted builds HTML lines, using absolute dates
 * when realTime has a time reference and relative ages otherwise. All public methods are
 * synchronized on the instance, which also serializes use of the shared date formatter.
 */
package ch.bruker.cu5.logic.feature.fsm.liq.checks;

import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.cu5.logic.feature.error.CheckErrorText;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.RealTimeGmtParameter;
import ch.bruker.jac.config.SimpleStringParameter;
import ch.bruker.jac.config.StringParameter;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.TimeZone;
import java.util.Vector;

public class SystemStateTextParameter<EmailHeaderType> extends SimpleStringParameter {

  private static final long serialVersionUID = -4390398332931379442L;
  private final RealTimeGmtParameter realTime;
  private final StringParameter timeZone;
  /**
   * Replaced wholesale by the vector setter, so it may be null or shared with the caller; both
   * getters return an empty string when it is null.
   */
  private Vector<CheckErrorText<EmailHeaderType>> texts = new Vector<CheckErrorText<EmailHeaderType>>();
  /**
   * SimpleDateFormat keeps mutable state; its time zone is reset before each use, and only the
   * synchronized email getter touches it.
   */
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

  public SystemStateTextParameter(RealTimeGmtParameter realTime, StringParameter timeZone) {
    super("System running ok",
          Parameter.ParameterStorageClass.VOLATILE,
          Parameter.ParameterAccessLevel.PAR_READ_ONLY);
    this.realTime = realTime;
    this.timeZone = timeZone;
  }

  public synchronized void setValue(long errorTime, String errorNumber, String errorText,
                                    EmailHeaderType header) {
    // Clearing first means this overload always leaves exactly one entry, discarding any list set
    // earlier.
    texts.clear();
    texts.add(new CheckErrorText<EmailHeaderType>(errorTime, errorNumber, errorText, header));
  }

  public synchronized void setValue(Vector<CheckErrorText<EmailHeaderType>> texts) {
    // The vector is stored by reference, so the sort in getValueEmailFormatted also reorders the
    // caller's vector.
    this.texts = texts;
  }

  /**
   * Returns the raw list of stored check errors, one entry per error in the form
   * "&lt;age in ms&gt; #&lt;number&gt;# &lt;text&gt;# &lt;email header&gt;;".
   */
  public synchronized String getValue() {
    String stateText = "";
    if (texts == null || texts.isEmpty()) {
      return stateText;
    }

    long currentTime = System.currentTimeMillis();
    for (int i = 0; i < texts.size(); i++) {
      // Age is the current wall-clock time minus the stored error time; e.g. an error stored at
      // 1000 and read at 4500 prints as "3500".
      long diff = currentTime - texts.elementAt(i).getErrorTime();
      stateText += diff;
      stateText += " #" + texts.elementAt(i).errorNumber;
      stateText += "# " + texts.elementAt(i).errorText;
      stateText += "# " + texts.elementAt(i).getEmailHeader().toString();
      stateText += ";";
    }
    return stateText;
  }

  /**
   * Formats the stored errors as HTML &lt;h5&gt; lines for the alarm emails, in reverse sort order,
   * skipping NO_ERROR and ERROR_JAC_SENDMAIL entries. Without a time reference, relative times are
   * printed instead of dates.
   */
  public synchronized String getValueEmailFormatted() {
    String stateText = "";
    if (texts == null) {
      return stateText;
    }

    // Sorting uses the entries' own ordering; the loops below walk from the end, so lines come out
    // in descending order.
    Collections.sort(texts);
    // A non-positive GMT value from realTime is taken as no time reference, which switches to
    // relative ages.
    if (realTime.getGmt() > 0) {
      for (int i = texts.size() - 1; i >= 0; i--) {
        if (texts.elementAt(i).errorNumber == Cu5PublicDefinitions.Cu5Error.NO_ERROR.value
            || texts.elementAt(i).errorNumber == Cu5PublicDefinitions.Cu5Error.ERROR_JAC_SENDMAIL.value) {
          continue;
        }
        long time = realTime.getGmt(texts.elementAt(i).getErrorTime());
        // The zone is looked up for each entry, so a changed timeZone parameter takes effect on
        // the next call.
        TimeZone zone = TimeZone.getTimeZone(timeZone.getValue());
        dateFormat.setTimeZone(zone);
        stateText += "<h5>" + dateFormat.format(time);
        stateText += ": " + texts.elementAt(i).errorText;
        stateText += " (" + texts.elementAt(i).errorNumber + ")</h5>";
      }
      return stateText;
    } else {
      // More cryptic summary when there is no time reference:
      stateText += "<h5> No time reference available, sent date is unknown."
                   + " Please refer to the "
                   + "\"received date\" for a time reference.</h5><br>";
      long currentTime = System.currentTimeMillis();
      for (int i = texts.size() - 1; i >= 0; i--) {
        // send only valid alarms
        if (texts.elementAt(i).errorNumber == Cu5PublicDefinitions.Cu5Error.NO_ERROR.value
            || texts.elementAt(i).errorNumber == Cu5PublicDefinitions.Cu5Error.ERROR_JAC_SENDMAIL.value) {
          continue;
        }
        long diff = currentTime - texts.elementAt(i).getErrorTime();
        stateText += "<h5>" + getRelativeTimeFormat(diff);
        stateText += ": " + texts.elementAt(i).errorText;
        stateText += " (" + texts.elementAt(i).errorNumber + ")</h5>";
      }
      return stateText;
    }
  }

  /**
   * Splits a duration into weeks, days, hours, minutes and seconds, printing a unit only when the
   * remainder strictly exceeds it. For example, 90061000 ms gives "1days 1h 1min. ago": after the
   * minute is taken, the remaining 1000 ms is not greater than 1000, so no seconds part is added.
   */
  private String getRelativeTimeFormat(long timeDiffMillis) {
    long timeDiff = timeDiffMillis;
    long weeks = 0;
    long days = 0;
    long hours = 0;
    long minutes = 0;
    long seconds = 0;
    String relativeTime = "";
    if (timeDiffMillis > 1000) {
      if (timeDiff > 604800000) {
        weeks = timeDiff / 604800000;
        timeDiff = timeDiff % 604800000;
        relativeTime += weeks + "weeks ";
      }
      if (timeDiff > 86400000) {
        days = timeDiff / 86400000;
        timeDiff = timeDiff % 86400000;
        relativeTime += days + "days ";
      }
      if (timeDiff > 3600000) {
        hours = timeDiff / 3600000;
        timeDiff = timeDiff % 3600000;
        relativeTime += hours + "h ";
      }
      if (timeDiff > 60000) {
        minutes = timeDiff / 60000;
        timeDiff = timeDiff % 60000;
        relativeTime += minutes + "min. ";
      }
      if (timeDiff > 1000) {
        seconds = timeDiff / 1000;
        timeDiff = timeDiff % 1000;
        relativeTime += seconds + "s ";
      }
      relativeTime += "ago";
    } else {
      // Any difference of 1000 ms or less, including zero or a negative value, is reported as one
      // second.
      relativeTime = "1s ago";
    }

    return relativeTime;
  }

}
