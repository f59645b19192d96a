/*
 * Records configuration parameter values into rotating log files through a DataLogger, driven by a
 * once-per-second timer. The constructor registers the hardware-time and logging-interval
 * parameters, initialize looks up the time, time-zone and BIS parameters, and
 * loggedParameterSetChanged builds the byte layout and header and starts the timer. On each tick
 * the task writes queued events and errors, takes a periodic sample when the interval is due, and
 * switches between default and high-resolution intervals. It also rotates files by age or size.
 * The counter hwTime, the current DataLogger and the rotation bookkeeping are shared between
 * caller threads and the timer thread, so both lock the instance.
 */
package ch.bruker.jac.logger;

import ch.bruker.jac.JacUtil;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.ConfigurationLoggerIfc;
import ch.bruker.jac.config.DoubleParameter;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.ErrorParameter;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.GuiGroup;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.RealTimeGmtParameter;
import ch.bruker.jac.config.SimpleBooleanParameter;
import ch.bruker.jac.config.SimpleInt32Parameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.jac.config.SystemInfoParameter;
import ch.bruker.jac.logic.BTimer;
import ch.bruker.util.BFileUtil;
import ch.bruker.util.BUtil;
import ch.bruker.util.Bis;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Call order is constructor, initialize, then loggedParameterSetChanged: the timer task and
 * getTimeReference dereference the parameters that initialize looks up.
 */
@SuppressWarnings("javadoc")
public class ParameterLogger {

	/**
	 * Subfolder created under the USB flash path plus the hardware id for permanently kept logs.
	 */
	public static final String OUTPUT_FOLDER_NAME = "system_logs";

	// Default logging interval in seconds
	public static final int INTERVAL = 1;
	
	// Output files are rotated every 43200 sec -> 720 min -> 12 hours
	public static final int ROTATE_INTERVAL = 43200;
	
	// output files are rotated if they're bigger than MEMORY_LIMIT
    public static final int MEMORY_LIMIT = 20971520;
	
    // If a log cannot be safely rotated, it is thrown away after the retry interval
    // ( given by rotation interval + some retries defined through RETRY_ROTATE_INTERVAL)
    public static final int RETRY_ROTATE_INTERVAL = 3600; // 60 min
    /**
     * Each failed rotation pushes the age threshold out by RETRY_ROTATE_INTERVAL. With
     * retryRotateCnt at 10 the threshold is 43200 + 10 * 3600 = 79200 ticks, and that rotation
     * forces deletion of the current log.
     */
    public static final int ROTATION_RETRIES = 10; // => 10 hours max retry-time
    
    /**
     * DEFAULT samples at defaultLoggingInterval; HIGH_RES samples at hihgResolutionLoggingInterval
     * until MIN_HIGH_RESOLUTION_TIME ticks pass without a new request.
     */
    private enum LoggingIntervalState {
    	DEFAULT,
    	HIGH_RES
    };
    
    /**
     * Null until a non-empty parameter set has been configured, and again after a set change
     * closes it; every use in the task checks for null.
     */
    private DataLogger dataLogger = null;
    private RealTimeGmtParameter realTimeGmtParameter;
    /**
     * Stored as NON_VOLATILE and rewritten every tick; hwTime is seeded from it only when the
     * timer is first created.
     */
    private SimpleInt32Parameter hwTimeParameter;
	private StringParameter timeZoneParameter;
	private StringParameter bisParameter;
	/**
	 * Both intervals count timer ticks between periodic samples, from 1 to 600, default INTERVAL *
	 * 2 = 2.
	 */
	private SimpleInt32Parameter defaultLoggingInterval;
	private SimpleInt32Parameter hihgResolutionLoggingInterval;
	/**
	 * Request flag for high-resolution logging; the task clears it on the first tick in HIGH_RES,
	 * so setting it again later restarts the high-resolution period.
	 */
	private SimpleBooleanParameter highResolutionLogging;
	
    /**
     * Stays INTERVAL until initialize copies the default parameter; currentLoggingIntervalTime
     * counts ticks since the last periodic sample.
     */
    private int currentLoggingInterval = INTERVAL;
    private int currentLoggingIntervalTime = 0;
    
    /**
     * 10 * 60 * 60 = 36000 ticks, which is 10 hours at one tick per second.
     */
    public static final int MIN_HIGH_RESOLUTION_TIME = 10 * 60 * 60; // minimal time for a high resolution period in seconds
    private int currentHighResolutionTime = 0; // current time for how long high resolution recording is going on
    private LoggingIntervalState loggingIntervalState = LoggingIntervalState.DEFAULT;
    
