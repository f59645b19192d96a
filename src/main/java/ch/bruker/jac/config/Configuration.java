/*
 * Keeps the registry of named parameters, applies typed value updates sent in from outside
 * callers, and stores values on internal flash and on a USB stick. The constructor registers the
 * built-in parameters and decides where stored values will be read from. Parameters must be added
 * before loadPersistentParameterValues runs: that method restores volatile values first, then
 * periodically saved values, then non-volatile values, and finally sets parametersLoaded.
 * parameterSetChanged rebuilds the monitoring XML, the history list, the logger lists and the
 * periodically saved list. A per-second check follows a USB marker file, starts or stops USB
 * writing, and triggers a full save whenever the daily watchdog expires; most methods lock the
 * instance because the map, flags and vectors are shared.
 */
package ch.bruker.jac.config;

import static ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PUBLIC;
import static ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_READ_ONLY;
import static ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE;

import ch.bruker.jac.JacUtil;
import ch.bruker.jac.config.JacPublicDefinitions.LogLevel;
import ch.bruker.jac.config.Parameter.ParameterAccessLevel;
import ch.bruker.jac.config.Parameter.ParameterFileLocation;
import ch.bruker.jac.config.Parameter.ParameterLogType;
import ch.bruker.jac.config.Parameter.ParameterStorageClass;
import ch.bruker.jac.config.Parameter.ParameterType;
import ch.bruker.jac.logger.ParameterLogger;
import ch.bruker.jac.logic.SystemMessages;
import ch.bruker.jac.logic.monitoring.MonitoringXmlByteArrayParameter;
import ch.bruker.jac.main.JFramework;
import ch.bruker.jac.util.JacLogger;
import ch.bruker.jac.util.JacSyncUtil;
import ch.bruker.util.BConversion;
import ch.bruker.util.BFileUtil;
import ch.bruker.util.BPeriodicalWatchdog;
import ch.bruker.util.BUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TreeMap;
import java.util.Vector;

public final class Configuration implements ConfigurationParameterIfc, ConfigurationLoggerIfc
{
	/**
	 * 60 * 60 * 24 = 86400 seconds, one day. This is the period given to periodicalSaveCounter,
	 * whose expiry makes timingCriticalPeriodicalCheckPerSecond call
	 * saveParametersToPermanentFile.
	 */
	public static final int PERIODICAL_SAVE_PERIOD_SECONDS = 60 * 60 * 24;

	private final ParameterLogger parameterLogger;
	private final ParameterHistory parameterHistory;
	private final Authentication authentication;
	private final SystemMessages systemMessages;
	private final SystemInfoParameter systemInfo;
	/**
	 * The existence of this marker file is the only test used here for a mounted stick. The
	 * constructor, getRetrieveLocation, the per-second check and
	 * copyUsbStickFirmwareFileToInstallDir all check it.
	 */
	private final File jacUsbConnectedFile = new File(JacUtil.JAC_USB_FLASH_PATH + "usbconnected");
	/**
	 * Set when the stick is seen while flashWritingEnabled is true, and cleared on removal or
	 * shutdown. Writes to the stick happen only when both flags are true.
	 */
	private boolean usbFlashWritingEnabled = false;
	/**
	 * Turned on by enableFlashWriting and off by saveAllAndDisableFlashWriting. While it is false,
	 * nothing is written to internal flash or to the stick.
	 */
	private boolean flashWritingEnabled = false;
	private BooleanParameter usbFlashWritingOn;
	/**
	 * Makes sure the post-mortem log on the stick is printed only once per run, on the first tick
	 * that finds the stick.
	 */
	private boolean jacLogCopied = false;
	/**
	 * Chosen once in the constructor. retrieveFromFile changes it to FLASH for the rest of the run
	 * after any read error on the stick other than a missing file.
	 */
	private ParameterFileLocation firstRetrieveLocation;

	/**
	 * Keyed by name, so every load and save loop walks the parameters in name order. addParameter
	 * refuses to add a name that is already present.
	 */
	private TreeMap<String, Parameter> parameters = new TreeMap<String, Parameter>();
	/**
	 * Rebuilt by parameterSetChanged. updatePeriodicallySavedData serialises these parameters in
	 * this order into periodicallySavedData, so the list is empty until the first rebuild.
	 */
	private Vector<Parameter> periodicallySavedParameters = new Vector<Parameter>();
	private Vector<Parameter> unusedPeriodicallySavedParameters = new Vector<Parameter>();
	/**
	 * Becomes true at the end of loadPersistentParameterValues. After that, addParameter warns
	 * that stored values for late additions are lost.
	 */
	private boolean parametersLoaded = false;
	/**
	 * One byte-array parameter holding a name-tagged record for every SAVE_PERIODICALLY parameter,
	 * so they are all stored in a single file instead of one file each.
	 */
	SimpleByteArrayParameter periodicallySavedData;
	BPeriodicalWatchdog periodicalSaveCounter;
	/**
	 * Static so that the static errorLog can reach it. It stays null until the first Configuration
	 * has been constructed.
	 */
	private static ErrorParameter errorParameter = null;
	private MonitoringXmlByteArrayParameter monitoringXmlByteArrayParameter;
	Timer jacTimer = null;
	EnumParameter logCorbaControl = null;

