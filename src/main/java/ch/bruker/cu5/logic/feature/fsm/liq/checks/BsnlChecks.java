package ch.bruker.cu5.logic.feature.fsm.liq.checks;

import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedColor;
import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.cu5.config.CuPublicCommon;
import ch.bruker.cu5.hal.CmuIoBuzzerParameter;
import ch.bruker.cu5.hal.CmuIoLedParameter;
import ch.bruker.cu5.logic.feature.AbstractFeature;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.cu5.logic.feature.error.CheckAction;
import ch.bruker.cu5.logic.feature.error.CheckCombinedAction;
import ch.bruker.cu5.logic.feature.error.CheckError;
import ch.bruker.cu5.logic.feature.error.CheckErrorSet;
import ch.bruker.cu5.logic.feature.error.CheckErrorText;
import ch.bruker.cu5.logic.feature.safety.CompoundTarget;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.RealTimeGmtParameter;
import ch.bruker.jac.config.SimpleBooleanParameter;
import ch.bruker.jac.config.SimpleTimeDiscreteBooleanEventParameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.jac.hal.JacAlarmOutputParameter;
import ch.bruker.util.BUtil;
import ch.bruker.util.email.BooleanAndTime;
import ch.bruker.util.email.EmailSender;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * This is the top-level implementation of the
 * BSNL liquefier checks {@link AbstractFeature}. It contains
 * the following {@link BsnlFeature}s:
 * <ul>
 * <li>{@link BsnlCu5IoBdChecks} for the CU/5 IO board</li>
 * <li>{@link BsnlN2LevelChecks} for the liquid nitrogen level sensors</li>
 * <li>{@link BsnlMicsChecks} for the MICS module</li>
 * <li>{@link BsnlPowerChecks} for the power</li>
 * </ul>
 * In addition the following checks are performed directly in this class:<br>
 * <ul>
 * <li><b>An email check to the {@link EmailSender}:</b><br>
 * If the CU/5 could send an email to the given server yet</li>
 * <li><b>A compressor check:</b><br>
 * If the compressor is running and its sensors are ok</li>
 * </ul>
 * <br>
 * In {@link #initialize} it first searches all parameters, necessary to get the status of the
 * different checks done in the {@link BsnlFeature}. It then creates for each {@link CuPublicCommon.BsnlEnabledState}
 * a {@link CheckErrorSet} out of all checks of all {@link BsnlFeature}s and takes this {@link CheckErrorSet}
 * in {@link #loop} to get the current {@link CheckAction} for the current liquefier-state.<br>
 *
 */
public final class BsnlChecks extends AbstractFeature
{
////////////////////////////////////////////////////////////////////////////////////////////////////////
// PRIVATE ATTRIBUTES
////////////////////////////////////////////////////////////////////////////////////////////////////
	/**Reference to the EmailSender module*/
	private final EmailSender emailSender;
	/**The compiled text of the system, which is sent by email etc.*/
	private final SystemStateTextParameter<CheckAction.Cu5EmailHeader> systemErrorText;
	/**A list to remember the errors which caused a detailed email, so multiple emails for the same error can be avoided*/
	private final Map<String,Long> emailSentList = new TreeMap<String,Long>();
	/**Absolute system time of the last update with an error text.*/
	private long firstRunningTime = System.currentTimeMillis();
	/**Action when critical error occurs (if sending the mail failed)*/
	private final CheckAction<CompoundTarget,CheckAction.Cu5EmailHeader> cu5SendMailFailedAction;
	/**Action when the compressor is not running or its sensors are not ok*/
	private final CheckAction<CompoundTarget,CheckAction.Cu5EmailHeader> cu5CompressorOffAction;
	/** last state of last email sender success*/
	private BooleanAndTime lastCu5SendMailSuccessful = new BooleanAndTime(true);
	/** last state of last last email sender success*/
	private boolean lastLastEmailSenderSuccessful = true;

	/**Alarm output parameter*/
	private JacAlarmOutputParameter jacAlarmOutput;
	/**Name of system*/
	private StringParameter systemName;
	/**MICS send mail problem parameter*/
	private SimpleTimeDiscreteBooleanEventParameter micsSendMailFailed;
	/**Jumbo led parameter*/
	private CmuIoLedParameter jumboLed;
	/**MICS led parameter*/
	private CmuIoLedParameter micsLed;
	/**compressor led parameter*/
	private CmuIoLedParameter compressorLed;
	/**Buzzer button pushed parameter*/
	private SimpleBooleanParameter buttonPushed;
	/**Buzzer parameter*/
	private CmuIoBuzzerParameter buzzer;
	/**Enable buzzer flag*/
	private BooleanParameter enableBuzzer;
	/**Last buzzer on errors*/
	private Map<String,CheckAction.Buzzer> lastBuzzerOnErrors;
	/** Cu5 Io Board checks */
	private BsnlCu5IoBdChecks cu5IoBdChecks;
	/** N2 level checks */
	private BsnlN2LevelChecks n2LevelChecks;
	/** MICS checks*/
	private BsnlMicsChecks micsChecks;
	/** power checks*/
	private BsnlPowerChecks powerChecks;
	/**Cu5 Modules*/
	private Cu5Modules cu5Modules;
	/** map with state-relevant check*/
	private Map<BsnlFeature.BsnlCheckFeatureEnum,BsnlFeature> components;
	/** map with everything for each state*/
	private Map<CuPublicCommon.BsnlEnabledState,CheckErrorSet<CompoundTarget,CheckAction.Cu5EmailHeader>> stateChecks;
////////////////////////////////////////////////////////////////////////////////////////////////////////
// PUBLIC FUNCTIONS
////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor. Assigns all the parameters to the local variables.
	 * @param config Configuration of all the parameters and their values
	 * @param emailSender The EmailSender reference
	 * @param cu5Modules The Cu5Modules reference
	 */
	public BsnlChecks(Configuration config,EmailSender emailSender,Cu5Modules cu5Modules
		)
	{
		super(config);
		this.cu5IoBdChecks = cu5Modules.bsnlFsm.getCu5IoBdChecks();
		this.n2LevelChecks = new BsnlN2LevelChecks(config);
		this.micsChecks = new BsnlMicsChecks(config);
		this.powerChecks = new BsnlPowerChecks(config);
		this.components = new HashMap<BsnlFeature.BsnlCheckFeatureEnum, BsnlFeature>();
		components.put(BsnlFeature.BsnlCheckFeatureEnum.CU5, cu5IoBdChecks);
		components.put(BsnlFeature.BsnlCheckFeatureEnum.N2_LEVEL, n2LevelChecks);
		components.put(BsnlFeature.BsnlCheckFeatureEnum.MICS, micsChecks);
		components.put(BsnlFeature.BsnlCheckFeatureEnum.POWER, powerChecks);
		this.emailSender = emailSender;
		this.cu5Modules = cu5Modules;
		RealTimeGmtParameter realGmtTimeParameter =
			(RealTimeGmtParameter)config.getParameter("REAL_TIME_GMT");
		StringParameter timeZoneParameter =
			(StringParameter)config.getParameter("TIME_ZONE");
		systemErrorText = new SystemStateTextParameter<CheckAction.Cu5EmailHeader>(realGmtTimeParameter,timeZoneParameter);
		config.addParameter("CU5_BSNL_ERROR_TEXT",systemErrorText,"BSNL Error Text","");
		systemErrorText.setValue(firstRunningTime
			,Cu5PublicDefinitions.Cu5Error.NO_ERROR.value,"No BSNL system error",CheckAction.Cu5EmailHeader.SYSTEM_ALIVE);
		cu5SendMailFailedAction = new CheckAction<CompoundTarget,CheckAction.Cu5EmailHeader>
			(CheckAction.Cu5EmailHeader.CU5_EMAIL_PROBLEM
			,CmuIoLedColor.LED_GREEN,CmuIoLedColor.LED_GREEN,CmuIoLedColor.LED_GREEN
			,CheckAction.Buzzer.OFF,CheckAction.AlarmOutput.OFF
			,new CompoundTarget());
		cu5CompressorOffAction = new CheckAction<CompoundTarget,CheckAction.Cu5EmailHeader>
			(CmuIoLedColor.LED_GREEN,CmuIoLedColor.LED_RED,CmuIoLedColor.LED_GREEN
			,CheckAction.Buzzer.OFF,CheckAction.AlarmOutput.OFF
			,new CompoundTarget());
		enableBuzzer = new SimpleBooleanParameter(true,"enabled","disabled"
			,Parameter.ParameterStorageClass.NON_VOLATILE,Parameter.ParameterAccessLevel.PAR_PROTECTED);
		config.addParameter("CU5_BUZZER_ENABLE",enableBuzzer,"Buzzer enable","");
		lastBuzzerOnErrors = new HashMap<String,CheckAction.Buzzer>(1);
	}
	/**
	 * Initialization function called after all parameters created
	 * @param config Configuration of all the parameters and their values
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void initialize(Configuration config)
		{
		for(BsnlFeature comp : components.values())
			comp.initialize(config);

		micsSendMailFailed = (SimpleTimeDiscreteBooleanEventParameter)
			config.getParameter("CU5_MICS_SEND_MAIL_FAILED");
		jacAlarmOutput = (JacAlarmOutputParameter)
			config.getParameter("JAC_ALARM_OUTPUT");
		systemName = (StringParameter)
			config.getParameter("JAC_SYSTEM_NAME");
		jumboLed = (CmuIoLedParameter)config.getParameter("BSNL_IO_JUMBO_LED_COLOR");
		micsLed = (CmuIoLedParameter)config.getParameter("BSNL_IO_MICS_LED_COLOR");
		compressorLed = (CmuIoLedParameter)config.getParameter("BSNL_IO_COMPRESSOR_LED_COLOR");
		buzzer = (CmuIoBuzzerParameter)config.getParameter("BSNL_IO_BUZZER_ON");
		buttonPushed = (SimpleBooleanParameter)config.getParameter("BSNL_IO_BUTTON_PUSHED");
		
		stateChecks = new HashMap<CuPublicCommon.BsnlEnabledState, CheckErrorSet<CompoundTarget,CheckAction.Cu5EmailHeader>>();
		for(CuPublicCommon.BsnlEnabledState state : CuPublicCommon.BsnlEnabledState.values())
		{
			CheckErrorSet<CompoundTarget,CheckAction.Cu5EmailHeader> stateCheck = new CheckErrorSet<CompoundTarget,CheckAction.Cu5EmailHeader>();
			stateChecks.put(state, stateCheck);
			for(BsnlFeature check : components.values())
			{
				stateCheck.add(check.getChecks(state));
			}
		}

		}
	/**
	 * Function called periodically to update all the status of all subsystems
	 */
	@Override
	public void loop()
		{
		if(cu5Modules.bsnlSystem.getValue())
		{
			for(BsnlFeature comp : components.values())
			{
				comp.loop();
			}

			
			CheckCombinedAction<CompoundTarget,CheckAction.Cu5EmailHeader> finalAction =
				new CheckCombinedAction<CompoundTarget,CheckAction.Cu5EmailHeader>();
			finalAction.addAction(check(CuPublicCommon.BsnlEnabledState.getLiquefierEnabledState(cu5Modules.bsnlEnabled.getValue())));

			if(!cu5Modules.compressor.isCompressorRunningAndSensorsOk())
			{
				finalAction.addAction(cu5CompressorOffAction);
			}

			boolean lastMailSenderSuccessful = lastCu5SendMailSuccessful.bool;

			if(emailSender.lastTesMailSucessful().time > lastCu5SendMailSuccessful.time)
			{
				lastMailSenderSuccessful = emailSender.lastTesMailSucessful().bool;
			}
				
			if(!lastMailSenderSuccessful)
			{
				if(lastLastEmailSenderSuccessful)
				{
					// first problem found, create an entry in the error log
					CheckError.errorLogAndSetTime
						(cu5SendMailFailedAction,"Sending e-mail failed."
						,Cu5PublicDefinitions.Cu5Error.ERROR_JAC_SENDMAIL.value);
				}
				finalAction.addAction(cu5SendMailFailedAction);
			}
			lastLastEmailSenderSuccessful = lastMailSenderSuccessful;
			finalAction.addAction(cu5Modules.bsnlFsm.getFinalAction());
			finalAction.addAction(cu5Modules.compressorWaterChecks.getFinalAction());

			handleFinalAction(finalAction);
			
			calculateAverageZbo();
		}
		else
		{
			CheckCombinedAction<CompoundTarget,CheckAction.Cu5EmailHeader> finalAction =
				new CheckCombinedAction<CompoundTarget,CheckAction.Cu5EmailHeader>();
			finalAction.addAction(cu5Modules.bsnlFsm.getFinalAction());
			if(finalAction.getErrorTexts().size()>0)
			{
				systemErrorText.setValue(finalAction.getErrorTexts());
				firstRunningTime = System.currentTimeMillis();
			}
			else
			{
				systemErrorText.setValue(firstRunningTime
					,Cu5PublicDefinitions.Cu5Error.NO_ERROR.value,"No BSNL system",CheckAction.Cu5EmailHeader.SYSTEM_ALIVE);
			}
			
			//Remove deactivated errors from email sent list so if they activate we get another set of email
			cleanEmailSentList(finalAction);
			
			boolean mailSent = conditionalSendMail(finalAction, false, false);
	
			if(mailSent && !lastCu5SendMailSuccessful.bool) 
			{
				// first problem found, create an entry in the error log
				CheckError.errorLogAndSetTime
					(cu5SendMailFailedAction,"Sending e-mail failed."
					,Cu5PublicDefinitions.Cu5Error.ERROR_JAC_SENDMAIL.value);
			}
		}
	  }
	private CheckCombinedAction<CompoundTarget,CheckAction.Cu5EmailHeader> check(CuPublicCommon.BsnlEnabledState bsnlEnabled)
	{
		CheckCombinedAction<CompoundTarget,CheckAction.Cu5EmailHeader> finalAction =
			new CheckCombinedAction<CompoundTarget,CheckAction.Cu5EmailHeader>();
		// now the main checks
		CheckErrorSet<CompoundTarget,CheckAction.Cu5EmailHeader> checks = stateChecks.get(bsnlEnabled);
		checks.resetIfUnused(loopId);
		checks.update(loopId);
		if(!checks.check(loopId,null))
		{
			finalAction.addAction(checks.getAction());
		}
		loopId++;
		return finalAction;
	}
	/** handling of all LED, buzzer, relays and GUI changes
	 * @param finalAction final action describing what to do*/
	private void handleFinalAction
		(CheckCombinedAction<CompoundTarget,CheckAction.Cu5EmailHeader> finalAction)
		{
		jumboLed.setValue(finalAction.getSystemLed().getValue());
		switch(CmuIoLedColor.getColorFromInt(jumboLed.getValue()))
			{
			case LED_RED:
				cu5Modules.setBsnlGuiIndicators(Cu5PublicDefinitions.Cu5StateIndicatorState.FLASH
					,Cu5Modules.StateIndicatorColor.RED);
				break;
			case LED_GREEN:
				cu5Modules.setBsnlGuiIndicators(Cu5PublicDefinitions.Cu5StateIndicatorState.ON
					,Cu5Modules.StateIndicatorColor.GREEN);
				break;
			case LED_YELLOW:
				cu5Modules.setBsnlGuiIndicators(Cu5PublicDefinitions.Cu5StateIndicatorState.FLASH
					,Cu5Modules.StateIndicatorColor.YELLOW,Cu5Modules.StateIndicatorColor.GREEN);
				break;
			default:
				cu5Modules.setBsnlGuiIndicators(Cu5PublicDefinitions.Cu5StateIndicatorState.OFF
					,Cu5Modules.StateIndicatorColor.GREY);
				break;
			}
		
		micsLed.setValue(finalAction.getMicsLed().getValue());
		compressorLed.setValue(finalAction.getCompressorLed().getValue());
		
		if(finalAction.getErrorTexts().size()>0)
			{
			systemErrorText.setValue(finalAction.getErrorTexts());
			firstRunningTime = System.currentTimeMillis();
			}
		else
			{
			systemErrorText.setValue(firstRunningTime,
				Cu5PublicDefinitions.Cu5Error.NO_ERROR.value,
				"No BSNL system error",CheckAction.Cu5EmailHeader.SYSTEM_ALIVE);
			}
		cleanEmailSentList(finalAction);
		//Send email if there is an error and either the MICS module cannot send them itself,
		//the 24V power is missing or we have a request from it.
		boolean micsFailedToSendMail = micsSendMailFailed.getAndResetTrueEvent();
		if(micsChecks.isMicsConnectionMissing()
			|| finalAction.contains(Cu5PublicDefinitions.Cu5Error.ERROR_NO_24V_POWER.value)
			|| micsFailedToSendMail)
		{
			conditionalSendMail(finalAction, micsFailedToSendMail, true);
		}

		handleBuzzer(finalAction);

		jacAlarmOutput.setValue(finalAction.getAlarmOutputOn());
		if(jacAlarmOutput.hasChangedValue())
		{
			BUtil.println("Alarm output, new: "+jacAlarmOutput.getValue());
			// acknowledging when a change occurred
			// do a complete update!
			jacAlarmOutput.setValueAndUpdate(jacAlarmOutput.getValue());
		}
	}

	/**
	 * Tries to find out if it is necesary to send an email for each error and if so, sends it.
	 * @param finalAction final action describing what to do
	 * @param micsFailedToSendMail flag indicating if MICS failed to send an email
	 * @param repeatedSendMail flag indicating if an email already sent is sent again after one day.
	 * @return if an email was sent.
	 */
	private boolean conditionalSendMail(CheckCombinedAction<CompoundTarget,CheckAction.Cu5EmailHeader> finalAction,
		boolean micsFailedToSendMail, boolean repeatedSendMail) {
		boolean mailSent = false;

		for(CheckErrorText<CheckAction.Cu5EmailHeader> e : finalAction.getErrorTexts())
		{
			boolean sendMail = false;
			
			if(e.errorNumber!=Cu5PublicDefinitions.Cu5Error.ERROR_JAC_SENDMAIL.value
					&&e.errorNumber!=Cu5PublicDefinitions.Cu5Error.NO_ERROR.value)
			{
				Long time = emailSentList.get(e.errorNumber);
				if(time==null)
				{
					// first entry, send mail
					sendMail = true;
				}
				else if(repeatedSendMail)
				{
					long sentTime = time;
					// resend after one day
					if((System.currentTimeMillis()-sentTime)>86400000L)
					{
						sendMail = true;
					}
				}
			}
			
			if(sendMail)
			{
				emailSentList.put(e.errorNumber, System.currentTimeMillis());
				if(emailSender.sendMail(systemName.getValue()+": "+e.getEmailHeader().toString()
					,getEmailContent(e.getEmailHeader(),micsFailedToSendMail), true, false) < 0)
				{
					lastCu5SendMailSuccessful = new BooleanAndTime(false);
				}
				else
				{
					lastCu5SendMailSuccessful = new BooleanAndTime(true);
				}
				mailSent = true;
			}
		}
		return mailSent;
	}

	/**
	 * Cleans up the email list for deleted errors
	 * @param finalAction final action describing what to do
	 */
	private void cleanEmailSentList(
			CheckCombinedAction<CompoundTarget, CheckAction.Cu5EmailHeader> finalAction) 
	{
		Vector<String> keysToRemove = new Vector<String>(1);
		for(String errorNumber : emailSentList.keySet())
		{
			if(!finalAction.contains(errorNumber))
			{
				keysToRemove.add(errorNumber);
			}
		}
		for(String errorNumber : keysToRemove)
		{
			emailSentList.remove(errorNumber);
		}
	}

	/**Generates the content of the Email with the error and a warning if the MICS can't send the mail itself
	 * @param emailHeader header of mail
	 * @param micsFailedToSendMail flag indicating this
	 * @return the email content*/
	private String getEmailContent(CheckAction.Cu5EmailHeader emailHeader, boolean micsFailedToSendMail) {
		String text="<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n</head>\n<font face=\"Arial\"><h4><b>Warning: "
			+emailHeader+"</b></h4><br>"
			+"<h4>System: "+systemName.getValue()+"</h4><br>";
		
		if(micsFailedToSendMail)
			text += "<h4>Message from CU/5 because MICS failed to send message</h4><br>";
		text += systemErrorText.getValueEmailFormatted()
					+ "<br>"
					+"<h6><i>[this is an automatically generated message]</i></h6>"
					+"</font>"+"</html>";
		return text;
	}

	/**handing of buzzer button of CU/5. If this is pushed, the buzzer is switched OFF and kept
	 * off. Only if a new buzzer error occurs, the buzzer is switched on again.
	 * @param finalAction final action describing what to do*/
	private void handleBuzzer
		(CheckCombinedAction<CompoundTarget,CheckAction.Cu5EmailHeader> finalAction)
		{
		if(buttonPushed.getValue())
			buzzer.setValueAndUpdate(false);
		else
			{
			// the button of the CU/5 is the only way to disable the buzzer immediately
			if(!finalAction.getBuzzerOn() && buzzer.getValue())
				buzzer.setValueAndUpdate(false);
			}
		
		if(!enableBuzzer.getValue())
		{
			return;
		}
		boolean hasNewBuzzerOnError = false;
		if(finalAction.getBuzzerOn())
		{
			// We always have a new buzzer on error whenever the size is larger than the last value map.
			// Now lets see if we find a purely new buzzer on error which wasn't there before
			for(Map.Entry<String,CheckAction.Buzzer> e : finalAction.getBuzzerOnMap().entrySet())
			{
				if(!lastBuzzerOnErrors.containsKey(e.getKey()))
				{
					hasNewBuzzerOnError = true;
					break;
				}
			}
		}
		if(hasNewBuzzerOnError)
		{
			buzzer.setValue(true);
		}
		lastBuzzerOnErrors = finalAction.getBuzzerOnMap();
		

		}
	private int loopId = 0;
	
	/**Counter increased in the zero boiloff state and decreased otherwise, limited to 0..86400.*/
	private int zboCounter = 0;
	private void calculateAverageZbo()
	{ 
		if(cu5Modules.bsnlDetailedState.getValue()
				== Cu5Definitions.BsnlDetailedState.ON_ZERO_BOILOFF.value)
		{
			zboCounter++;
		}
		else
		{
			zboCounter--;
		}
		if(zboCounter > (24*60*60))
		{
			zboCounter = 24*60*60; //just in case
		}
		else if(zboCounter < 0)
		{
			zboCounter = 0;
		}
		// counter as percentage of its maximum
		cu5Modules.bsnlAverageZbo.setValue(zboCounter/864.0f);
	}

	/** Forwards the BFB firmware download to all components.*/
	@Override
	public void onBfbFirmwareDownload()
	{
		for(BsnlFeature comp : components.values())
			comp.onBfbFirmwareDownload();
	}

	/** {@inheritDoc}*/
	@Override
	public void ioBoardDisconnected() {
		// not implemented.
		
	}
	/** {@inheritDoc}*/
	@Override
	public void ioBoardConnected() {
		// not implemented.
		
	}

}