    /**
     * hwTime is the tick counter stamped on every log entry. currentLogStartHwTime is reset only
     * when close reports the current log deleted, so a failed rotation keeps measuring age from
     * the original start.
     */
    private int hwTime;
    private int currentLogStartHwTime;
    private boolean curLogDeleted;
    private int retryRotateCnt = 0;
    
    private Timer loggingTimer = null;
    /**
     * One task instance for the object's lifetime; java.util.Timer rejects scheduling the same
     * TimerTask twice, which is why the timer is created only once.
     */
    private final LoggingTask loggingTask = new LoggingTask();
    
    /**
     * Keyed by parameter name; a duplicate name keeps the last parameter. fetchParameterValues and
     * displayLoggedParams look entries up here by getID.
     */
    private Map<String, Parameter> periodicallyLoggedParamMap = new TreeMap<String, Parameter>();
    private Map<String, Parameter> eventLoggedParamMap = new TreeMap<String, Parameter>();
    private ErrorParameter.ErrorMessageBoxParameter errorMessageBoxParameter;
    private SystemInfoParameter systemInfoParameter;
    private Vector<AbstractLoggedParam> periodicallyLoggedParams;
    private Vector<AbstractLoggedParam> eventBasedLoggedParams;
    /**
     * Remembered across DataLogger instances so a logger created by a later set change starts with
     * the same output state.
     */
    private boolean isOutputAllowed = false;
    /**
     * Set after the first successful time reference write and not reset in this class.
     */
    public boolean hasRealTimeGmtEverBeenWritten = false;
    private boolean hasValidSystemInfoBeenWrittenForThisLogfile = false;
    
