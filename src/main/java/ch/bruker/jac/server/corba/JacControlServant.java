/*
 * Serves CORBA client calls against one shared Configuration. It reads parameters into transport
 * records and writes values a client pushes back. Login, logout and challenge numbers are handed
 * to the configuration's authentication object. Reads run getParameters then readParameterContent,
 * which copies range, value, allowed entries and metadata by parameter type. Writes run
 * pushParameters then writeParameterContent, which picks a typed update call from the value's
 * union discriminator and turns any non-OK status into JacParamNotAvailable. The key returned by
 * login is the jacKey that every update call receives.
 */
package ch.bruker.jac.server.corba;

import ch.bruker.jac.config.Authentication;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.ByteArrayParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.DoubleParameter;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.LongParameter;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleEnumParameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.jac.server.corba.ifc.jac.JacControlPOA;
import ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyEntryName;
import ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExt;
import ch.bruker.jac.server.corba.ifc.jac.JacParamNotAvailable;
import ch.bruker.jac.server.corba.ifc.jacCommon.JacIoError;
import ch.bruker.jac.server.corba.ifc.jacCommon.JacProperty;
import ch.bruker.jac.server.corba.ifc.jacCommon.JacValueType;
import ch.bruker.jac.server.corba.ifc.jacCommon.JacValueTypes;
import ch.bruker.util.BUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * This class will handle incoming request from a corba client.
 */
public class JacControlServant extends JacControlPOA
{
	private final Configuration configuration;
	/**
	 * Log thresholds read through getValue on each check: logControl gates messages on the write
	 * path, logStatus on the read path.
	 */
	private SimpleEnumParameter logControl;
	private SimpleEnumParameter logStatus;
		
	public JacControlServant(Configuration configuration)
	{
		super();
		this.configuration = configuration;
		// Both names must exist as SimpleEnumParameter in the configuration: a missing name leaves
		// the field null, and a different type throws ClassCastException here.
		this.logControl = (SimpleEnumParameter)configuration.getParameter("JAC_JACCONTROLLER_CORBA_CONTROL_PATH_LOGGING");
		this.logStatus = (SimpleEnumParameter)configuration.getParameter("JAC_JACCONTROLLER_CORBA_STATUS_PATH_LOGGING");
	}
	
	@Override
	public JacPropertyExt[] getParameters(String[] parameters) throws JacParamNotAvailable
	{		
		JacPropertyExt[] propertyExtArray = null;
		// Declared outside the try so the generic catch can name the parameter being handled when
		// the exception occurred.
		int i=0;
			
		try
		{			
			if(logStatus.getValue() >= JacPublicDefinitions.LogLevel.DETAILED.value)
			{
				BUtil.println("Reading " + parameters.length + " parameter(s)");
			}
			
			// construct return array
			propertyExtArray = new JacPropertyExt[parameters.length];
			// Processing stops at the first unknown name, so the caller never receives a partially
			// filled array.
			for(i=0; i<parameters.length; i++)
			{
				// try to find parameter
				Parameter param = configuration.getParameter(parameters[i]);
				if(param == null)
				{
					// unknown parameter
					throw new JacParamNotAvailable(parameters[i], "parameter unknown");
				}
				else
				{
					// else add content to array
					JacPropertyExt propertyExt = new JacPropertyExt();
					readParameterContent(param, propertyExt);
					propertyExtArray[i] = propertyExt;
				}				
			}
			return propertyExtArray;
		}
		catch (JacParamNotAvailable pna)
		{
			// Unknown-parameter failures are logged at STANDARD level and rethrown unchanged, so
			// the client sees the original parId and statement.
			if(logStatus.getValue() >= JacPublicDefinitions.LogLevel.STANDARD.value)
			{
				BUtil.println("Parameter not available: " + pna.parId);
				pna.printStackTrace();
			}
			throw pna;	
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any other exception is wrapped; the null check keeps a null argument array, which
			// fails earlier at parameters.length, from raising a second exception in this handler.
			if(parameters != null && parameters[i] != null)
			{
				throw new JacParamNotAvailable(parameters[i], e.getMessage());
			}
			else
			{
				throw new JacParamNotAvailable("undefined_parameter", e.getMessage());
			}
		}		
	}
	