	public Configuration()
	{
		authentication = new Authentication(this);
		parameterLogger = new ParameterLogger(this);
		parameterHistory = new ParameterHistory(this);

		errorParameter = new ErrorParameter(this);
		// ERROR and its four message-box parameters come first. The message-box array must
		// therefore hold at least four entries, indexes 0 to 3.
		addParameter("ERROR", errorParameter);
		addParameter("ERROR_MESSAGE_BOX_1", errorParameter.getErrorMessageBoxParameters()[0]);
		addParameter("ERROR_MESSAGE_BOX_2", errorParameter.getErrorMessageBoxParameters()[1]);
		addParameter("ERROR_MESSAGE_BOX_3", errorParameter.getErrorMessageBoxParameters()[2]);
		addParameter("ERROR_MESSAGE_BOX_4", errorParameter.getErrorMessageBoxParameters()[3]);

		SimpleStringParameter logFileEnding = new SimpleStringParameter("bin", ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY);
		addParameter("JAC_LOG_FILE_ENDING", logFileEnding);

		// Read-only indicator that resumeUsbWriting sets to true and disableParameterUsbWriting
		// sets to false, so the USB writing state can be seen from outside.
		usbFlashWritingOn = new SimpleBooleanParameter(false, "enabled", "disabled", ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY);
		addParameter("JAC_USB_FLASH_WRITING", usbFlashWritingOn, "Usb flash storing", "");

		// Needs errorParameter, so it must be created after the line that creates it.
		systemMessages = new SystemMessages(errorParameter);

		String [] logLevels = {"off", "standard", "detailed"};
		// The allowed range 0..2 matches the three labels in logLevels, and the default is
		// LogLevel.STANDARD.value. Every update* method reads this level to decide whether to log
		// a pushed value.
		logCorbaControl = new SimpleEnumParameter(LogLevel.STANDARD.value, 0, 2, logLevels,
				ParameterStorageClass.NON_VOLATILE, "", ParameterAccessLevel.PAR_PUBLIC);
		addParameter("JAC_JACCONTROLLER_CORBA_CONTROL_PATH_LOGGING", logCorbaControl, "Log corba control", "");

		// Registered only. This class itself reads just the control-path level.
		EnumParameter logCorbaStatus = new SimpleEnumParameter(LogLevel.STANDARD.value, 0, 2, logLevels,
				ParameterStorageClass.NON_VOLATILE, "", ParameterAccessLevel.PAR_PUBLIC);
		addParameter("JAC_JACCONTROLLER_CORBA_STATUS_PATH_LOGGING", logCorbaStatus, "Log corba status", "");


		systemInfo = new SystemInfoParameter();
		addParameter("JAC_SYSTEM_INFO", systemInfo, "System information", "");

		// Create time and time zone parameters
		RealTimeGmtParameter realTimeGmtParameter = new RealTimeGmtParameter();
		addParameter("REAL_TIME_GMT", realTimeGmtParameter);
		// Built on the GMT time parameter, so it must be created after it.
		MicsRealTimeGmtParameter micsRealTimeGmtParameter = new MicsRealTimeGmtParameter(realTimeGmtParameter);
		addParameter("JAC_MICS_GMT_TIME", micsRealTimeGmtParameter);
		SimpleStringParameter timeZoneParameter = new TimeZoneParameter("GMT", ParameterStorageClass.SAVE_PERIODICALLY, ParameterAccessLevel.PAR_PUBLIC, this);
		addParameter("TIME_ZONE", timeZoneParameter);

		// The logger receives the time and time-zone parameters, so they must exist first. Once it
		// is installed, the BUtil.println calls below go through this logger.
		JacLogger jacLogger = new JacLogger();
		jacLogger.setTimeParameters(realTimeGmtParameter, timeZoneParameter);
		jacLogger.start();
		BUtil.setLogger(jacLogger);

		// Container holding the values of all periodically saved parameters
		periodicallySavedData = new SimpleByteArrayParameter(ByteArrayParameter.emptyVal, ParameterStorageClass.NON_VOLATILE, ParameterAccessLevel.PAR_READ_ONLY);
		addParameter("PERIODICALLY_SAVED_DATA", periodicallySavedData);
		// Must run before any EARLY_LOADED_NON_VOLATILE parameter is added, because addParameter
		// reads stored values from this location. While the field is still null, retrieveFromFile
		// falls back to internal flash.
		firstRetrieveLocation = getRetrieveLocation();
		BUtil.println("Configuration:Configuration(): reading parameters from " + firstRetrieveLocation.name());

		// A fresh watchdog counting toward a one-day save. The per-second check resets it after
		// each save it triggers.
		periodicalSaveCounter = new BPeriodicalWatchdog(PERIODICAL_SAVE_PERIOD_SECONDS);

		// Reports a missing stick only at startup. Later removals are handled in the per-second
		// check without raising an error.
		checkUsbStickPresence(errorParameter);

		// Variables needed for timers
		jacTimer  = new Timer ("Jac Timer", true);

		int numTimers = 5;
		// Runs for i = 1..5. Each JAC_TIMER_i is given its own read-only JAC_TIMER_READ_i
		// companion. The JAC_TIMER_ names matter to updateStringParameter, which sends them down
		// the timer branch; the READ companions also carry that prefix but are read-only, so
		// checkParameter rejects them before any cast.
		for(int i=1; i<=numTimers; i++) {
			StringParameter 	readTimerParam 		= new SimpleStringParameter ("0;0;0;0", VOLATILE, PAR_READ_ONLY);
			addParameter("JAC_TIMER_READ_" + i, 	readTimerParam, 			"TimerRead" + i, 	"");
			Parameter 			timerParam 			= new TimerParameter(this,jacTimer,realTimeGmtParameter,readTimerParam,"0;0;0;0",VOLATILE,PAR_PUBLIC);
			addParameter("JAC_TIMER_" + i, 			timerParam,		 "Timer" + i, 		"");
		}

		monitoringXmlByteArrayParameter = new MonitoringXmlByteArrayParameter();

		addParameter("MONITORING_PARAMETERS_XML",	monitoringXmlByteArrayParameter, "Monitoring  xml", "");

		//don't read in monitor tool
		monitoringXmlByteArrayParameter.blacklist("APPLICATION_BIS_BA");
		monitoringXmlByteArrayParameter.blacklist("ERROR");
		monitoringXmlByteArrayParameter.blacklist("ERROR_MESSAGE_BOX_*");
		monitoringXmlByteArrayParameter.blacklist("*_FIRMWARE_DOWNLOAD_PROGRESS");
		monitoringXmlByteArrayParameter.blacklist("JAC_BIS_BA");
		monitoringXmlByteArrayParameter.blacklist("JAC_JACCONTROLLER_CORBA_CONTROL_PATH_LOGGING");
		monitoringXmlByteArrayParameter.blacklist("JAC_JACCONTROLLER_CORBA_STATUS_PATH_LOGGING");
		monitoringXmlByteArrayParameter.blacklist("JAC_EMAIL_ACCOUNT_USER_PASSWORD");
		monitoringXmlByteArrayParameter.blacklist("JAC_EMAIL_TEST");
		monitoringXmlByteArrayParameter.blacklist("JAC_EMAIL_TEST_CMD");
		monitoringXmlByteArrayParameter.blacklist("JAC_FIRMWARE_UPLOAD");
		monitoringXmlByteArrayParameter.blacklist("JAC_HIGH_RES_LOGGING");
		monitoringXmlByteArrayParameter.blacklist("JAC_HISTORY_SIZE");
		monitoringXmlByteArrayParameter.blacklist("JAC_MICS_GMT_TIME");
		monitoringXmlByteArrayParameter.blacklist("JAC_LOG_FILE_ENDING");
		monitoringXmlByteArrayParameter.blacklist("JAC_NO_USB_DEVICES");
		monitoringXmlByteArrayParameter.blacklist("JAC_TIMER_*");
		monitoringXmlByteArrayParameter.blacklist("MANUAL_TIME_ZONE");
		monitoringXmlByteArrayParameter.blacklist("MONITORING_PARAMETERS_XML");
		monitoringXmlByteArrayParameter.blacklist("PERIODICALLY_SAVED_DATA");
		monitoringXmlByteArrayParameter.blacklist("REAL_TIME_GMT");
}

