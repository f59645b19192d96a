/*
 * Keeps a timer spec of four semicolon-separated fields (start time, target parameter id, value,
 * interval) and, when updated with the caller's credentials, schedules a JacTimerTask on the
 * shared Timer that applies the value to the target parameter once or repeatedly. Before
 * scheduling it checks the target's access level against the caller's user level and the value's
 * type, then parses the interval and the GMT start time. Any earlier task is cancelled first, so
 * at most one task per parameter stays queued. A readable copy of the spec goes to readTimerParam,
 * and on any failure both parameters return to their defaults.
 */
package ch.bruker.jac.config;

import ch.bruker.util.BUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class TimerParameter extends StringParameter
{
    /** Reference to the configuration, required to access other parameter is update() function */
    final Configuration config;

    /** Task to execute once or many times */
    TimerTask task = null;

    /** Reference to module's timer */
    final Timer jacTimer;

    /** Reference to the time stamp for real timer if set */
    final RealTimeGmtParameter realTimeGmtParameter;

    /** Reference to the parameter to update the read timer when expression is executed */
    final StringParameter readTimerParam;

    /** Time format */
    private final SimpleDateFormat timeFormat;

    /**
     * Means no timer: updateRelatedObjects cancels the old task and schedules nothing for this
     * value or for an empty one.
     */
    public static final String DEFAULT_TIMER_VALUE = "0;0;0;0";

    public TimerParameter(Configuration config,
                          Timer jacTimer,
                          RealTimeGmtParameter realTimeGmtParameter,
                          StringParameter readTimerParam,
                          String defaultValue,
                          ParameterStorageClass storageClass,
                          ParameterAccessLevel accessLevel)
    {
        super(defaultValue,
              storageClass,
              accessLevel);

        this.config = config;
        this.jacTimer = jacTimer;
        this.realTimeGmtParameter = realTimeGmtParameter;
        this.readTimerParam = readTimerParam;

        // Start times are read in GMT so that they are on the same scale as
        // realTimeGmtParameter.getGmt(), which gives the current time.
        this.timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
        this.timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Without credentials no access check is possible, so this variant schedules nothing and
     * always reports an update error.
     */
    @Override
    public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects()
    {
        return JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;
    }

    public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects(Authentication authentication, int ownerKey)
    {
        JacPublicDefinitions.ConfigurationError error = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;

        try
        {
            // The old task is cancelled before anything is parsed, so a new spec, even a failing
            // one, never leaves the previous task running; purge drops cancelled tasks from the
            // timer's queue.
            if(this.task != null)
            {
                this.task.cancel();
                this.jacTimer.purge();
            }

            String val = getValue();

            // An empty or default spec keeps the result at OK and only clears the timer.
            if(!this.value.isEmpty() && !this.value.equals(DEFAULT_TIMER_VALUE))
            {
                // The limit of 5 keeps a fifth field separate instead of merging it into the
                // fourth, so "t;id;1;0;x" yields 5 parts and is rejected; "t;id;1;" yields 4 parts
                // with an empty interval, which later fails to parse.
                String [] vals = val.split(";", 5);

                if(vals.length == 4)
                {
                    Parameter param = this.config.getParameter(vals[1]);
                    if(param != null)
                    {
                        // A read-only target is refused; the protected and private branches below
                        // cannot replace this error because the access level differs.
                        if(param.getAccessLevel() == ParameterAccessLevel.PAR_READ_ONLY)
                            error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_IS_READ_ONLY;

                        if(param.getAccessLevel() == ParameterAccessLevel.PAR_PROTECTED)
                        {
                            // Protected targets need SERVICE level or above, compared by the enum
                            // order of UserLevel for the owner key.
                            if(authentication.getUserLevel(ownerKey).compareTo(JacPublicDefinitions.UserLevel.SERVICE) < 0)
                                error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_IS_PROTECTED;
                        }
                        else if(param.getAccessLevel() == ParameterAccessLevel.PAR_PRIVATE)
                        {
                            if(authentication.getUserLevel(ownerKey).compareTo(JacPublicDefinitions.UserLevel.DEVELOPER) < 0)
                                error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_IS_PRIVATE;
                        }

                        // Access errors skip the type check; each following step runs only while
                        // the result is still OK, so the first error found is the one returned.
                        if(error == JacPublicDefinitions.ConfigurationError.JAC_DEF_OK)
                            error = JacTimerTask.checkType(param, vals[2]);

                        // The interval is in milliseconds as passed to Timer.schedule; zero or
                        // negative selects a single run.
                        long interval = 0;
                        if(error == JacPublicDefinitions.ConfigurationError.JAC_DEF_OK)
                        {
                            try
                            {
                                interval = Long.parseLong(vals[3]);
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                                error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_PARSE_ERROR;
                            }
                        }


                        long execTime = 0;
                        if(error == JacPublicDefinitions.ConfigurationError.JAC_DEF_OK)
                        {
                            try
                            {
                                // Gives epoch milliseconds; text not matching the pattern becomes
                                // a parse error.
                                execTime = this.timeFormat.parse(vals[0]).getTime();
                            } catch (ParseException e)
                            {
                                e.printStackTrace();
                                error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_PARSE_ERROR;
                            }
                        }

                        if(error == JacPublicDefinitions.ConfigurationError.JAC_DEF_OK)
                        {
                            long actTime = this.realTimeGmtParameter.getGmt();

                            // A negative GMT value means no current time is known, so the delay
                            // cannot be computed.
                            if(actTime < 0)
                            {
                                BUtil.println("Erorr: TimerParameter.updateRelatedObjects(): no GMT time available");
                                error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_RELATED_PARAMETER_OUT_OF_RANGE;
                            }
                            else
                            {
                                // Delay is start minus now, clamped at zero: start 15000 and now
                                // 12500 give 2500 ms, while start 10000 and now 12500 give 0, so a
                                // past start runs at once instead of making schedule throw on a
                                // negative delay.
                                if(interval <= 0)
                                {
                                    // single execution
                                    setReadTimer(vals, param);

                                    // Only the single-run task is given this parameter as well as
                                    // readTimerParam.
                                    this.task = new JacTimerTask(getName(),
                                                                 this,
                                                                 this.readTimerParam,
                                                                 param,
                                                                 vals[2]);

                                    this.jacTimer.schedule(this.task,
                                                           Math.max(0, execTime-actTime));
                                }
                                else
                                {
                                    setReadTimer(vals, param);

                                    // repeating execution
                                    this.task = new JacTimerTask(getName(),
                                                                 this.readTimerParam,
                                                                 param,
                                                                 vals[2]);

                                    // With a period, Timer repeats the task at fixed delay after
                                    // the first run until the task is cancelled.
                                    this.jacTimer.schedule(this.task,
                                                           Math.max(0, execTime-actTime),
                                                           interval);
                                }
                            }
                        }
                    }
                    else
                        error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_DOES_NOT_EXIST;
                }
                else
                    error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_PARSE_ERROR;
            }
        }
        catch(Exception e)
        {
            // Unexpected exceptions, for example from a null authentication or from schedule on a
            // cancelled Timer, become an update error and go through the reset below.
            e.printStackTrace();
            error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;
        }

        if(error != JacPublicDefinitions.ConfigurationError.JAC_DEF_OK)
        {
            // Both the spec and its readable copy are reset so neither shows a timer that is not
            // scheduled; setReadTimer may already have written the copy before a later step
            // failed.
            resetToDefault();
            this.readTimerParam.resetToDefault();
            BUtil.println("Erorr: TimerParameter.updateRelatedObjects(): setting timer failed " + this.value);

            // Cancels a task that may have been created here before the failure.
            if(this.task != null)
            {
                this.task.cancel();
                this.jacTimer.purge();
            }
        }
        else
        {
            BUtil.println("TimerParameter.updateRelatedObjects(): " + getDisplayedName() + " set: " + this.value);
        }

        return error;
    }

    /**
     * Set the read timer value from the timer values, with the value shown in readable form
     * @param vals The values to set vals[0] is the execution time, vals[1] the parameter id,
     *             vals[2] the value and vals[3] the interval
     * @param param The related parameter instance
     */
    private void setReadTimer(String [] vals, Parameter param)
    {

        // Keeps the four-field layout and swaps only the value field for its readable form, so the
        // copy lines up with the stored spec field by field.
        String val = vals[0] + ";" + vals[1] + ";" +
                     getReadableValueString(param, vals[2]) + ";" + vals[3];

        this.readTimerParam.setValue(val);
    }

    /**
     * Returns a readable string for the value, for example for value 0 and an enum parameters
     * it will return the enum string, and so on.
     * @param param The related parameter
     * @param value The value to format
     * @return A readable string
     */
    private String getReadableValueString(Parameter param, String value)
    {
        // Returned for parameter types not handled below and whenever parsing the value throws.
        String valueString = "unknown";

        try
        {
            if(param instanceof BooleanParameter)
            {
                // parseBoolean never throws: any text other than "true", in any case, becomes
                // false.
                boolean b = Boolean.parseBoolean(value);
                valueString = ((BooleanParameter)param).getFormattedValue(b);
            }
            else if(param instanceof EnumParameter)
            {
                // Enum values arrive as an integer index, so a non-numeric value throws and leaves
                // "unknown".
                int i = Integer.parseInt(value);
                valueString = ((EnumParameter)param).getFormattedValue(i);
            }
            else if(param instanceof Int32Parameter)
            {
                {
                    int i = Integer.parseInt(value);
                    // Numeric types put the parameter's displayed name before the formatted value;
                    // the boolean and enum forms above have no such prefix.
                    valueString = param.getDisplayedName() + ": " + ((Int32Parameter)param).getFormattedValue(i);
                }
            }
            else if(param instanceof LongParameter)
            {
                {
                    long l = Long.parseLong(value);
                    valueString = param.getDisplayedName() + ": " + ((LongParameter)param).getFormattedValue(l);
                }
            }
            else if(param instanceof FloatParameter)
            {
                {
                    // Float.parseFloat also accepts forms such as "1e3", which is then formatted
                    // by the parameter.
                    float f = Float.parseFloat(value);
                    valueString = param.getDisplayedName() + ": " + ((FloatParameter)param).getFormattedValue(f);
                }
            }
            else if(param instanceof DoubleParameter)
            {
                {
                    double d = Double.parseDouble(value);
                    valueString = param.getDisplayedName() + ": "+ ((DoubleParameter)param).getFormattedValue(d);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return valueString;
    }
}
