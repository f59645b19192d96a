/*
 * Builds the compressor's read-only, volatile sensor and status parameters, registers each with a
 * Configuration under a fixed key with a label and unit, and hands them out through the getters of
 * CompressorParameterHolderIfc. The constructor fills every field, and the reset and getter
 * methods only read those fields afterwards. Interface slots with no matching parameter (water
 * input and output, reserve temperature and pressure, supply high pressure) return null, so
 * callers of those getters must handle null. resetParametersToDefault writes each registered
 * parameter back to its starting value.
 */
package ch.bruker.cu5.hal;

import ch.bruker.cu5.config.Cu5GuiGroupDefinitions;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SensorValueFloatParameter;
import ch.bruker.jac.config.SimpleBooleanParameter;
import ch.bruker.jac.config.SimpleEnumParameter;
import ch.bruker.jac.config.SimpleInt32Parameter;
import ch.bruker.jac.config.SimpleStringParameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.util.com.CompressorParameterHolderIfc;

/**
 * This class can be used in order to implement a compressor hal.
 */
public class CompressorParameters implements CompressorParameterHolderIfc {

	/**
	 * Registered as COMPRESSOR_TEMP_DISCHARGE and returned by getHeTemperatureParamerter, so that
	 * getter serves the discharge temperature.
	 */
	private SensorValueFloatParameter tempDischarge;
	private SensorValueFloatParameter tempOil;
	
	private SensorValueFloatParameter tempOutUnit;

	private SensorValueFloatParameter pressRet;
	private StringParameter fwVersion;
	private SensorValueFloatParameter opHoursCompressor;
	private EnumParameter compressorStateDig;
	private BooleanParameter compressorOnStateDig;
	private BooleanParameter compressorSolenoidOnDig;
	private Int32Parameter compressorAlarmDig;
	
	/**
	 * Every field is assigned before logParameters runs, so any use of the fields from there sees
	 * finished parameters.
	 */
	public CompressorParameters(Configuration config){
		makeCompressorParameters(config);
		logParameters(false);
	}
	/**
	 * Each parameter is created, optionally tagged with its GUI log header, then added to the
	 * configuration under a unique key; the three temperatures share the same -74 to 175 range
	 * with step 1 and format "6.0".
	 */
	private void makeCompressorParameters(Configuration config) {
		
		//temperatures
		tempDischarge = new SensorValueFloatParameter(Float.NaN, -74, 175, 1, Parameter.ParameterStorageClass.VOLATILE, "6.0", Parameter.ParameterAccessLevel.PAR_READ_ONLY);
		tempDischarge.setLogHeaderInfo(Cu5GuiGroupDefinitions.Compressor.COMPRESSOR_TEMP_DISCHARGE);
		config.addParameter("COMPRESSOR_TEMP_DISCHARGE", tempDischarge, "S50: Compr. disch. temp.", "\u00b0C");
		
		tempOil = new SensorValueFloatParameter(Float.NaN, -74, 175, 1, Parameter.ParameterStorageClass.VOLATILE, "6.0", Parameter.ParameterAccessLevel.PAR_READ_ONLY);
		tempOil.setLogHeaderInfo(Cu5GuiGroupDefinitions.Compressor.COMPRESSOR_TEMP_OIL);
		config.addParameter("COMPRESSOR_TEMP_OIL", tempOil, "S51: Compr. oil temp.", "\u00b0C");
				
		tempOutUnit = new SensorValueFloatParameter(Float.NaN, -74, 175, 1, Parameter.ParameterStorageClass.VOLATILE, "6.0", Parameter.ParameterAccessLevel.PAR_READ_ONLY);
		tempOutUnit.setLogHeaderInfo(Cu5GuiGroupDefinitions.Compressor.COMPRESSOR_TEMP_OUT_UNIT);
		config.addParameter("COMPRESSOR_TEMP_OUT_UNIT", tempOutUnit, "S52: Compr. out. unit temp.", "\u00b0C");
			
		// The return pressure uses a finer step of 0.1 over 0 to 50 bar with a one-decimal format,
		// unlike the whole-degree temperatures.
		pressRet = new SensorValueFloatParameter(Float.NaN,  0, 50, 0.1f, Parameter.ParameterStorageClass.VOLATILE, ".1", Parameter.ParameterAccessLevel.PAR_READ_ONLY);
		pressRet.setLogHeaderInfo(Cu5GuiGroupDefinitions.Compressor.COMPRESSOR_PRES_RETURN);
		config.addParameter("COMPRESSOR_PRES_RETURN", pressRet, "S54: Compr. ret press.", "bar");
		fwVersion = new  SimpleStringParameter("", Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_READ_ONLY);
		config.addParameter("COMPRESSOR_FW_VERSION", fwVersion, "Compr. firmware version", "");
		
		// The upper bound is (float)(1 << 24) - 1 = 16777216 - 1 = 16777215, which still fits
		// exactly in a float's 24-bit mantissa, so whole hours up to that value are held without
		// rounding.
		opHoursCompressor = new SensorValueFloatParameter(Float.NaN, 0, (float)(1 <<24  )-1, 1, Parameter.ParameterStorageClass.VOLATILE, "8.0", Parameter.ParameterAccessLevel.PAR_READ_ONLY);
		opHoursCompressor.setLogHeaderInfo(Cu5GuiGroupDefinitions.Compressor.COMPRESSOR_OP_HRS);
		// Only the displayed range is narrowed to 0..80000; the stored range above is unchanged.
		opHoursCompressor.setDisplayedRange(0, 80000);
		config.addParameter("COMPRESSOR_OP_HRS", opHoursCompressor, "S57: Compr. operating hours", "h");
						    
		
		// The range 0..7 matches the eight labels, so each accepted index has a label.
		compressorStateDig =  new SimpleEnumParameter(
				0, 0, 7,
				new String[]{"local off", "local on", "remote off", "remote on",
				"ch run", "ch pause", "fault off", "oil fault off"},
				Parameter.ParameterStorageClass.VOLATILE, "", Parameter.ParameterAccessLevel.PAR_READ_ONLY);
		compressorStateDig.setLogHeaderInfo(Cu5GuiGroupDefinitions.Compressor.COMPRESSOR_STATE_DIG);
		// The state and on-state parameters are marked NOT_LOGGED; the solenoid and alarm
		// parameters keep whatever log type they are created with.
		compressorStateDig.setLogType(Parameter.ParameterLogType.NOT_LOGGED);
		config.addParameter("COMPRESSOR_STATE_DIG", compressorStateDig, "Compr. state", "");
		
		
		
		compressorOnStateDig =  new SimpleBooleanParameter(
				false, "on", "off",Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_READ_ONLY);
		compressorOnStateDig.setLogHeaderInfo(Cu5GuiGroupDefinitions.Compressor.COMPRESSOR_ON_STATE_DIG);
		compressorOnStateDig.setLogType(Parameter.ParameterLogType.NOT_LOGGED);
		config.addParameter("COMPRESSOR_ON_STATE_DIG", compressorOnStateDig, "Compr. on state", "");
		
		compressorSolenoidOnDig =  new SimpleBooleanParameter(
				false, "on", "off",Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_READ_ONLY);
		compressorSolenoidOnDig.setLogHeaderInfo(Cu5GuiGroupDefinitions.Compressor.COMPRESSOR_SOLENOID_ON_STATE_DIG);
		config.addParameter("COMPRESSOR_SOLENOID_ON_STATE_DIG", compressorSolenoidOnDig, "Compr. solenoid on state", "");
		
		// (1 << 8) - 1 = 255, so the alarm value is limited to 0..255, the values of one byte.
		compressorAlarmDig = new SimpleInt32Parameter(0, 0, (1<<8)-1, 1, Parameter.ParameterStorageClass.VOLATILE,"6", Parameter.ParameterAccessLevel.PAR_READ_ONLY);
		compressorAlarmDig.setLogHeaderInfo(Cu5GuiGroupDefinitions.Compressor.COMPRESSOR_ALARM_DIG);
		config.addParameter("COMPRESSOR_ALARM_DIG", compressorAlarmDig, "Compr. alarm.", "");
	}
		
