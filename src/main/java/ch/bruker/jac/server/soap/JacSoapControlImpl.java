/*
 * Serves the JacSoapControl web service by reading, writing and authenticating against one shared
 * Configuration. getParameters looks up each requested name and has readParameterContent copy its
 * value, range and allowed values into a JacPropertyExt. pushParameters hands each incoming
 * property to writeParameterContent, which picks a typed update call from the value's
 * discriminator and passes the caller's jacKey along. Any failure on either path reaches the
 * client as JacParamNotAvailable. Two enum parameters read once in the constructor set how much
 * each path logs: logStatus for reads, logControl for writes.
 */
package ch.bruker.jac.server.soap;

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
import ch.bruker.util.BUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.jws.WebService;

@WebService(endpointInterface="ch.bruker.jac.server.soap.JacSoapControl")
public class JacSoapControlImpl implements JacSoapControl {

  private final Configuration configuration;
  /**
   * Log level for pushed parameters; the casts on both fields assume SimpleEnumParameter, and any
   * other type raises ClassCastException when the object is built.
   */
  private SimpleEnumParameter logControl;
  /**
   * Log level for read parameters, compared against LogLevel values before each log line.
   */
  private SimpleEnumParameter logStatus;

  public JacSoapControlImpl(Configuration configuration) {
    this.configuration = configuration;
    this.logControl = (SimpleEnumParameter) configuration
        .getParameter("JAC_JACCONTROLLER_CORBA_CONTROL_PATH_LOGGING");
    this.logStatus = (SimpleEnumParameter) configuration
        .getParameter("JAC_JACCONTROLLER_CORBA_STATUS_PATH_LOGGING");
  }

  @Override
  public JacPropertyExt[] getParameters(String[] parameters)  throws JacParamNotAvailable {

    // The array to be returned 
    JacPropertyExt[] propertyExtArray = null;

    // Declared outside the try so the generic catch can name the entry that was being processed
    // when it failed.
    int i = 0;
    try {

      if (logStatus.getValue() >= JacPublicDefinitions.LogLevel.DETAILED.value) {
        BUtil.println("Reading " + parameters.length + " parameter(s)");
      }

      // Init the parameter array (returned)
      propertyExtArray = new JacPropertyExt[parameters.length];

      // Get the parameters from the configuration
      for (i = 0; i < parameters.length; i++) {

        // Get a reference to the configuration parameter of interest
        Parameter param = configuration.getParameter(parameters[i]);          
        // An unknown name aborts the whole request; the client never gets a partly filled array.
        if (param == null) {
          throw new JacParamNotAvailable(parameters[i], "parameter unknown");
        }

        // Create and fill parameter for transmission
        JacPropertyExt propertyExt = new JacPropertyExt();
        readParameterContent(param, propertyExt);
        propertyExtArray[i] = propertyExt;
      }

      return propertyExtArray;

    } catch (JacParamNotAvailable pna) {

      if (logStatus.getValue() >= JacPublicDefinitions.LogLevel.STANDARD.value) {
        BUtil.println("Parameter not available: " + pna.getParId());
        pna.printStackTrace();
      }
      // Caught first and rethrown unchanged so the generic catch below does not wrap it a second
      // time.
      throw pna;

    } catch (Exception e) {

      e.printStackTrace();
      // If parameters itself is null, reading its length throws while i is still 0, and this check
      // falls through to the "undefined_parameter" id.
      if ((parameters) != null && (parameters[i] != null)) {
        throw new JacParamNotAvailable(parameters[i], e.getMessage());
      }
      throw new JacParamNotAvailable("undefined_parameter", e.getMessage());

    }
  }