	/**
	 * Fills every field of the transport record from one parameter. The instanceof chain sets min,
	 * max, step and value in the matching union branch. The getType switch then marks range fields
	 * empty for types without a range, and the common metadata is copied last.
	 */
	private final void readParameterContent(Parameter fromParameter, JacPropertyExt toParameter)
	{
		// add content to wrapper
		toParameter.min = new JacValueType();
		toParameter.max = new JacValueType();
		toParameter.stepSize = new JacValueType();
		toParameter.value = new JacValueType();
		JacPropertyEntryName[] empty = { };
		toParameter.allowedValues = empty;

		// retrieve min, max and value
		if(fromParameter instanceof Int32Parameter)
		{
			Int32Parameter intParam = (Int32Parameter) fromParameter;
			toParameter.min.Int32Val(intParam.getMin());
			toParameter.max.Int32Val(intParam.getMax());
			toParameter.stepSize.Int32Val(intParam.getStepSize());
			toParameter.value.Int32Val(intParam.getValue());
			if(logStatus.getValue() >= JacPublicDefinitions.LogLevel.DETAILED.value)
			{
				BUtil.println("Param read: " + fromParameter.getName() + ": " + toParameter.value.Int32Val());
			}
			// check for allowed values
			if(intParam instanceof EnumParameter)
			{
				// retrieve all keys/values
				EnumParameter enumParameter = (EnumParameter)intParam;
				// TreeMap iteration is in ascending key order, so allowed values arrive sorted;
				// entries {2:"on", 0:"off"} become [(0,"off"), (2,"on")].
				TreeMap<Integer,String> entries = enumParameter.getListOfValidEntries();
				JacPropertyEntryName toEntries[] = new JacPropertyEntryName[entries.size()];
				Set<Map.Entry<Integer,String>> s = entries.entrySet();
				Iterator<Map.Entry<Integer,String>> entryIt = s.iterator();
				int i=0;
				while (entryIt.hasNext())
				{
					Map.Entry<Integer,String> entry = entryIt.next();
					JacValueType val = new JacValueType();
					val.Int32Val(entry.getKey().intValue());
					toEntries[i] = new JacPropertyEntryName(val, entry.getValue());
					i++;
				}
				toParameter.allowedValues = toEntries;
			}
		}
		else if(fromParameter instanceof FloatParameter)
		{
			FloatParameter floatParam = (FloatParameter) fromParameter;
			toParameter.min.FloatVal(floatParam.getMin());
			toParameter.max.FloatVal(floatParam.getMax());
			toParameter.stepSize.FloatVal(floatParam.getStepSize());
			toParameter.value.FloatVal(floatParam.getValue());
			if(logStatus.getValue() >= JacPublicDefinitions.LogLevel.DETAILED.value)
			{
				BUtil.println("Param read: " + fromParameter.getName() + ": " + toParameter.value.FloatVal());
			}
			
		}
		else if(fromParameter instanceof BooleanParameter)
		{
			BooleanParameter boolParam = (BooleanParameter) fromParameter;
			toParameter.value.BooleanVal(boolParam.getValue());
			// add values
			JacPropertyEntryName toEntries[] = new JacPropertyEntryName[2];
			JacValueType val = new JacValueType();
			val.BooleanVal(true);
			toEntries[0] = new JacPropertyEntryName(val, boolParam.getValueDescription(true));
			JacValueType val2 = new JacValueType();
			val2.BooleanVal(false);
			toEntries[1] = new JacPropertyEntryName(val2, boolParam.getValueDescription(false));
			toParameter.allowedValues = toEntries;
			if(logStatus.getValue() >= JacPublicDefinitions.LogLevel.DETAILED.value)
			{
				BUtil.println("Param read: " + fromParameter.getName() + ": " + toParameter.value.BooleanVal());
			}
		}
		else if(fromParameter instanceof LongParameter)
		{
			LongParameter longParam = (LongParameter) fromParameter;
			// Long values are sent through the double branch, so magnitudes above 2^53 lose
			// precision; 2^53 + 1 arrives as 2^53. This branch does not log.
			toParameter.min.DoubleVal(longParam.getMin());
			toParameter.max.DoubleVal(longParam.getMax());
			toParameter.stepSize.DoubleVal(longParam.getStepSize());
			toParameter.value.DoubleVal(longParam.getValue());
		}
		else if(fromParameter instanceof DoubleParameter)
		{
			DoubleParameter doubleParam = (DoubleParameter) fromParameter;
			toParameter.min.DoubleVal(doubleParam.getMin());
			toParameter.max.DoubleVal(doubleParam.getMax());
			toParameter.stepSize.DoubleVal(doubleParam.getStepSize());
			toParameter.value.DoubleVal(doubleParam.getValue());
			if(logStatus.getValue() >= JacPublicDefinitions.LogLevel.DETAILED.value)
			{
				BUtil.println("Param read: " + fromParameter.getName() + ": " + toParameter.value.DoubleVal());
			}
		}
		else if(fromParameter instanceof StringParameter)
		{
			StringParameter stringParam = (StringParameter) fromParameter;
			String val = stringParam.getValue();
			toParameter.value.StringVal(val);
						
			if(logStatus.getValue() >= JacPublicDefinitions.LogLevel.DETAILED.value)
			{			
				// Only the first 20 characters are logged; a 25-character value prints those 20
				// followed by "...".
				if(val.length() > 20)
				{
					BUtil.println("Param read: " + fromParameter.getName() + ": \"" + val.substring(0, 20) + "...\"");
				}
				else
				{
					BUtil.println("Param read: " + fromParameter.getName() + ": \"" + val + "\"");
				}
			}
		}
		else if(fromParameter instanceof ByteArrayParameter)
		{
			ByteArrayParameter byteArrayParam = (ByteArrayParameter) fromParameter;
			toParameter.value.ByteArrayVal(byteArrayParam.getValue());
			if(logStatus.getValue() >= JacPublicDefinitions.LogLevel.DETAILED.value)
			{
				BUtil.println("Param read: " + fromParameter.getName());
			}
		}
		
		// apply modification depending on type
		switch(fromParameter.getType())
		{
			case STRING_PARAMETER:
			case BOOL_PARAMETER:
			case BYTE_ARRAY_PARAMETER:
				// mark min/max/stepsize empty
				toParameter.min.EmptyValue(true);
				toParameter.max.EmptyValue(true);
				toParameter.stepSize.EmptyValue(true);
				break;
			default:
				break;
		}
		
		toParameter.parId = fromParameter.getName();
		toParameter.parName = fromParameter.getDisplayedName();
		toParameter.unit = fromParameter.getUnit();
		toParameter.format = fromParameter.getFormat();
		// The enum's numeric value is sent because the transport field holds the raw level, not
		// the enum.
		toParameter.accessLevel = fromParameter.getAccessLevel().value;
	}