	@Override
	public void resetParametersToDefault() {
		tempDischarge.setValue(tempDischarge.getDefaultValue());
		tempOil.setValue(tempOil.getDefaultValue());
		tempOutUnit.setValue(tempOutUnit.getDefaultValue());
		pressRet.setValue(pressRet.getDefaultValue());
		// The firmware version is reset by writing the same literal it was created with, instead
		// of going through getDefaultValue like the other parameters.
		fwVersion.setValue("");  
		opHoursCompressor.setValue(opHoursCompressor.getDefaultValue());
		compressorStateDig.setValue(compressorStateDig.getDefaultValue());
		compressorOnStateDig.setValue(compressorOnStateDig.getDefaultValue());
		compressorSolenoidOnDig.setValue(compressorSolenoidOnDig.getDefaultValue());
		compressorAlarmDig.setValue(compressorAlarmDig.getDefaultValue());
	}
	
	@Override
	public FloatParameter getHeTemperatureParamerter() {
		return tempDischarge;
	}
	@Override
	public FloatParameter getOilTemperatureParamerter() {
		return tempOil;
	}
	@Override
	public FloatParameter getOutdoorUnitTemperatureParamerter() {
		return tempOutUnit;
	}

	/**
	 * No water input temperature parameter is created, so this returns null.
	 */
	@Override
	public FloatParameter getWaterInputTemperatureParamerter() {
		return null;
	}
	@Override
	public FloatParameter getWaterOutputTemperatureParamerter() {
		return null;
	}
	@Override
	public FloatParameter getReserveTemperatureParamerter() {
		return null;
	}
	@Override
	public FloatParameter getSupplyHighPressureParamerter() {
		return null;
	}
	/**
	 * The return pressure is exposed as the low-pressure reading; no supply high-pressure
	 * parameter is created.
	 */
	@Override
	public FloatParameter getReturnLowPressureParamerter() {
		return pressRet;
	}
	@Override
	public FloatParameter getReservePressureParamerter() {
		return null;
	}

	@Override
	public BooleanParameter getCompressorOnStateDigParamerter() {
		return compressorOnStateDig;
	}

	@Override
	public StringParameter getCompressorFwVersionParamerter() {
		return fwVersion;
	}

	@Override
	public FloatParameter getCompressorOpHoursParamerter() {
		return opHoursCompressor;
	}

	@Override
	public Int32Parameter getCompressorAlarmParamerter() {
		return compressorAlarmDig;
	}

	@Override
	public BooleanParameter getCompressorSolenoidOnParamerter() {
		return compressorSolenoidOnDig;
	}
	
	/**
	 * compressorStateDig is declared as EnumParameter but returned as Int32Parameter, so the
	 * getter hands back the same object through its integer type.
	 */
	@Override
	public Int32Parameter getCompressorStateDigParamerter() {
		return compressorStateDig;
	}
	@Override
	public void logParameters(boolean logParameters) {
		
	}
	
}