  /**
   * Copies one configuration parameter into the transport object: it chooses a branch by the
   * parameter's runtime class, then blanks the range fields by its declared type, and finally
   * copies the fields common to all types.
   */
  private final void readParameterContent(Parameter fromParameter,
      JacPropertyExt toParameter) {

    // All four value holders and allowedValues are set up front, so types that fill only some of
    // them never leave a field null.
    toParameter.min = new JacSoapCommon.JacValueType();
    toParameter.max = new JacSoapCommon.JacValueType();
    toParameter.stepSize = new JacSoapCommon.JacValueType();
    toParameter.value = new JacSoapCommon.JacValueType();
    JacPropertyEntryName[] empty = new JacPropertyEntryName[0];
    toParameter.allowedValues = empty;

    // Fill the type-specific values
    if (fromParameter instanceof Int32Parameter) {

      // Fill min, max, step-size and value fields
      Int32Parameter intParam = (Int32Parameter) fromParameter;
      toParameter.min.Int32Val(intParam.getMin());
      toParameter.max.Int32Val(intParam.getMax());
      toParameter.stepSize.Int32Val(intParam.getStepSize());
      toParameter.value.Int32Val(intParam.getValue());

      if (logStatus.getValue() >= JacPublicDefinitions.LogLevel.DETAILED.value) {
        BUtil.println("Param read: " + fromParameter.getName() + ": "
            + toParameter.value.Int32Val());
      }

      // Transfer the eventually defined list of possible values
      if (intParam instanceof EnumParameter) {
        EnumParameter enumParameter = (EnumParameter) intParam;
        TreeMap<Integer, String> entries = enumParameter
            .getListOfValidEntries();
        JacPropertyEntryName[] toEntries = new JacPropertyEntryName[entries
            .size()];
        Set<Map.Entry<Integer, String>> s = entries.entrySet();
        // TreeMap iterates in ascending key order, so allowedValues comes out sorted by key; for
        // example, {2:"on", 0:"off"} is sent as [(0,"off"), (2,"on")].
        int i = 0;
        for (Iterator<Map.Entry<Integer, String>> entryIt = s
            .iterator(); entryIt.hasNext();) {
          Map.Entry<Integer, String> entry = entryIt.next();
          JacSoapCommon.JacValueType val = new JacSoapCommon.JacValueType();
          val.Int32Val(entry.getKey());
          toEntries[i] = new JacPropertyEntryName(val, entry.getValue());
          i++;
        }
        toParameter.allowedValues = toEntries;
      }

    } else if (fromParameter instanceof FloatParameter) {

      FloatParameter floatParam = (FloatParameter) fromParameter;
      toParameter.min.FloatVal(floatParam.getMin());
      toParameter.max.FloatVal(floatParam.getMax());
      toParameter.stepSize.FloatVal(floatParam.getStepSize());
      toParameter.value.FloatVal(floatParam.getValue());

      if (logStatus.getValue() >= JacPublicDefinitions.LogLevel.DETAILED.value) {
        BUtil.println("Param read: " + fromParameter.getName() + ": "
            + toParameter.value.FloatVal());
      }

    } else if (fromParameter instanceof BooleanParameter) {

      BooleanParameter boolParam = (BooleanParameter) fromParameter;
      toParameter.value.BooleanVal(boolParam.getValue());

      // A boolean always gets exactly two allowed values, true at index 0 and false at index 1,
      // each with its own description.
      JacPropertyEntryName[] toEntries = new JacPropertyEntryName[2];

      JacSoapCommon.JacValueType val = new JacSoapCommon.JacValueType();
      val.BooleanVal(true);
      toEntries[0] = new JacPropertyEntryName(val,
          boolParam.getValueDescription(true));

      val = new JacSoapCommon.JacValueType();
      val.BooleanVal(false);
      toEntries[1] = new JacPropertyEntryName(val,
          boolParam.getValueDescription(false));

      toParameter.allowedValues = toEntries;

      if (logStatus.getValue() >= JacPublicDefinitions.LogLevel.DETAILED.value) {
        BUtil.println("Param read: " + fromParameter.getName() + ": "
            + toParameter.value.BooleanVal());
      }

    } else if (fromParameter instanceof LongParameter) {
      // Long values go out in the double slot of the value type, and unlike the other numeric
      // branches this one logs nothing.
      LongParameter longParam = (LongParameter) fromParameter;
      toParameter.min.DoubleVal(longParam.getMin());
      toParameter.max.DoubleVal(longParam.getMax());
      toParameter.stepSize.DoubleVal(longParam.getStepSize());
      toParameter.value.DoubleVal(longParam.getValue());
    } else if (fromParameter instanceof DoubleParameter) {

      DoubleParameter doubleParam = (DoubleParameter) fromParameter;
      toParameter.min.DoubleVal(doubleParam.getMin());
      toParameter.max.DoubleVal(doubleParam.getMax());
      toParameter.stepSize.DoubleVal(doubleParam.getStepSize());
      toParameter.value.DoubleVal(doubleParam.getValue());

      if (logStatus.getValue() >= JacPublicDefinitions.LogLevel.DETAILED.value) {
        BUtil.println("Param read: " + fromParameter.getName() + ": "
            + toParameter.value.DoubleVal());
      }

    } else if (fromParameter instanceof StringParameter) {

      StringParameter stringParam = (StringParameter) fromParameter;
      String val = stringParam.getValue();
      toParameter.value.StringVal(val);

      if (logStatus.getValue() >= JacPublicDefinitions.LogLevel.DETAILED.value) {
        // Long strings are cut for the log only: a 25-character value prints its first 20
        // characters followed by "...", while the full value is still sent.
        if (val.length() > 20) {
          BUtil.println("Param read: " + fromParameter.getName() + ": \""
              + val.substring(0, 20) + "...\"");
        } else {
          BUtil.println("Param read: " + fromParameter.getName() + ": \"" + val
              + "\"");
        }
      }

    } else if (fromParameter instanceof ByteArrayParameter) {

      ByteArrayParameter byteArrayParam = (ByteArrayParameter) fromParameter;
      toParameter.value.ByteArrayVal(byteArrayParam.getValue());

      if (logStatus.getValue() >= JacPublicDefinitions.LogLevel.DETAILED.value) {
        BUtil.println("Param read: " + fromParameter.getName());
      }

    }

    // Mark min, max and step-size as empty for types without min, max and step-size
    switch (fromParameter.getType()) {
    case STRING_PARAMETER:
    case BOOL_PARAMETER:
    case BYTE_ARRAY_PARAMETER:
      toParameter.min.EmptyValue(true);
      toParameter.max.EmptyValue(true);
      toParameter.stepSize.EmptyValue(true);
    }

    // Fill new parameter with not-type-specific values
    toParameter.parId = fromParameter.getName();
    toParameter.parName = fromParameter.getDisplayedName();
    toParameter.unit = fromParameter.getUnit();
    toParameter.format = fromParameter.getFormat();
    // The access level is sent as its numeric value, not as the enum constant.
    toParameter.accessLevel = fromParameter.getAccessLevel().value;
  }