	@Override
	public void pushParameters(int jacKey, JacProperty[] parameters) throws JacParamNotAvailable
	{
		int i=0;
		try
		{
			// A null array is treated as nothing to push. Entries are written in order with no
			// rollback, so values before a failing entry stay applied.
			if(parameters != null)
			{
				for(i=0; i<parameters.length; i++)
				{
					JacProperty prop = parameters[i];
					writeParameterContent(prop, jacKey);
				}
			}
		}
		catch (JacParamNotAvailable pna)
		{
			BUtil.println("JacControlServant.pushParameters(): " + pna.statement);
			pna.printStackTrace();
			throw pna;	
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// i still indexes the entry that was being written when the exception occurred, so its
			// parId is reported to the client.
			if(parameters != null && parameters[i] != null)
			{
				throw new JacParamNotAvailable(parameters[i].parId, e.getMessage());
			}
			else
			{
				throw new JacParamNotAvailable("undefined_parameter", e.getMessage());
			}
		}		
	}
	
	/**
	 * The configuration decides whether the name exists, whether its type matches, and whether
	 * jacKey grants access; any result other than JAC_DEF_OK becomes an exception carrying the
	 * status message.
	 */
	private final void writeParameterContent(JacProperty fromParameter, int jacKey) throws JacParamNotAvailable
	{
		String name = fromParameter.parId;
		JacPublicDefinitions.ConfigurationError status;
		
		
		// update value
		if(fromParameter.value.discriminator() == JacValueTypes.ValueInt32)
		{
			status = configuration.updateIntParameter(name, fromParameter.value.Int32Val(), jacKey);
		}
		else if(fromParameter.value.discriminator() == JacValueTypes.ValueFloat)
		{
			status = configuration.updateFloatParameter(name, fromParameter.value.FloatVal(), jacKey);
		}
		else if(fromParameter.value.discriminator() == JacValueTypes.ValueBoolean)
		{
			status = configuration.updateBooleanParameter(name, fromParameter.value.BooleanVal(), jacKey);
		}
		else if(fromParameter.value.discriminator() == JacValueTypes.ValueString)
		{
			status = configuration.updateStringParameter(name, fromParameter.value.StringVal(), jacKey);
		}
		else if(fromParameter.value.discriminator() == JacValueTypes.ValueByteArray)
		{
			status = configuration.updateByteArrayParameter(name, fromParameter.value.ByteArrayVal(), jacKey);
		}
		else if(fromParameter.value.discriminator() == JacValueTypes.ValueDouble)
		{
			status = configuration.updateDoubleParameter(name, fromParameter.value.DoubleVal(), jacKey);
		}
		else
		{
			// unknown type
			if(logControl.getValue() >= JacPublicDefinitions.LogLevel.STANDARD.value)
			{
				BUtil.println("Param pushed: " + fromParameter.parId + ": type missmatch");
			}
			// An unrecognised discriminator skips any update and is reported as a type mismatch
			// through the status check below.
			status = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_TYPE_MISMATCH;
		}
		// check status
		if(status != JacPublicDefinitions.ConfigurationError.JAC_DEF_OK)
		{
			throw new JacParamNotAvailable(name, status.getMessage());
		}
	}
	