	/**
	 * Does nothing, println included, while errorParameter is null, which is the case before any
	 * Configuration has been constructed. The error text is set without HMI update.
	 */
	public static void errorLog(String errorString)
	{
		if (errorParameter != null)
		{
			errorParameter.setValueAndUpdateNoHmi(errorString, false);
			BUtil.println("Configuration.errorLog(): " + errorString);
		}
	}

	void checkUsbStickPresence(ErrorParameter errorParameter)
	{
		// Any exception from the file check or from setting the error is printed and swallowed, so
		// construction always continues.
		try
		{
			if (!jacUsbConnectedFile.exists())
			{
				errorParameter.setValueAndUpdate("JAC USB stick missing",
						"JAC USB stick missing or not properly mounted. No permanent logging possible.", false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public synchronized boolean addParameter(String newParameterName, Parameter newParameter)
	{
		// This is only a warning. The parameter is still added, but loadPersistentParameterValues
		// has already run, so its stored value is never read. EARLY_LOADED_NON_VOLATILE parameters
		// are exempt because they load themselves further down.
		if (parametersLoaded && (newParameter.getStorageClass() != ParameterStorageClass.EARLY_LOADED_NON_VOLATILE))
		{
			BUtil.println("Error: Configuration.addParameter(" + newParameterName
					+ "): parameter already loaded, saved value lost. "
					+ "Parameters must be added to the configuration in feature's constructor and not during initialize or later!");
		}
		if (!newParameter.setName(newParameterName))
		{
			StringBuffer stringBuffer = new StringBuffer("Internal Error Configuration.addParameter(): Could not set name ");
			stringBuffer.append(newParameterName);
			stringBuffer.append(" for parameter \"");
			stringBuffer.append(newParameter.getName());
			stringBuffer.append("\"");
			BUtil.println(stringBuffer);
			return false;
		}
		if (!newParameter.checkFileNameLength())
		{
			StringBuffer stringBuffer = new StringBuffer("Internal Error Configuration.addParameter(): File name ");
			stringBuffer.append(newParameterName);
			stringBuffer.append(" too long");
			BUtil.println(stringBuffer);
			return false;
		}
		if (parameters.containsKey(newParameter.getName()))
		{
			StringBuffer stringBuffer = new StringBuffer("Internal Error Configuration.addParameter(): Parameter ");
			stringBuffer.append(newParameterName);
			stringBuffer.append(" already exists");
			BUtil.println(stringBuffer);
			return false;
		}
		try
		{
			parameters.put(newParameter.getName(), newParameter);
		}
		catch (Exception e)
		{
			StringBuffer stringBuffer = new StringBuffer("Internal Error Configuration.addParameter(): Parameter ");
			stringBuffer.append(newParameterName);
			stringBuffer.append(" insertion error: ");
			stringBuffer.append(e.getMessage());
			BUtil.println(stringBuffer);
			e.printStackTrace();
			return false;
		}
		// The back link is set only after a successful insertion, so a rejected parameter never
		// points to this configuration.
		newParameter.setLinkToConfiguration(this);
		// Early-loaded parameters are read here, at registration time; none of the passes in
		// loadPersistentParameterValues handles this storage class. If updating related objects
		// fails, the value is reverted and pushed once more, and the result of that retry is
		// ignored.
		if (newParameter.getStorageClass() == ParameterStorageClass.EARLY_LOADED_NON_VOLATILE)
		{
			retrieveFromFile(newParameter);
			if (JacPublicDefinitions.ConfigurationError.JAC_DEF_OK != updateParameterAndNotifyChange(newParameter))
			{
				if (newParameter.revert())
				{
					updateParameterAndNotifyChange(newParameter);
				}
			}
		}
		return true;
	}

	/**
	 * Display name and unit are set before registering, so they stay on the parameter even if
	 * addParameter then rejects it.
	 */
	public synchronized boolean addParameter(String newParameterName, Parameter newParameter, String displayedName, String unit)
	{
		newParameter.setDisplayedNameAndUnit(displayedName, unit);
		return addParameter(newParameterName, newParameter);
	}

	@Override
	public synchronized Parameter getParameter(String parameterName)
	{
		// TreeMap with natural ordering throws NullPointerException on get(null), so a null name
		// is answered with null here instead.
		if (parameterName != null)
			return parameters.get(parameterName);
		else
			return null;
	}

	// No action on parameter changes in this configuration
	@Override
	public void notifyParameterChange(String name)
	{

	}

	// ownerKey identifies the caller for the user level check

	private JacPublicDefinitions.ConfigurationError checkParameter(String name, Parameter parameter, ParameterType expectedType, int ownerKey, boolean checkUserLevel)
	{
		JacPublicDefinitions.ConfigurationError status = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
		if (parameter == null)
		{
			status = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_DOES_NOT_EXIST;
		}
		else if (parameter.getType() != expectedType)
		{
			status = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_TYPE_MISMATCH;
		}
		else if (parameter.getAccessLevel() == ParameterAccessLevel.PAR_READ_ONLY)
		{
			status = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_IS_READ_ONLY;
		}
		else if (checkUserLevel)
		{
			// Enum compareTo follows declaration order, so "< 0" means the owner's level is
			// declared before the required level.
			if ((parameter.getAccessLevel() == ParameterAccessLevel.PAR_PROTECTED)
					&& (authentication.getUserLevel(ownerKey).compareTo(JacPublicDefinitions.UserLevel.SERVICE) < 0))
			{
				status = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_IS_PROTECTED;
			}
			else if ((parameter.getAccessLevel() == ParameterAccessLevel.PAR_PRIVATE)
					&& (authentication.getUserLevel(ownerKey).compareTo(JacPublicDefinitions.UserLevel.DEVELOPER) < 0))
			{
				status = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_IS_PRIVATE;
			}
		}
		if (status != JacPublicDefinitions.ConfigurationError.JAC_DEF_OK)
		{
			StringBuffer stringBuffer = new StringBuffer(50);
			stringBuffer.append("Configuration::CheckParameter(");
			if (name != null)
			{
				stringBuffer.append(name);
			}
			else
			{
				stringBuffer.append("unknown");
			}
			stringBuffer.append(") failed (");
			stringBuffer.append(status.getMessage());
			stringBuffer.append(")");
			BUtil.println(stringBuffer);
		}
		return status;
	}

	/**
	 * All callers in this class pass true, so any notification happens inside
	 * updateParameterAndNotifyChange. The file is saved only on success; a failure reverts to the
	 * previous value instead. A save exception is printed but leaves the status at OK.
	 */
	private JacPublicDefinitions.ConfigurationError finalizeUpdateParameter(Parameter parameter, boolean updateRelatedObjects)
	{
		String name = parameter.getName();
		JacPublicDefinitions.ConfigurationError status = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
		if (updateRelatedObjects)
		{
			status = updateParameterAndNotifyChange(parameter);
		}
		else if (!parameter.suppressUpdateNotification())
		{
			notifyParameterChange(name);
		}
		if (status == JacPublicDefinitions.ConfigurationError.JAC_DEF_OK)
		{
			try
			{
				// Exceptions are caught so that a storage error does not turn an applied update
				// into a failure.
				parameter.conditionalSaveToFile();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Error occured, restore old value
			parameter.revert();
		}
		return status;
	}

	/**
	 * Asks the parameter to update related objects. When
	 * JFramework.HAS_SIMULATED_BFB_DEVICES_FROM_READER is set, JAC_DEF_PARAMETER_UPDATE_ERROR is
	 * treated as OK. The change is notified only on OK and only when the parameter does not
	 * suppress notifications.
	 */
	private JacPublicDefinitions.ConfigurationError updateParameterAndNotifyChange(Parameter parameter)
	{
		JacPublicDefinitions.ConfigurationError status = parameter.updateRelatedObjects();
	    if (JFramework.HAS_SIMULATED_BFB_DEVICES_FROM_READER && (status == JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR))
	    {
	        status = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
	    }
		if ((status == JacPublicDefinitions.ConfigurationError.JAC_DEF_OK) && !parameter.suppressUpdateNotification())
		{
			notifyParameterChange(parameter.getName());
		}
		return status;
	}

	public synchronized JacPublicDefinitions.ConfigurationError updateIntParameter(String name, int intVal, int ownerKey)
	{
		Parameter parameter = parameters.get(name);

		// Logs when the level is at least STANDARD and one of these holds: the name is unknown,
		// the parameter has pushed-logging enabled, or the level is DETAILED. For example, at
		// STANDARD a known parameter without the flag is not logged; at DETAILED it is. The other
		// update* methods use the same test.
		if ((logCorbaControl.getValue()>=LogLevel.STANDARD.value) &&
				((parameter!=null && (parameter.getParamPushedLogging() || logCorbaControl.getValue()>=LogLevel.DETAILED.value)) 
						|| parameter==null)) 
		{
			BUtil.println("Param pushed: " + name + ": " + intVal);
		}

		JacPublicDefinitions.ConfigurationError status = checkParameter(name, parameter, ParameterType.INT_PARAMETER, ownerKey, true);
		if (status == JacPublicDefinitions.ConfigurationError.JAC_DEF_OK)
		{
			Int32Parameter intParameter = (Int32Parameter) parameter;
			// A false result from setValue means the value is outside the static range. The method
			// then returns that error without finalizing, and nothing is saved or notified.
			if (intParameter.setValue(intVal))
			{
				status = finalizeUpdateParameter(parameter, true);
			}
			else
			{
				status = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_OUT_OF_STATIC_RANGE;
			}
		}
		return status;
	}

	/**
	 * Same flow as updateIntParameter, for float parameters.
	 */
	public synchronized JacPublicDefinitions.ConfigurationError updateFloatParameter(String name, float floatVal, int ownerKey)
	{
		Parameter parameter = parameters.get(name);

		if ((logCorbaControl.getValue()>=LogLevel.STANDARD.value) &&
				((parameter!=null && (parameter.getParamPushedLogging() || logCorbaControl.getValue()>=LogLevel.DETAILED.value)) 
						|| parameter==null)) 
		{
			BUtil.println("Param pushed: " + name + ": " + floatVal);
		}

		JacPublicDefinitions.ConfigurationError status = checkParameter(name, parameter, ParameterType.FLOAT_PARAMETER, ownerKey, true);
		if (status == JacPublicDefinitions.ConfigurationError.JAC_DEF_OK)
		{
			FloatParameter floatParameter = (FloatParameter) parameter;
			if (floatParameter.setValue(floatVal))
			{
				status = finalizeUpdateParameter(parameter, true);
			}
			else
			{
				status = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_OUT_OF_STATIC_RANGE;
			}
		}
		return status;
	}

	/**
	 * setValue's result is ignored here, so a boolean update always goes on to
	 * finalizeUpdateParameter.
	 */
	public synchronized JacPublicDefinitions.ConfigurationError updateBooleanParameter(String name, boolean booleanVal, int ownerKey)
	{
		Parameter parameter = parameters.get(name);

		if ((logCorbaControl.getValue()>=LogLevel.STANDARD.value) &&
				((parameter!=null && (parameter.getParamPushedLogging() || logCorbaControl.getValue()>=LogLevel.DETAILED.value)) 
						|| parameter==null)) 
		{
			BUtil.println("Param pushed: " + name + ": " + booleanVal);
		}

		JacPublicDefinitions.ConfigurationError status = checkParameter(name, parameter, ParameterType.BOOL_PARAMETER, ownerKey, true);
		if (status == JacPublicDefinitions.ConfigurationError.JAC_DEF_OK)
		{
			BooleanParameter booleanParameter = (BooleanParameter) parameter;
			booleanParameter.setValue(booleanVal);
			status = finalizeUpdateParameter(parameter, true);
		}
		return status;
	}


	/**
	 * stringVal must not be null while logging is active, because its length is read. Long values
	 * are shortened in the log unless the level is DETAILED: a 50-character value at STANDARD logs
	 * its first 40 characters followed by "...".
	 */
	public synchronized JacPublicDefinitions.ConfigurationError updateStringParameter(String name, String stringVal, int ownerKey)
	{
		Parameter parameter = parameters.get(name);

		if ((logCorbaControl.getValue()>=LogLevel.STANDARD.value) &&
				((parameter!=null && (parameter.getParamPushedLogging() || logCorbaControl.getValue()>=LogLevel.DETAILED.value)) 
						|| parameter==null)) 
		{
			if (stringVal.length()>40) {
				if (logCorbaControl.getValue()>=LogLevel.DETAILED.value) {
					BUtil.println("Param pushed: " + name + ": \"" + stringVal + "\"");
				} else if (logCorbaControl.getValue()>=LogLevel.STANDARD.value) {
					BUtil.println("Param pushed: " + name + ": \"" + stringVal.substring(0,40) + "...\"");
				}
			} else if (logCorbaControl.getValue()>=LogLevel.STANDARD.value) {
				BUtil.println("Param pushed: " + name + ": \"" + stringVal + "\"");
			}
		}

		JacPublicDefinitions.ConfigurationError status = checkParameter(name, parameter, ParameterType.STRING_PARAMETER, ownerKey, true);
		if (status == JacPublicDefinitions.ConfigurationError.JAC_DEF_OK)
		{
			// Timers skip finalizeUpdateParameter, so there is no file save and no revert on
			// error. Their updateRelatedObjects receives authentication and ownerKey instead. The
			// cast relies on every writable string parameter named with this prefix being a
			// TimerParameter.
			if (name.startsWith("JAC_TIMER_") == true )
			{
				TimerParameter timerParameter = (TimerParameter) parameter;
				timerParameter.setValue(stringVal);
				status = timerParameter.updateRelatedObjects(authentication, ownerKey);
			}
			else
			{
				StringParameter stringParameter = (StringParameter) parameter;
				stringParameter.setValue(stringVal);
				status = finalizeUpdateParameter(parameter, true);
			}
		}
		return status;
	}

	/**
	 * Only the name is logged, never the bytes. setValue's result is ignored, as in the boolean
	 * case.
	 */
	public synchronized JacPublicDefinitions.ConfigurationError updateByteArrayParameter(String name, byte[] byteArray, int ownerKey)
	{
		Parameter parameter = parameters.get(name);

		if ((logCorbaControl.getValue()>=LogLevel.STANDARD.value) &&
				((parameter!=null && (parameter.getParamPushedLogging() || logCorbaControl.getValue()>=LogLevel.DETAILED.value)) 
						|| parameter==null)) 
		{
			BUtil.println("Param pushed: " + name);
		}

		JacPublicDefinitions.ConfigurationError status = checkParameter(name, parameter, ParameterType.BYTE_ARRAY_PARAMETER, ownerKey, true);
		if (status == JacPublicDefinitions.ConfigurationError.JAC_DEF_OK)
		{
			ByteArrayParameter byteArrayParameter = (ByteArrayParameter) parameter;
			byteArrayParameter.setValue(byteArray);
			status = finalizeUpdateParameter(parameter, true);
		}
		return status;
	}

	/**
	 * Same flow as updateIntParameter, for double parameters.
	 */
	public synchronized JacPublicDefinitions.ConfigurationError updateDoubleParameter(String name, double doubleVal, int ownerKey)
	{
		Parameter parameter = parameters.get(name);

		if ((logCorbaControl.getValue()>=LogLevel.STANDARD.value) &&
				((parameter!=null && (parameter.getParamPushedLogging() || logCorbaControl.getValue()>=LogLevel.DETAILED.value)) 
						|| parameter==null)) 
		{
			BUtil.println("Param pushed: " + name + ": " + doubleVal);
		}

		JacPublicDefinitions.ConfigurationError status = checkParameter(name, parameter, ParameterType.DOUBLE_PARAMETER, ownerKey, true);
		if (status == JacPublicDefinitions.ConfigurationError.JAC_DEF_OK)
		{
			DoubleParameter doubleParameter = (DoubleParameter) parameter;
			if (doubleParameter.setValue(doubleVal))
			{
				status = finalizeUpdateParameter(parameter, true);
			}
			else
			{
				status = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_OUT_OF_STATIC_RANGE;
			}
		}
		return status;
	}

	/**
	 * Three passes over the map, run once at startup after all features have registered their
	 * parameters. EARLY_LOADED_NON_VOLATILE parameters are not touched, because addParameter
	 * already loaded them.
	 */
	public synchronized void loadPersistentParameterValues()
	{
		int successfullyRetrieved = 0;
		int skipped = 0;
		int initializedToDefault = 0;
		Vector<String> loadedPeriodicallySavedParameters = new Vector<>();
		Set<Map.Entry<String, Parameter>> entrySet = parameters.entrySet();
		Iterator<Map.Entry<String, Parameter>> it = entrySet.iterator();

		// Volatile parameters
		while (it.hasNext())
		{
			Parameter param = it.next().getValue();
			// Volatile parameters have no stored value. Their current in-memory values are only
			// pushed to related objects.
			if (param.getStorageClass() == ParameterStorageClass.VOLATILE)
			{
				updateParameterAndNotifyChange(param);
			}
		}
		// Periodically saved parameters
		retrieveFromFile(periodicallySavedData);
		byte[] data = periodicallySavedData.getValue();
		// The blob is skipped when it is null or, once both are turned into strings, equal to
		// ByteArrayParameter.emptyVal. In that case every periodically saved parameter is set to
		// its default in the next pass.
		if ((data != null) && !BConversion.byteArrayToString(data, false).equals(BConversion.byteArrayToString(ByteArrayParameter.emptyVal, false)))
		{
			ByteArrayInputStream is = new ByteArrayInputStream(periodicallySavedData.getValue());
			try
			{
				// Each record starts with one byte that is read and thrown away; a -1 marks the
				// end of the stream. Next comes the name up to ':', and then type and value, which
				// retrieveFromStream or skipTypeAndValue consume.
				while (is.read() > -1)
				{
					String name = Parameter.readUntil(is, ':');

					Parameter param = getParameter(name);
					if (param != null)
					{
						param.retrieveFromStream(is);
						// A successful record is added to the list so that the default pass skips
						// it. If revert succeeds, the name is left off the list, so the parameter
						// is set to its default further down.
						if (JacPublicDefinitions.ConfigurationError.JAC_DEF_OK == updateParameterAndNotifyChange(param))
						{
							loadedPeriodicallySavedParameters.add(name);
							successfullyRetrieved++;
							if (param.getStorageClass() != ParameterStorageClass.SAVE_PERIODICALLY)
							{
								BUtil.println("Warning: Loaded parameter " + name + " from periodically saved data, parameter storage class is " + param.getStorageClass().toString());
							}
						}
						else if (param.revert())
						{
							// recover stored parameter value to default if there is a conflict
						}
						else
						{
							// Revert failed: keep the parameter out of the default initialization below
							loadedPeriodicallySavedParameters.add(name);
						}
						// Logged for every record whose name is known, whichever branch above was
						// taken.
						StringBuffer b = new StringBuffer();
						b.append("Read ");
						b.append(name);
						b.append(" from usb flash: ");
						param.appendToLogString(b);
						BUtil.println(b.toString());
					}
					else
					{
						// The type and value of an unknown name must still be consumed, or the
						// next record would be parsed from the middle of this one.
						Parameter.skipTypeAndValue(is);
						skipped++;
						BUtil.println("Periodically saved param " + name + " not found in config.");
					}
				} // while
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			BUtil.println("Periodically saved parameters: " + (successfullyRetrieved) + " successfully loaded, " + (skipped) + " skipped");
		}
		// initialize all periodically saved parameters not loaded above to default
		it = entrySet.iterator();
		while (it.hasNext())
		{
			Parameter param = it.next().getValue();
			if ((param.getStorageClass() == ParameterStorageClass.SAVE_PERIODICALLY) && !loadedPeriodicallySavedParameters.contains(param.getName()))
			{
				updateParameterAndNotifyChange(param);
				initializedToDefault++;
			}
		}
		BUtil.println("Periodically saved parameters: " + (initializedToDefault) + " initialized to default");
		// Retrieve non-volatile parameters from their own files
		it = entrySet.iterator();
		while (it.hasNext())
		{
			Parameter param = it.next().getValue();
			if ((param.getStorageClass() == ParameterStorageClass.NON_VOLATILE) && !(param.equals(periodicallySavedData)))
			{
				retrieveFromFile(param);
				if (JacPublicDefinitions.ConfigurationError.JAC_DEF_OK != updateParameterAndNotifyChange(param))
				{
					if (param.revert())
					{
						updateParameterAndNotifyChange(param);
						// recover stored parameter value to default if there is a conflict
					}
				}
			}
		}
		// Set only after all three passes. From then on, addParameter warns about late additions.
		parametersLoaded = true;
	}

	public Authentication getAuthenication()
	{
		return authentication;
	}

	protected void logPeriodicalDataPostError()
	{
		try
		{
			parameterLogger.logPeriodicalDataPostError();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Must be called after parameters are added, so that monitoring, history, logging and
	 * periodicallySavedParameters all match the map. Only the map accesses hold the lock; the
	 * history and logger calls run outside it, but the list getters they use take the lock
	 * themselves.
	 */
	public void parameterSetChanged()
	{
		synchronized (this)
		{
			monitoringXmlByteArrayParameter.set(parameters);
		}

		parameterHistory.parameterSetChanged(getHistoryParameters());

		try
		{
			parameterLogger.initialize(this);
			parameterLogger.loggedParameterSetChanged(getPeriodiciallyLoggedParameters(), getEventLoggedParameters(), errorParameter.getLoggerErrorMessageBoxParameter(), systemInfo);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		synchronized (this)
		{
			// Parameters added since USB writing was last turned on must also be allowed to write
			// to the stick.
			if (usbFlashWritingEnabled && flashWritingEnabled)
			{
				for (Parameter p : parameters.values())
				{
					p.setUsbStickWritingAllowed(true);
				}
			}
			periodicallySavedParameters.clear();
			for (Parameter param : parameters.values())
			{
				if (param.getStorageClass() == ParameterStorageClass.SAVE_PERIODICALLY)
				{
					periodicallySavedParameters.add(param);
				}
			}
		}
	}

	/**
	 * Returns a new Vector on every call, a snapshot that later map changes do not affect.
	 */
	public synchronized Vector<Parameter> getPeriodiciallyLoggedParameters()
	{
		Vector<Parameter> loggedParameters = new Vector<Parameter>();
		for (Parameter p : parameters.values())
		{
			if (p.getLogType() == ParameterLogType.PERIODICALLY_LOGGED)
			{
				loggedParameters.add(p);
			}
		}
		return loggedParameters;
	}

	public synchronized Vector<Parameter> getEventLoggedParameters()
	{
		Vector<Parameter> loggedParameters = new Vector<Parameter>();
		for (Parameter p : parameters.values())
		{
			if (p.getLogType() == ParameterLogType.EVENT_LOGGED)
			{
				loggedParameters.add(p);
			}
		}
		return loggedParameters;
	}

	public synchronized Vector<HistoryStringParameter> getHistoryParameters()
	{
		Vector<HistoryStringParameter> historyParameters = new Vector<HistoryStringParameter>();
		for (Parameter p : parameters.values())
		{
			if (p instanceof HistoryStringParameter)
			{
				historyParameters.add((HistoryStringParameter) p);
			}
		}
		return historyParameters;
	}

	/**
	 * Runs without this instance's lock and only passes the tick on to authentication, history and
	 * system messages.
	 */
	public void periodicalCheckPerSecond()
	{
		authentication.periodicalCheckPerSecond();
		parameterHistory.periodicalCheckPerSecond();
		systemMessages.get();
	}

	/**
	 * Tracks the stick. The first time it is seen, the post-mortem log is printed. When it is
	 * present and flash writing is enabled but USB writing is not yet, paths are created, writing
	 * resumes, everything is saved and the firmware is copied. When it is removed, logging stops
	 * without a last save. For example, if the stick is present before enableFlashWriting, writing
	 * starts on the first tick after that call.
	 */
	public synchronized void timingCriticalPeriodicalCheckPerSecond()
	{
		boolean usbConnected = jacUsbConnectedFile.exists();
		if (usbConnected)
		{
			if (!jacLogCopied)
			{
				jacLogCopied = true;
				copyJaclogFromUsbStick();
			}
			if (!usbFlashWritingEnabled && flashWritingEnabled)
			{
				JacUtil.createUsbFlashPaths();
				// The flag must be set before the save, because saveParametersToPermanentFile
				// writes to the stick only when both flags are true.
				usbFlashWritingEnabled = true;
				resumeUsbWriting();
				saveParametersToPermanentFile();
				copyCurrentFirmwareToUsbStick();
			}
		}
		else
		{
			if (usbFlashWritingEnabled)
			{
				stopLoggerUsbWriting(false);
				disableParameterUsbWriting();
				usbFlashWritingEnabled = false;
			}
		}
		if (!periodicalSaveCounter.countAndCheck())
		{
			// Reset before saving, so the next save is due one full period after this one.
			periodicalSaveCounter.reset();
			saveParametersToPermanentFile();
		}
	}

	/**
	 * Copies only when both flags are true, and not on Windows. The read size comes from
	 * available(). With a 250000-byte file, start is 150000: 1024-byte chunks are read from the
	 * beginning, and the first one written is the chunk that takes the running position past
	 * 150000.
	 */
	private void copyJaclogToUsbStick()
	{
		File from = new File("/var/log/jac/" + JacUtil.SYSOUT_FILENAME);
		File to = new File(JacUtil.JAC_LOG_USB_FLASH_PATH + JacUtil.SYSOUT_FILENAME);
		if (flashWritingEnabled && usbFlashWritingEnabled)
		{
			InputStream is = null;
			OutputStream os = null;
			try
			{
				if (!BUtil.isWindows)
				{
					is = new FileInputStream(from);
					os = new FileOutputStream(to);

					long	fileSize = is.available();
					long	start = fileSize - 100000;
					if(start < 0)
						start =0;

					// Copy only the last 100000 bytes of the file
					int bytesRead;
					byte[] buffer = new byte[1024];
					int pos=0;
					BUtil.println("Configuration.copyJaclogToUsbStick(): copying from " + start + " to " + fileSize);
					while ((bytesRead = is.read(buffer)) > 0)
					{
						pos += bytesRead;

						if(pos>start) {
							os.write(buffer, 0, bytesRead);

							// Stops once the position passes the size measured before the copy, so
							// bytes appended during the copy are not followed.
							if(pos>fileSize)
								break;
						}
					}
					os.flush();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				BUtil.closeIgnoringExceptions(is);
				BUtil.closeIgnoringExceptions(os);
				// Runs in finally, so sync bookkeeping happens whenever the flags allowed an
				// attempt, even if the copy failed.
				JacSyncUtil.flashFileWritten();
			}
		}
	}

	/**
	 * Only echoes the stick copy of the log to standard output, one "PM " prefix per line; nothing
	 * is written to the local file. It runs only when the stick file exists, the local log
	 * directory holds at most one entry, and the local log is shorter than 100000 bytes.
	 */
	private void copyJaclogFromUsbStick()
	{
		File toDir = new File("/var/log/jac/");
		File to = new File("/var/log/jac/" + JacUtil.SYSOUT_FILENAME);
		File from = new File(JacUtil.JAC_LOG_USB_FLASH_PATH + JacUtil.SYSOUT_FILENAME);
		BufferedReader is = null;
		try
		{
			if (!BUtil.isWindows)
			{
				if (from.exists() && (toDir.listFiles().length <= 1) && (to.length() < 100000))
				{
					is = new BufferedReader(new FileReader(from));
					BUtil.println("Configuration.copyJaclogFromUsbStick(): post mortem jac.log:");
					String s;
					while ((s = is.readLine()) != null) {
						System.out.print("PM ");
						System.out.println(s);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			BUtil.closeIgnoringExceptions(is);
		}
	}

	/**
	 * Concatenates each parameter's name-tagged record. The blob is replaced only after the whole
	 * loop has succeeded, so an exception leaves the previous value in place.
	 */
	private synchronized void updatePeriodicallySavedData()
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try
		{
			for (Parameter param : periodicallySavedParameters)
			{
				param.appendWithNameToStream(os);
			}
			periodicallySavedData.setValue(os.toByteArray());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Allows stick writes for every parameter and at once writes each one's stick file. An
	 * exception from one parameter is printed and does not stop the others. The logger resumes
	 * after all parameters.
	 */
	private synchronized void resumeUsbWriting()
	{
		usbFlashWritingOn.setValue(true);
		for (Parameter p : parameters.values())
		{
			p.setUsbStickWritingAllowed(true);
			try
			{
				p.conditionalSaveToUsbStickFile();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		try
		{
			parameterLogger.resumePermanentLogging();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The flag is passed straight to the logger: false when the stick disappears, true for the
	 * orderly shutdown in saveAllAndDisableFlashWriting.
	 */
	private synchronized void stopLoggerUsbWriting(boolean isOneLastSaveAllowed)
	{
		try
		{
			BUtil.println("Configuration.stopLoggerUsbWriting(): stopping logger");
			parameterLogger.stopPermanentLogging(isOneLastSaveAllowed);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private synchronized void disableParameterUsbWriting()
	{
		usbFlashWritingOn.setValue(false);
		for (Parameter p : parameters.values())
		{
			p.setUsbStickWritingAllowed(false);
		}
	}

	/**
	 * The blob is refreshed first; because periodicallySavedData is itself a registered parameter,
	 * the loops below write it along with the others. When flashWritingEnabled is false, only the
	 * in-memory blob changes.
	 */
	public synchronized void saveParametersToPermanentFile()
	{
		updatePeriodicallySavedData();
		if (flashWritingEnabled && usbFlashWritingEnabled)
		{
			for (Parameter p : parameters.values())
			{
				try
				{
					p.conditionalSaveToInternalFlashFile();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				try
				{
					p.conditionalSaveToUsbStickFile();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else if (flashWritingEnabled)
		{
			for (Parameter p : parameters.values())
			{
				try
				{
					p.conditionalSaveToInternalFlashFile();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Needs exactly one "jac-" file on internal flash. The stick copy is left alone when the stick
	 * holds exactly one "jac-" file with the same name and length. Otherwise the stick's "jac-"
	 * files, except those starting with "jac-os", are deleted and the flash file is copied. For
	 * example, flash jac-b against stick jac-a means jac-a is deleted and jac-b copied. Nothing
	 * happens when the stick directory is missing.
	 */
	private void copyCurrentFirmwareToUsbStick()
	{
		boolean change = false;
		try
		{
			File currentFirmwareFilePath 		= new File(JacUtil.JAC_CURRENT_FIRMWARE_FLASH_PATH);
			File usbStickCurrentFirmwareFilePath 	= new File(JacUtil.JAC_CURRENT_FIRMWARE_USB_FLASH_PATH);
			if (currentFirmwareFilePath.isDirectory())
			{
				File arr[] = currentFirmwareFilePath.listFiles();
				File currentFirmwareFile = null;
				int numAppFiles = 0;
				if (arr != null)
				{
					for (File f : arr)
					{
						if (f.getName().startsWith("jac-"))
						{
							numAppFiles++;
							currentFirmwareFile = f;
						}
					}
				}
				if (numAppFiles == 1)
				{
					if (usbStickCurrentFirmwareFilePath.isDirectory())
					{
						File usbArr[] = usbStickCurrentFirmwareFilePath.listFiles();
						File currentUsbFirmwareFile = null;
						int numUsbAppFiles = 0;
						if (usbArr != null)
						{
							for (File f : usbArr)
							{
								if (f.getName().startsWith("jac-"))
								{
									numUsbAppFiles++;
									currentUsbFirmwareFile = f;
								}
							}
						}
						if (numUsbAppFiles == 1)
						{
							if (!currentUsbFirmwareFile.getName().equals(currentFirmwareFile.getName())
									|| (currentUsbFirmwareFile.length() != currentFirmwareFile.length()))
							{
								change = true;
								if (usbArr != null)
								{
									for (File f : usbArr)
									{
										if (f.getName().startsWith("jac-") && !f.getName().startsWith("jac-os"))
										{
											f.delete();
										}
									}
								}
								BUtil.println("Configuration.copyCurrentFirmwareToUsbStick(): copying " + currentFirmwareFile.getName());
								BFileUtil.copyFile(currentFirmwareFile, new File(JacUtil.JAC_CURRENT_FIRMWARE_USB_FLASH_PATH + currentFirmwareFile.getName()));
								BUtil.println("Configuration.copyCurrentFirmwareToUsbStick(): copying done");
							}
						}
						else
						{
							change = true;
							if (usbArr != null)
							{
								for (File f : usbArr)
								{
									if (f.getName().startsWith("jac-") && !f.getName().startsWith("jac-os"))
									{
										f.delete();
									}
								}
							}
							BUtil.println("Configuration.copyCurrentFirmwareToUsbStick(): copying " + currentFirmwareFile.getName());
							BFileUtil.copyFile(currentFirmwareFile, new File(JacUtil.JAC_CURRENT_FIRMWARE_USB_FLASH_PATH + currentFirmwareFile.getName()));
							BUtil.println("Configuration.copyCurrentFirmwareToUsbStick(): copying done");
						}
					}
				}
				else // delete all firmware files
				{
					// Taken for zero or for several files. Deletes every flash entry whose name
					// starts with "jac", a wider prefix than the "jac-" used for counting.
					BUtil.println("Error: Configuration.copyCurrentFirmwareToUsbStick: " + numAppFiles + " application firmware file(s) available");
					if (arr != null)
					{
						for (File f : arr)
						{
							if (f.getName().startsWith("jac"))
							{
								change = true;
								f.delete();
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			BUtil.println("Configuration.copyCurrentFirmwareToUsbStick: file copy error");
			e.printStackTrace();
		}
		if (change)
		{
			// A sync is triggered only when a file was deleted or a copy was started.
			JacSyncUtil.flashFileWritten();
		}
	}

	/**
	 * Uses the wider "jac" prefix on both sides. A copy is needed when the flash directory is
	 * missing, cannot be listed, or does not hold exactly one match (all matches are then
	 * deleted), or when name or length differ from the stick file. Returns true only if the copy
	 * to JAC_FIRMWARE_PATH finished without an exception.
	 */
	public boolean copyUsbStickFirmwareFileToInstallDir()
	{
		boolean copied = false;
		boolean needsCopying = false;
		File currentFirmwareFilePath 		= new File(JacUtil.JAC_CURRENT_FIRMWARE_FLASH_PATH);
		File usbStickCurrentFirmwareFilePath 	= new File(JacUtil.JAC_CURRENT_FIRMWARE_USB_FLASH_PATH);
		try
		{
			if (jacUsbConnectedFile.exists())
			{
				int numAppFiles = 0;
				File currentFirmwareFile = null;
				if (currentFirmwareFilePath.isDirectory())
				{
					File arr[] = currentFirmwareFilePath.listFiles();
					if (arr != null)
					{
						for (File f : arr)
						{
							if (f.getName().startsWith("jac"))
							{
								numAppFiles++;
								currentFirmwareFile = f;
							}
						}
						if (numAppFiles != 1)
						{
							needsCopying = true;
							for (File f : arr)
							{
								if (f.getName().startsWith("jac"))
								{
									f.delete();
								}
							}
						}
					}
					else
					{
						needsCopying = true;
					}
				}
				else
				{
					needsCopying = true;
				}
				File currentUsbFirmwareFile = null;
				if (usbStickCurrentFirmwareFilePath.isDirectory())
				{
					File usbArr[] = usbStickCurrentFirmwareFilePath.listFiles();
					int numUsbAppFiles = 0;
					if (usbArr != null)
					{
						for (File f : usbArr)
						{
							if (f.getName().startsWith("jac"))
							{
								numUsbAppFiles++;
								// With several matches, the last one in listing order is the file
								// that gets copied, and a warning is logged.
								currentUsbFirmwareFile = f;
							}
						}
					}
					if (numUsbAppFiles != 1)
					{
						BUtil.println("Warning: number of firmware files on the usb stick: " + numUsbAppFiles);
					}
				}
				// When either file is missing, no comparison is made and needsCopying keeps its
				// earlier value.
				if ((currentUsbFirmwareFile == null) || (currentFirmwareFile == null))
				{
				}
				else if ( !currentUsbFirmwareFile.getName().equals(currentFirmwareFile.getName())
						|| (currentUsbFirmwareFile.length() != currentFirmwareFile.length()))
				{
					needsCopying = true;
				}
				if ((currentUsbFirmwareFile != null) && needsCopying)
				{
					BFileUtil.copyFile(currentUsbFirmwareFile, new File(JacUtil.JAC_FIRMWARE_PATH + currentUsbFirmwareFile.getName()));
					copied = true;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return copied;
	}

	/**
	 * The order matters: the logger stops with one last save, and parameters and the log are
	 * written while both flags are still true. Only then is writing disabled and the flags
	 * cleared, followed by a sync.
	 */
	public synchronized void saveAllAndDisableFlashWriting()
	{
		BUtil.println("Configuration.saveAllAndDisableFlashWriting()");
		stopLoggerUsbWriting(true);
		saveParametersToPermanentFile();
		copyJaclogToUsbStick();
		disableParameterUsbWriting();
		usbFlashWritingEnabled = false;
		flashWritingEnabled = false;
		JacSyncUtil.executeSync();
	}

	/**
	 * If the stick is already enabled, writing resumes at once. Otherwise the next per-second tick
	 * that finds the stick turns USB writing on.
	 */
	public synchronized void enableFlashWriting()
	{
		flashWritingEnabled = true;
		if (usbFlashWritingEnabled)
		{
			resumeUsbWriting();
		}
	}

	/**
	 * Returns USBSTICK only when the marker exists and the stick's APPLICATION_BIS file exists and
	 * passes Parameter.checkSha256. Any exception falls back to FLASH.
	 */
	private synchronized ParameterFileLocation getRetrieveLocation()
	{
		try
		{
			if (jacUsbConnectedFile.exists())
			{
				File usbAppicationBis = new File(JacUtil.JAC_PARAM_USB_FLASH_PATH + "APPLICATION_BIS");
				if (usbAppicationBis.exists() && Parameter.checkSha256(usbAppicationBis))
				{
					return ParameterFileLocation.USBSTICK;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ParameterFileLocation.FLASH;
	}

	/**
	 * A missing file on the stick affects only this parameter, and the stick location is kept. Any
	 * other stick error switches to FLASH for this and every later read, and the second check then
	 * reads this same parameter from internal flash within the same call.
	 */
	private synchronized void retrieveFromFile(Parameter param)
	{
		if (firstRetrieveLocation == ParameterFileLocation.USBSTICK)
		{
			try
			{
				param.retrieveFromUsbStickFlashFile();
			}
			catch (FileNotFoundException fnfe)
			{
				// No stored data on usb stick for this parameter
				BUtil.println("No stored data on usb stick for " + fnfe.getMessage());
			}
			catch (Exception e)
			{
				errorLog("Reading parameter from JAC USB stick failed. USB memory may be corrupted.");
				BUtil.println("Parameter read error: " + param.getName());
				e.printStackTrace();
				firstRetrieveLocation = ParameterFileLocation.FLASH;
				BUtil.println("Configuration:Configuration(): reading parameters from " + firstRetrieveLocation.name());
			}
		}
		if (firstRetrieveLocation != ParameterFileLocation.USBSTICK)
		{
			try
			{
				param.retrieveFromInternalFlashFile();
			}
			catch (FileNotFoundException fnfe)
			{
				// No stored data at this location for this parameter
				BUtil.println("No stored data for " + fnfe.getMessage());
			}
			catch (Exception e)
			{
				BUtil.println("Parameter read error: " + param.getName());
				e.printStackTrace();
			}
		}
	}
}