  @Override
  public void pushParameters(int jacKey,
      JacSoapCommon.JacProperty[] parameters) throws JacParamNotAvailable {

    int i = 0;
    try {

      // A null array is accepted as a push with nothing in it.
      if (parameters != null) {

        // Loop over the parameters
        for (i = 0; i < parameters.length; i++) {
          JacSoapCommon.JacProperty prop = parameters[i];
          writeParameterContent(prop, jacKey);
        }         
      }

    } catch (JacParamNotAvailable pna) {

      // Unlike getParameters, this failure is always printed, whatever the log level.
      BUtil.println("JacControlServant.pushParameters(): " + pna.getStatement());
      pna.printStackTrace();
      throw pna;

    } catch (Exception e) {

      e.printStackTrace();
      // The entry's parId is used here, whereas getParameters uses the requested name itself.
      if ((parameters) != null && (parameters[i] != null)) {
        throw new JacParamNotAvailable(parameters[i].parId, e.getMessage());
      }
      throw new JacParamNotAvailable("undefined_parameter", e.getMessage());

    }
  }

  private final void writeParameterContent(JacSoapCommon.JacProperty fromParameter, int jacKey)
      throws JacParamNotAvailable {

    String name = fromParameter.parId;
    JacPublicDefinitions.ConfigurationError status;

    // The union's discriminator alone chooses the update method; the configuration's update call
    // returns a status that is checked below.
    if (fromParameter.value.discriminator() == JacSoapCommon.JacValueTypes.INT32) {
      status = configuration.updateIntParameter(name, fromParameter.value.Int32Val(), jacKey);
    } else if (fromParameter.value.discriminator() == JacSoapCommon.JacValueTypes.FLOAT) {
      status = configuration.updateFloatParameter(name, fromParameter.value.FloatVal(), jacKey);
    } else if (fromParameter.value.discriminator() == JacSoapCommon.JacValueTypes.BOOLEAN) {
      status = configuration.updateBooleanParameter(name, fromParameter.value.BooleanVal(), jacKey);
    } else if (fromParameter.value.discriminator() == JacSoapCommon.JacValueTypes.STRING) {
      status = configuration.updateStringParameter(name, fromParameter.value.StringVal(), jacKey);
    } else if (fromParameter.value.discriminator() == JacSoapCommon.JacValueTypes.BYTE_ARRAY) {
      status = configuration.updateByteArrayParameter(name, fromParameter.value.ByteArrayVal(), jacKey);
    } else if (fromParameter.value.discriminator() == JacSoapCommon.JacValueTypes.DOUBLE) {
      status = configuration.updateDoubleParameter(name, fromParameter.value.DoubleVal(), jacKey);
    } else {
      // An unrecognised discriminator is logged only at STANDARD level or above, but it always
      // produces a type-mismatch status.
      if (logControl.getValue() >= JacPublicDefinitions.LogLevel.STANDARD.value) {
        BUtil.println("Param pushed: " + fromParameter.parId + ": type missmatch");
      }
      status = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_TYPE_MISMATCH;
    }
  
    // Report a failed update back to the client
    if (status != JacPublicDefinitions.ConfigurationError.JAC_DEF_OK) {
      throw new JacParamNotAvailable(name, status.getMessage());    
    }
  }
  

  @Override
  public int login(String user, String password, int userlevel) throws JacSoapCommon.JacIoError {

    // Container to propagate the key
    Vector<Integer> keyHolder = new Vector<Integer>();

    // Check the user login
    Authentication.UserLoginError error = configuration.getAuthenication().validateUser(user, password, userlevel, keyHolder);
    // Every error other than USER_UNKNOWN and LEVEL_INCORRECT is reported as a wrong password.
    switch(error) {
    case OK: return keyHolder.get(0);
    case USER_UNKNOWN: throw new JacSoapCommon.JacIoError(0, "Unknown user");
    case LEVEL_INCORRECT: throw new JacSoapCommon.JacIoError(0, "Unknown user level");
    default:  throw new JacSoapCommon.JacIoError(0, "Password incorrect");
    }
  }

  @Override
  synchronized public void logout(int jacKey, String user)
      throws JacSoapCommon.JacIoError {
    configuration.getAuthenication().logout(jacKey, user);
  }

  @Override
  public int getChallengeNumber() {
    return configuration.getAuthenication().getChallengeNumber();
  }

}