	@Override
	public int login(String user, String password, int userlevel) throws JacIoError
	{
		// validateUser fills this vector with the session key; the first element is read only when
		// the result is OK.
		Vector<Integer> keyHolder = new Vector<Integer>();
		Authentication.UserLoginError error = configuration.getAuthenication().validateUser(user, password, userlevel, keyHolder);
		switch(error)
		{
			case OK:
				return keyHolder.get(0);
			case USER_UNKNOWN:
				throw new JacIoError(0, "Unknown user");
			case LEVEL_INCORRECT:
				throw new JacIoError(0, "Unknown user level");
			// Every result other than OK, USER_UNKNOWN and LEVEL_INCORRECT, including any added
			// later, is reported as a wrong password.
			default:
				throw new JacIoError(0, "Password incorrect");
		}		
	}

	/**
	 * Forwards the key and user to the authentication object; any JacIoError comes from there.
	 */
	@Override
	public synchronized void logout(int jacKey, String user) throws JacIoError
	{
		configuration.getAuthenication().logout(jacKey, user);
		return;
	}

	/**
	 * Returns whatever challenge number the authentication object supplies, with no state kept in
	 * this servant.
	 */
	@Override
	public int getChallengeNumber()
	{
		return configuration.getAuthenication().getChallengeNumber();
	}
}