    public ParameterLogger(ConfigurationLoggerIfc configuration) {
    	// Range 0 to Integer.MAX_VALUE with step 1.
    	hwTimeParameter = new SimpleInt32Parameter(0, 0, Integer.MAX_VALUE, 1,
	    		Parameter.ParameterStorageClass.NON_VOLATILE, null, Parameter.ParameterAccessLevel.PAR_PRIVATE);
		configuration.addParameter("HARDWARE_TIME", hwTimeParameter);
		
		defaultLoggingInterval = new SimpleInt32Parameter(INTERVAL * 2 /*def*/, 1 /*min*/, 600 /*max*/, 1 /*step*/,
	    		Parameter.ParameterStorageClass.VOLATILE, "", Parameter.ParameterAccessLevel.PAR_PRIVATE);
		configuration.addParameter("JAC_DEFAULT_LOGGING_INTERVAL", defaultLoggingInterval);
		
		hihgResolutionLoggingInterval = new SimpleInt32Parameter(INTERVAL * 2 /*def*/, 1 /*min*/, 600 /*max*/, 1 /*step*/,
	    		Parameter.ParameterStorageClass.VOLATILE, "", Parameter.ParameterAccessLevel.PAR_PROTECTED);
		configuration.addParameter("JAC_HIGH_RES_LOGGING_INTERVAL", hihgResolutionLoggingInterval);
		
		highResolutionLogging = new SimpleBooleanParameter(false, Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
		highResolutionLogging.setParamPushedLogging(false);
		configuration.addParameter("JAC_HIGH_RES_LOGGING", highResolutionLogging);
	
    }

    /**
     * The casts throw ClassCastException if the looked-up parameters have other types.
     */
    public synchronized void initialize(ConfigurationLoggerIfc configuration) {

        realTimeGmtParameter = (RealTimeGmtParameter)configuration.getParameter("REAL_TIME_GMT");
        timeZoneParameter = (StringParameter)configuration.getParameter("TIME_ZONE");
        bisParameter = (StringParameter)configuration.getParameter("APPLICATION_BIS");
        // Later changes to the default interval are picked up by the timer task, which rotates the
        // log when they differ.
        currentLoggingInterval = defaultLoggingInterval.getValue();

    }

    /**
     * Closes the current log and starts a new one for the given set of logged parameters.
     */
    public synchronized void loggedParameterSetChanged(Vector<Parameter> newPeriodicallyLoggedParamSet, Vector<Parameter> newEventBasedLoggedParamSet,
        ErrorParameter.ErrorMessageBoxParameter errorMessageBoxParameter, SystemInfoParameter systemInfoParameter) {
    	
		// The old log is closed even if the new set is empty, so an empty set stops logging. On
		// IOException the reference is kept and only the trace is printed.
		if (dataLogger != null) {
			try {
				curLogDeleted = dataLogger.close(hwTimeParameter, getTimeReference());
				dataLogger = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
    	    	
    	// With an empty periodic set the maps and layouts keep their old content and the timer
    	// only advances hwTime, since every write checks dataLogger.
    	if (newPeriodicallyLoggedParamSet.isEmpty()) {
    		return;
		}
    	
    	BUtil.println("Changing set of logged parameters");

		// Maps are rebuilt before the layouts because displayLoggedParams and fetchParameterValues
		// resolve each logged parameter through them.
		periodicallyLoggedParamMap.clear();
		for (Parameter param : newPeriodicallyLoggedParamSet) {
		    periodicallyLoggedParamMap.put(param.getName(), param);
		}
		eventLoggedParamMap.clear();
		for (Parameter param : newEventBasedLoggedParamSet) {
		    eventLoggedParamMap.put(param.getName(), param);
		}
		this.errorMessageBoxParameter = errorMessageBoxParameter;
		this.systemInfoParameter = systemInfoParameter;
		
		periodicallyLoggedParams = convertToLoggedParams(newPeriodicallyLoggedParamSet);
		eventBasedLoggedParams = convertToLoggedParams(newEventBasedLoggedParamSet);

		displayLoggedParams(periodicallyLoggedParams, periodicallyLoggedParamMap);
		displayLoggedParams(eventBasedLoggedParams, eventLoggedParamMap);
		
		// GUI groups come from the periodic set only.
		String[] guiGroups = extractGuiGroups(newPeriodicallyLoggedParamSet);
		
		String generator = getGenerator();
		String hardwareId = getHardwareId();
		
		// Failing here leaves no DataLogger until the next set change, because the old one was
		// already closed above.
		if (generator == null || hardwareId == null) {
			BUtil.println("Error: The parameter logger could not start to log a new parameter set "
					+ "as required information could not be parsed from BIS");
			return;
		}

        XmlHeader xmlHeader =
            new XmlHeader(generator, hardwareId, getVersion(), guiGroups, periodicallyLoggedParams,
                eventBasedLoggedParams);
        File permOutputFolder = new File(JacUtil.JAC_LOG_USB_FLASH_PATH + getHardwareId(), OUTPUT_FOLDER_NAME);
        File tempOutputFolder = new File(JacUtil.JAC_LIVELOG_RAM_TEMP_PATH);

		// First run is immediate, then every 1000 ms at fixed rate. Later set changes keep the
		// running timer and continue counting from the current hwTime.
		if (loggingTimer == null) {
			loggingTimer = new BTimer("Logging timer", true);
			loggingTimer.scheduleAtFixedRate(loggingTask, 0L, 1000L);
			hwTime = hwTimeParameter.getValue();
		}

		try {
			dataLogger =
				new DataLogger(permOutputFolder, tempOutputFolder, xmlHeader, getTimeReference());
			// A fresh log starts its age at the current tick with no failed rotations counted.
			currentLogStartHwTime = hwTime;
			retryRotateCnt = 0;
			hasValidSystemInfoBeenWrittenForThisLogfile = false;
			if (isOutputAllowed) {
				dataLogger.enableOutput();
			}
			// Forced writes put one event record and the system info into every new file even when
			// nothing changed.
			logEvents(true);
			logSystemInfo(true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		BUtil.println("Set of logged parameters changed");
	}

	/**
	 * Console summary only. String parameters fall into no counter, and each logged ID must be
	 * present in paramMap, since its type is queried without a null check.
	 */
	void displayLoggedParams(List<AbstractLoggedParam> loggedParams,
			Map<String, Parameter> paramMap) {

		int boolEnumParams = 0;
		int floatIntDoubleParams = 0;

		for (AbstractLoggedParam loggedParam : loggedParams) {
			Parameter param = paramMap.get(loggedParam.getID());
			if (param.isBoolParameter()) {
				boolEnumParams++;
			} else if (param.isEnumParameter()) {
				boolEnumParams++;
			} else if (param.isFloatParameter()) {
				floatIntDoubleParams++;
			} else if (param.isIntParameter()) {
				floatIntDoubleParams++;
			} else if (param.isDoubleParameter()) {
				floatIntDoubleParams++;
			} else if (param.isStringParameter()) {
			} else {
				BUtil.println("Warning: Unknown parameter type in set of logged parameters");
			}
		}
		BUtil.println("Logging " + boolEnumParams + " bool/enum + " + floatIntDoubleParams + " float/ints");
	}
	
	/**
	 * The flag only decides whether output is disabled before or after the rotation, so the
	 * closing log is written with output enabled only when one last save is allowed. The -1
	 * interval and false deletion flag match a plain age or size rotation.
	 */
	public synchronized void stopPermanentLogging(boolean isOneLastSaveAllowed) {
		BUtil.println("Stopping permanent logging");
		if (dataLogger != null) {
			if (!isOneLastSaveAllowed) {
				dataLogger.disableOutput();
				isOutputAllowed = false;
			} 
			rotateLogfiles(getTimeReference(), -1, false);
			if (isOneLastSaveAllowed) {
				dataLogger.disableOutput();
				isOutputAllowed = false;
			}
		}
	}

	/**
	 * The flag is set even without a logger so that the next DataLogger created gets output
	 * enabled.
	 */
	public synchronized void resumePermanentLogging() {
		BUtil.println("Resuming permanent logging");
		if (dataLogger != null) {
			dataLogger.enableOutput();
		}
		isOutputAllowed = true;
	}

	/**
	 * Writes pending errors and one extra periodic sample right away with the third argument true;
	 * it does not reset currentLoggingIntervalTime, so the regular schedule continues unchanged.
	 */
	public synchronized void logPeriodicalDataPostError()
	{
		try {
			if (dataLogger != null) {
				logErrors();
				dataLogger.logPeriodicalData(hwTime, fetchParameterValues(periodicallyLoggedParams, periodicallyLoggedParamMap), true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Written into the XML header of each new log.
	 */
	private String getVersion(){
		return "1.2";
	}
	
	/**
	 * Parses the BIS string's bytes and returns the first integer entry of the first "Type" group
	 * as text. Any exception, including a missing group or a null parameter, yields null, which
	 * aborts loggedParameterSetChanged.
	 */
	private String getGenerator() {
		
		String generator = null;
		try {
			Bis bis = new Bis(bisParameter.getValue().getBytes());
			Bis.Group typeGroup = bis.getGroupList("Type").get(0);
			generator = Integer.toString(typeGroup.getIntegerEntry(0));

		} catch (Exception e) {/* ignored */}

		return generator;
	}

	/**
	 * Builds "productID_serialNumber" from the BIS production group, or returns null on any
	 * exception.
	 */
	private String getHardwareId() {

		String hardwareId = null;

		try {
			Bis bis = new Bis(bisParameter.getValue().getBytes());
			hardwareId = bis.productionGroup.getProductID()	+ "_"
					+ bis.productionGroup.getSerialNumber();

		} catch (Exception e) {/* ignored */}

		return hardwareId;
	}
	
	/**
	 * Built fresh on each call, so it carries the hwTime of the current tick; the GMT date is null
	 * when initialize has not run.
	 */
	private TimeReference getTimeReference()
	{
		return new TimeReference(hwTime, getTimeServerGmt(), getTimeZone());
	}
	
	private Date getTimeServerGmt()
	{
	    return realTimeGmtParameter == null ? null : realTimeGmtParameter.getGmtDate();
	}
	
	/**
	 * TimeZone.getTimeZone returns GMT for an ID it does not recognise.
	 */
	private TimeZone getTimeZone()
	{
		return TimeZone.getTimeZone(timeZoneParameter.getValue());
	}

	/**
	 * The retry count goes up before the attempt and drops to 0 only when close reports the
	 * current log deleted. Example: a log started at hwTime 1000 first rotates at 44201; if not
	 * deleted, the next attempt comes once hwTime passes 1000 + 46800. System info is written
	 * before close so the closing file gets it if still missing, and reopen still runs when close
	 * throws.
	 */
	private void rotateLogfiles(TimeReference timeReference, int newLoggingInterval, boolean forceCurLogDeletion) {
		retryRotateCnt++;
		try {
			logSystemInfo(true);
			BUtil.println("Rotating logfiles, force Current.bin deletion: " + forceCurLogDeletion);
			curLogDeleted = dataLogger.close(hwTimeParameter, timeReference, forceCurLogDeletion);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			dataLogger.reopen(null, newLoggingInterval);
			// When the current log was not deleted its start time is kept, so isRotationNecessary
			// keeps counting its full age.
			if (curLogDeleted) {
				currentLogStartHwTime = hwTime;
				retryRotateCnt = 0;
			} 
			hasValidSystemInfoBeenWrittenForThisLogfile = false;
			logEvents(true);
			logSystemInfo(true);
			BUtil.println("Logfiles rotated, Current.bin deleted : "
					+ curLogDeleted + " (only saved away "
					+ "if no error); attempt no: " + retryRotateCnt);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the timer thread with its whole body under the outer instance's lock. Each tick
	 * writes events and errors, takes a periodic sample when due, writes the time reference once,
	 * runs the interval state machine, rotates if needed, then advances the counters.
	 */
	private class LoggingTask extends TimerTask {

		/**
		 * Read only when rotateWithNewInterval was set, and every branch that sets it assigns this
		 * first, so the initial value is never used.
		 */
		private int nextLoggingInterval = currentLoggingInterval;
		@Override
		public void run() {

			synchronized (ParameterLogger.this) {
				
				try {
					if (dataLogger != null) {
						logEvents(false);
						logErrors();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				// With interval 2 the counter goes 0, 1, 2 over the first ticks, so the first
				// sample is taken on the third tick and then every second tick.
				if (currentLoggingIntervalTime >= currentLoggingInterval) {
					currentLoggingIntervalTime = 0;
					try {
						if (dataLogger != null) {
							logSystemInfo(false);
							dataLogger.logPeriodicalData(hwTime,
									fetchParameterValues(
											periodicallyLoggedParams,
											periodicallyLoggedParamMap), false);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// The time reference goes in once, on the first tick where GMT is valid and a
				// logger exists.
				if(!hasRealTimeGmtEverBeenWritten && realTimeGmtParameter.isValid() && dataLogger != null)
				{
                    try {
                        dataLogger.logTimeReference(getTimeReference());
                        hasRealTimeGmtEverBeenWritten = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
				}
				
				boolean rotateWithNewInterval = false;
				
				// rotate if a logging interval change was triggered
				if (loggingIntervalState == LoggingIntervalState.DEFAULT) {
					// A request switches to HIGH_RES; otherwise a changed default interval is
					// adopted with a rotation.
					if (highResolutionLogging.getValue()) {
						loggingIntervalState = LoggingIntervalState.HIGH_RES;
						nextLoggingInterval = hihgResolutionLoggingInterval.getValue();
						rotateWithNewInterval = true;
					} else {
						if (currentLoggingInterval != defaultLoggingInterval.getValue()) {
							nextLoggingInterval = defaultLoggingInterval.getValue();
							rotateWithNewInterval = true;
						}						
					}
				} else {
					// The first HIGH_RES tick sees the flag still set, clears it and starts
					// counting from 0, and any later request restarts the count.
					if (highResolutionLogging.getValue()) {
						// reset the HIGH_RES logging flag
						highResolutionLogging.setValue(false);
						currentHighResolutionTime = 0;
					} else {
						// seconds in high res logging
						currentHighResolutionTime++;
					}
					
					// Counting runs 1, 2, ... after the clearing tick, so without a new request
					// DEFAULT returns on the 36001st tick. Meanwhile a changed high-resolution
					// interval is adopted.
					if (currentHighResolutionTime > MIN_HIGH_RESOLUTION_TIME && /* minimal time for hi-res measures */
							!highResolutionLogging.getValue() /* no new hi-res measure has been started */) {
						loggingIntervalState = LoggingIntervalState.DEFAULT;
						nextLoggingInterval = defaultLoggingInterval.getValue();
						rotateWithNewInterval = true;
					} else {
						if (currentLoggingInterval != hihgResolutionLoggingInterval.getValue()) {
							nextLoggingInterval = hihgResolutionLoggingInterval.getValue();
							rotateWithNewInterval = true;
						}						
					}
				}

				// If both intervals are equal the state changes without a rotation. Without a
				// logger, currentLoggingInterval is left unchanged, so the change is picked up
				// again on a later tick once a logger exists.
				if (rotateWithNewInterval && nextLoggingInterval != currentLoggingInterval && dataLogger != null) {
					BUtil.println("Logging resolution changed from " + currentLoggingInterval + " to " + nextLoggingInterval);
					currentLoggingInterval = nextLoggingInterval;
					// An interval change always forces deletion of the current log, because
					// samples in one file share one interval.
					rotateLogfiles(getTimeReference(), currentLoggingInterval, true);
				} else {
					if (isRotationNecessary()) {
						rotateLogfiles(getTimeReference(), -1, isCurLogDeletionNecessary());
					}
				}

				// Counters advance last, so all entries of one tick carry the same hwTime.
				currentLoggingIntervalTime++;
				hwTime++;
				hwTimeParameter.setValue(hwTime);
			}
		}
	}
	
	/**
	 * Age must strictly exceed ROTATE_INTERVAL plus one RETRY_ROTATE_INTERVAL per failed attempt;
	 * the size limit alone also triggers rotation.
	 */
	private boolean isRotationNecessary() {
	    boolean timeCriterion = dataLogger != null && hwTime - currentLogStartHwTime > ROTATE_INTERVAL + RETRY_ROTATE_INTERVAL * retryRotateCnt;
        boolean fileSizeCriterion = dataLogger != null && dataLogger.getLogfileSize() > MEMORY_LIMIT;
        return timeCriterion || fileSizeCriterion;
	}
	
	/**
	 * Evaluated before rotateLogfiles increments the count, so attempts made with counts 0 to 9
	 * are not forced and the next one is.
	 */
	private boolean isCurLogDeletionNecessary() {
	    return retryRotateCnt >= ROTATION_RETRIES ||
	    		(dataLogger != null && dataLogger.getLogfileSize() > MEMORY_LIMIT);
	}
	
	/**
	 * Writes as many records as the longest event queue, or at least one when forced. Each record
	 * polls one value per parameter and falls back to the current value. Example: queues of 3 and
	 * 1 give 3 records, and the second parameter's last two use its current value.
	 */
	private void logEvents(boolean forceEventLogEntry) throws IOException {
		int nOfEvents = forceEventLogEntry ? 1 : 0;
		for (Parameter param : eventLoggedParamMap.values().toArray(
				new Parameter[0]))
			nOfEvents = Math.max(nOfEvents, param.getEventLogQueueSize());
		for (int i = 0; i < nOfEvents; i++)
			dataLogger.logEventBasedData(hwTime, fetchParameterValues(
					eventBasedLoggedParams, eventLoggedParamMap));
	}
	
	/**
	 * Each getValue call is taken as the next message, and the loop ends at the first empty
	 * string.
	 */
	private void logErrors() throws IOException {
		// Log errors from the error message box parameter
		for (String error = errorMessageBoxParameter.getValue(); !error.isEmpty(); 
				error = errorMessageBoxParameter.getValue()) {
            dataLogger.logError(hwTime, error);
		}
	}
	
	/**
	 * Until a valid system info is in the current file it is written when valid or forced, and
	 * marks the file done only if valid. After that it is rewritten only when a valid value has
	 * changed.
	 */
	private void logSystemInfo(boolean force) throws IOException
	{
		if (!hasValidSystemInfoBeenWrittenForThisLogfile ) {
			if ((systemInfoParameter.isValid() || force) && dataLogger != null) {
				systemInfoParameter.clearChange();
				String systemInfo = systemInfoParameter.getValue();
				dataLogger.logSystemInfo(hwTime, systemInfo);
				if (systemInfoParameter.isValid()) {
					hasValidSystemInfoBeenWrittenForThisLogfile = true;
				}
			}
		} else {
			if (systemInfoParameter.isValid() && systemInfoParameter.hasChangedValue() && dataLogger != null) {
				systemInfoParameter.clearChange();
				String systemInfo = systemInfoParameter.getValue();
				dataLogger.logSystemInfo(hwTime, systemInfo);
				hasValidSystemInfoBeenWrittenForThisLogfile = true;
			}			
		}
	}
	
	/**
	 * The TreeSet orders groups by their natural ordering and drops groups that compare equal;
	 * null groups and empty names are skipped.
	 */
	private static String[] extractGuiGroups(Vector<Parameter> newParamSet) {
		Set<GuiGroup> guiGroups = new TreeSet<GuiGroup>();
		for (Parameter param : newParamSet) {
			GuiGroup logGroup = param.getLogGroup();
			if (logGroup != null && !logGroup.getName().isEmpty())
				guiGroups.add(logGroup);
		}
		int len = guiGroups.size();
		String[] stringArray = new String[len];
		GuiGroup[] guiGroupArray = guiGroups.toArray(new GuiGroup[len]);
		for (int i = 0; i < len; i++)
			stringArray[i] = guiGroupArray[i].getName();
		return stringArray;
	}

	/**
	 * Polling takes one queued event per parameter, so a periodic sample also consumes pending
	 * queue entries. Booleans map to 1 or 0, and a type matched by no numeric branch keeps -1.
	 */
	private static TreeMap<AbstractLoggedParam, Double> fetchParameterValues(
			List<AbstractLoggedParam> loggedParams, Map<String, Parameter> paramMap) {

		TreeMap<AbstractLoggedParam, Double> paramValues = new TreeMap<AbstractLoggedParam, Double>();

		for (AbstractLoggedParam loggedParam : loggedParams) {
			Parameter param = paramMap.get(loggedParam.getID());
			double value = -1;
			if (param.isBoolParameter()) {
				Boolean event = ((BooleanParameter)param).pollEventLogQueue();
				value = (event != null ? event : ((BooleanParameter)param).getValue()) ? 1 : 0;
			} else if (param.isEnumParameter()) {
				Integer event = ((EnumParameter)param).pollEventLogQueue();
				value = (event != null ? event : ((EnumParameter)param).getValue());
			} else if (param.isFloatParameter()) {
				Float event = ((FloatParameter)param).pollEventLogQueue();
				value = (event != null ? event : ((FloatParameter)param).getValue());
			} else if (param.isIntParameter()) {
				Integer event = ((Int32Parameter)param).pollEventLogQueue();
				value = (event != null ? event : ((Int32Parameter)param).getValue());
			} else if (param.isDoubleParameter()) {
				Double event = ((DoubleParameter)param).pollEventLogQueue();
				value = event != null ? event : ((DoubleParameter)param).getValue();
			} else if (param.isStringParameter()) {
			} else {
				BUtil.println("Warning: Unknown parameter type in set of logged parameters");
			}
			paramValues.put(loggedParam, value);
		}
		return paramValues;
	}
	
	/**
	 * Assigns byte offsets starting at 5. Booleans are packed 8 per byte, in bits 0 to 7 of the
	 * currently open byte, and other types take byteCounter and advance it by their byte size.
	 * Example: bool, int of size 2, bool puts the first bool at byte 5 mask 1, the int at bytes 6
	 * and 7, and the second bool back at byte 5 mask 2.
	 */
	private static Vector<AbstractLoggedParam> convertToLoggedParams(List<Parameter> params) {
		
		Vector<AbstractLoggedParam> loggedParams = new Vector<AbstractLoggedParam>();
		int bitCounter = 0;
		int currentBooleanByte = -1;
		int byteCounter = 5;
		for (Parameter param : params) {
			boolean isLoggedEventBased = param.getLogType() == Parameter.ParameterLogType.EVENT_LOGGED;
			if (param.isBoolParameter()) {
				
				// A new boolean byte is opened only when none exists yet or all 8 bits of the open
				// one are used.
				if (currentBooleanByte < 0 || bitCounter >= 8) {
					currentBooleanByte = byteCounter;
					bitCounter = 0;
					byteCounter++;
				}
				
				BooleanParameter b = (BooleanParameter)param;
                // Bit 7 gives (byte) 0x80, which is -128 as a signed byte.
                byte bitmask = (byte) (1 << bitCounter);
        
				LoggedBooleanParam loggedBoolean = new LoggedBooleanParam(
						b.getName(),
						b.getDisplayedName(), 
						currentBooleanByte, 
						isLoggedEventBased, 
						b.getValueDescription(false), 
						b.getValueDescription(true), 
						bitmask, 
						b.getLogGroupname(), 
						b.getLogGroupPosition(), 
						b.isDefaultSelectedOnGui(), 
						b.getGuiColorHex());
				
				loggedParams.add(loggedBoolean);
        
				bitCounter++;
				
			} else if (param.isEnumParameter()) {
				
				EnumParameter e = (EnumParameter)param;
				
				LoggedEnumParam loggedEnum = new LoggedEnumParam(
						e.getName(), 
						e.getDisplayedName(), 
						byteCounter, 
						isLoggedEventBased, 
						e.getNumberOfEntries(), 
						e.getListOfValidEntries(), 
						e.getLogGroupname(), 
						e.getLogGroupPosition(),
						e.isDefaultSelectedOnGui(),
						e.getGuiColorHex());
				
				// Non-negative enums are checked as unsigned, signed ones as two's complement; for
				// a byte size of 1 that is 0 to 255 or -128 to 127. An out-of-range enum is only
				// reported and is still logged.
				if (e.getMin() >= 0) {
					if (e.getMax() > (1 << (loggedEnum.getByteSize() * 8)) - 1) {
						BUtil.println("Error: Enum parameter range of " +
								e.getName() + " exceeds loggable range");
					}
				} else {
					if (e.getMin() < - (1 << (loggedEnum.getByteSize() * 8 - 1)) ||
							e.getMax() > (1 << (loggedEnum.getByteSize() * 8 - 1)) - 1) {
						BUtil.println("Error: Enum parameter range of " +
								e.getName() + " exceeds loggable range");
					}
				}
				loggedParams.add(loggedEnum);
				
				byteCounter += loggedEnum.getByteSize();
				
			} else if (param.isFloatParameter()) {
				
				FloatParameter f = (FloatParameter)param;
				ValueRange range = new ValueRange(f.getLoggedMin(), f.getLoggedMax());
				ValueRange displayedRange = new ValueRange(f.getDisplayedMin(), f.getDisplayedMax());
				LoggedNumericParam loggedNumeric;
				// Without a float precision the value is logged as fixed point over the logged
				// min/max with getNumLogBits bits; otherwise as floating point with that
				// precision.
				if (f.getLogFloatPrecision() == null) {
					loggedNumeric = new LoggedFixPointNumericParam(
							f.getName(), 
							f.getDisplayedName(), 
							byteCounter, 
							isLoggedEventBased,
							f.getUnit(), 
							range, 
							0, 
							f.getNumLogBits(), 
							f.getStepSize(), 
							f.getFormat(), 
							f.getLogGroupname(), 
							f.getLogGroupPosition(),
							displayedRange, 
							f.isDefaultSelectedOnGui(),
							f.getGuiColorHex());
				} else {
					loggedNumeric = new LoggedFloatingPointNumericParam(
							f.getName(), 
							f.getDisplayedName(), 
							byteCounter, 
							isLoggedEventBased,
							f.getUnit(), 
							range,
							f.getFormat(),
							f.getLogFloatPrecision(), 
							f.getLogGroupname(), 
							f.getLogGroupPosition(),
							displayedRange,
							f.isDefaultSelectedOnGui(),
							f.getGuiColorHex());
				}
				loggedParams.add(loggedNumeric);

				byteCounter += loggedNumeric.getByteSize();
				
			} else if (param.isIntParameter()) {

				Int32Parameter i = (Int32Parameter)param;
				// Integers take their range from getMin and getMax, while floats use getLoggedMin
				// and getLoggedMax.
				ValueRange range = new ValueRange(i.getMin(), i.getMax());
				ValueRange displayedRange = new ValueRange(i.getDisplayedMin(), i.getDisplayedMax());
				LoggedFixPointNumericParam loggedNumeric = new LoggedFixPointNumericParam(
						i.getName(), 
						i.getDisplayedName(), 
						byteCounter,
						isLoggedEventBased,  
						i.getUnit(), 
						range, 
						0, 
						i.getNumLogBits(), 
						i.getStepSize(), 
						i.getFormat(), 
						i.getLogGroupname(), 
						i.getLogGroupPosition(),
						displayedRange,
						i.isDefaultSelectedOnGui(),
						i.getGuiColorHex());
				loggedParams.add(loggedNumeric);
				
				byteCounter += loggedNumeric.getByteSize();
				
			} else if (param.isDoubleParameter()) {
				
				DoubleParameter d = (DoubleParameter)param;
				ValueRange range = new ValueRange(d.getMin(), d.getMax());
				ValueRange displayedRange = new ValueRange(d.getDisplayedMin(), d.getDisplayedMax());
				LoggedNumericParam loggedNumeric;
				if (d.getLogFloatPrecision() == null) {
					loggedNumeric = new LoggedFixPointNumericParam(
							d.getName(), 
							d.getDisplayedName(), 
							byteCounter, 
							isLoggedEventBased,
							d.getUnit(),
							range,
							0,
							d.getNumLogBits(),
							d.getStepSize(),
							d.getFormat(),
							d.getLogGroupname(), 
							d.getLogGroupPosition(),
							displayedRange,
							d.isDefaultSelectedOnGui(),
							d.getGuiColorHex());
				} else {
					loggedNumeric =new LoggedFloatingPointNumericParam(
							d.getName(),
							d.getDisplayedName(),
							byteCounter,
							isLoggedEventBased,
							d.getUnit(),
							range,
							d.getFormat(),
							d.getLogFloatPrecision(),
							d.getLogGroupname(), 
							d.getLogGroupPosition(),
							displayedRange,
							d.isDefaultSelectedOnGui(),
							d.getGuiColorHex());				
				}
				loggedParams.add(loggedNumeric);
				
				byteCounter += loggedNumeric.getByteSize();
				
			} else if (param.isStringParameter()) {
				
				// string parameters are not logged
				
			}
			else {
				BUtil.println("Cannot log this parameter type");
			}
		}

		// Offsets were assigned in input order before sorting, so sorting changes only the order
		// of entries, not their byte positions.
		Collections.sort(loggedParams);
		return loggedParams;
	}
	
	/**
	 * Accepts files ending in SYSTEM_LOG_FILE_ENDING.
	 */
	public static class SystemLogFilter extends BFileUtil.FileEndingFilter {
	    public SystemLogFilter() {
            super(SYSTEM_LOG_FILE_ENDING);
        }
	}

	public static final String SYSTEM_LOG_FILE_ENDING = ".zip";
	
	/**
	 * Example: start 1234, end 56789 and ".zip" give "0000001234_0000056789.zip".
	 */
	public static String buildFilename(long start, long end, String ending) {
		final int TS_LENGTH = 10;
		return zeroPadLeft(start, TS_LENGTH) + "_" + zeroPadLeft(end, TS_LENGTH) + ending;
	}
	
	/**
	 * Inverse of buildFilename: the start is the text before the first "_", and the end is the
	 * text up to the first "." or the string's end. "0000001234_0000056789.zip" gives 1234 or
	 * 56789. Without "_", or with non-digits in the part, substring or parseLong throws.
	 */
	public static long splitFilename(String fn, boolean start) {
		int sep = fn.indexOf("_");
		int term = fn.indexOf(".") < 0 ? fn.length() : fn.indexOf(".");
		String part = start ? fn.substring(0, sep) : fn.substring(sep + 1, term);
		return Long.parseLong(part);
	}
	
	/**
	 * n is a minimum width; longer numbers are not cut.
	 */
	private static String zeroPadLeft(long l, int n) {
	    return String.format("%0" + n + "d", l);
	}

}
