/*
 * Registers configuration parameters for seven heaters: preamp, insert, BSNL, bottom, HQ, stage 1
 * and Hx. On each loop call it turns controller results into heater drive values. For the preamp,
 * insert, BSNL and bottom heaters, a power value is converted to a PWM setting in Cu5Io using the
 * heater resistance. For the HQ, stage 1 and Hx heaters the direction is reversed, and power is
 * computed from the PWM value read from Cu5Io. The constructor must build every field before loop
 * runs, initialize hands the configuration to ActControllerParameters, and the externally set
 * j1Or2NotConnected flag forces three of the heater powers to zero.
 */
package ch.bruker.cu5.logic.feature;

import ch.bruker.cu5.config.Cu5Definitions.ControllerProcess;
import ch.bruker.cu5.config.Cu5GuiGroupDefinitions.CoBsnl;
import ch.bruker.cu5.config.Cu5GuiGroupDefinitions.Heaters;
import ch.bruker.cu5.config.Cu5GuiGroupDefinitions.TeCoBottom;
import ch.bruker.cu5.config.Cu5GuiGroupDefinitions.TeCoInsert;
import ch.bruker.cu5.config.Cu5GuiGroupDefinitions.TeCoPreamp;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.FloatHistoryStringParameter;
import ch.bruker.jac.config.FloatParameter.FloatParameterRange;
import ch.bruker.jac.config.FloatParameter.FloatParameterResolution;
import ch.bruker.jac.config.Parameter.IsDefaultSelected;
import ch.bruker.jac.config.Parameter.ParameterAccessLevel;
import ch.bruker.jac.config.Parameter.ParameterLogType;
import ch.bruker.jac.config.Parameter.ParameterStorageClass;
import ch.bruker.jac.config.SensorValueFloatParameter;
import ch.bruker.jac.config.SimpleFloatParameter;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;
import ch.bruker.util.BUtil;

import java.awt.Color;
import java.util.TreeMap;

/**
 * Holds one FloatHistory per heater quantity. The *Hist string parameters are private and exist
 * only to be registered in the configuration next to the value they wrap.
 */
public class Cu5Controllers {
	private Cu5Io cu5Io;
	private Cu5Modules cu5Modules;
	
	private ActControllerParameters actControllerParameters;
	
	public Cu5CoProcessParameter preampTeCoProcess;
	public FloatHistory preampHeaterResistance;
	public FloatHistory preampHeaterWatt, preampHeaterWattFiltered;
	private FloatHistoryStringParameter preampHeaterWattHist;
	public FloatHistory preampTeCoMaxOutput;
	public FloatHistory preampDeviation;
	private FloatHistoryStringParameter preampDeviationHist;
	
	public Cu5CoProcessParameter insertTeCoProcess;
	public FloatHistory insertHeaterResistance;
	public FloatHistory insertHeaterWatt;
	private FloatHistoryStringParameter insertHeaterWattHist;
	public FloatHistory insertTeCoMaxOutput;
	public FloatHistory insertDeviation;
	private FloatHistoryStringParameter insertDeviationHist;

	public Cu5CoProcessParameter bsnlCoProcess;
	public FloatHistory bsnlHeaterResistance;
	public FloatHistory bsnlHeaterWatt;
	public FloatHistory bsnlCoMaxOutput;

	public FloatHistory bottomHeaterResistance;
	public FloatHistory bottomHeaterWatt;
	public FloatHistory bottomTeCoMaxOutput;

	public FloatHistory bsnlHQHeaterResistance;
	public FloatHistory bsnlHQHeaterWatt;
	
	public FloatHistory h1Stage1HeaterResistance;
	public FloatHistory h1Stage1HeaterWatt;

	public FloatHistory hxHeaterResistance;
	public FloatHistory hxHeaterWatt;
	
	/**
	 * Starts true, so until setJ1Or2NotConnected(false) is called, loop writes zero to the preamp,
	 * insert and BSNL heater powers on every pass. The bottom, HQ, stage 1 and Hx heaters never
	 * check this flag.
	 */
	boolean j1Or2NotConnected = true;

	public Cu5Controllers(Configuration config, Cu5Io cu5Io, Cu5Modules cu5Modules) {
		this.cu5Io = cu5Io;
		this.cu5Modules = cu5Modules;
		
		// Created first and given this while every heater field below is still null; its
		// initialize and loop methods are reached later through this class.
		actControllerParameters = new ActControllerParameters(config, cu5Modules, this);
		
		// Maps the ControllerProcess codes to the labels cool and warm. The same map backs the
		// preamp, insert and BSNL process parameters, each defaulting to COOL.
		TreeMap<Integer,String> tecoProcessTm = new TreeMap<>();
		tecoProcessTm.put(ControllerProcess.COOL.value,	"cool");
		tecoProcessTm.put(ControllerProcess.WARM.value,	"warm");
	
		/* PREAMP */
		preampTeCoProcess = (Cu5CoProcessParameter)new Cu5CoProcessParameter(
				"CU5_PREAMP_TECO_PROCESS", TeCoPreamp.CU5_PREAMP_TECO_PROCESS, IsDefaultSelected.NO,
				"H6 Preamp controller process",
				new EnumParameter.EnumParameterRange(ControllerProcess.COOL.value, tecoProcessTm),
				ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PROTECTED, 
				ParameterLogType.NOT_LOGGED).addto(config);
		
		// Must exist before the resistance parameter below, which receives this parameter as an
		// argument. At the default 11 Ohm, 52.4 W maps to 52.4 * 11 * 100 / 576 ≈ 100.07 in the
		// PWM formula of loop.
		preampTeCoMaxOutput = new FloatHistory(new SimpleFloatParameter (
				"CU5_PREAMP_HEATER_MAX_POWER", TeCoPreamp.CU5_PREAMP_HEATER_MAX_POWER, IsDefaultSelected.NO,
				"H6 Preamp heater max. power",
				new FloatParameterRange(52.4f, 0f, 52.4f, 0f, 60f),
				new FloatParameterResolution(0.1f, "5.1", "W"),
				ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY, ParameterLogType.NOT_LOGGED).addto(config));
		
		// Linked to the preamp max-power parameter. Among the resistances here, only this one is
		// EVENT_LOGGED; the others are NOT_LOGGED.
		preampHeaterResistance = new FloatHistory (new HeaterResistanceParameter (
				"CU5_PREAMP_HEATER_RESISTANCE", TeCoPreamp.CU5_PREAMP_HEATER_RESISTANCE, IsDefaultSelected.NO,
				"H6 Preamp heater resistance",
				new FloatParameterRange(11f, 0f, 1000f, 0f, 1000f),
				new FloatParameterResolution(0.1f, "5.1", "Ohm"),	
				ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PROTECTED, ParameterLogType.EVENT_LOGGED,
				preampTeCoMaxOutput.getParameter()).addto(config));
		
		// Also passed 301, like the filtered power and the BSNL power. loop reads 60 entries of
		// this history to build the filtered value.
		preampHeaterWatt = new FloatHistory(new SimpleFloatParameter(
				"CU5_PREAMP_HEATER_POWER", TeCoPreamp.CU5_PREAMP_HEATER_POWER, IsDefaultSelected.NO,
				"H6 Preamp Heater",
				new FloatParameterRange(0f, 0f, 52.4f, 0f, 50f),
				new FloatParameterResolution(0.01f, "5.2", "W"),
				ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PROTECTED, 
				ParameterLogType.PERIODICALLY_LOGGED).addto(config), 301);
		preampHeaterWatt.getParameter().setGuiColor(new Color(180,0,80));
		preampHeaterWatt.getParameter().setDefaultSelectedOnGui(true);
		// Wraps the power parameter in a string parameter registered under its own _HIST name; the
		// wrapped parameter itself was already added by addto.
		preampHeaterWattHist = new FloatHistoryStringParameter(preampHeaterWatt.getParameter());
		config.addParameter("CU5_PREAMP_HEATER_POWER_HIST", preampHeaterWattHist);
		
		// loop writes this as the mean of the latest 60 entries of preampHeaterWatt; it is not
		// logged.
		preampHeaterWattFiltered = new FloatHistory(new SimpleFloatParameter(
				"CU5_PREAMP_HEATER_POWER_FILTERED", TeCoPreamp.CU5_PREAMP_HEATER_POWER_FILTERED, IsDefaultSelected.NO,
				"H6 Preamp Heater (filtered)",
				new FloatParameterRange(0f, 0f, 52.4f, 0f, 20f),
				new FloatParameterResolution(0.01f, "5.2", "W"),
				ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PROTECTED, 
				ParameterLogType.NOT_LOGGED).addto(config), 301);
		
		
		// Not added with addto, so it is registered by hand below under an explicit name. It
		// starts as NaN, and loop keeps it NaN while the preamp process is not COOL.
		preampDeviation = new FloatHistory(new SensorValueFloatParameter(Float.NaN,
				-400, 400, 0.1f,
				ParameterStorageClass.VOLATILE, "5.1",				
				ParameterAccessLevel.PAR_READ_ONLY));
		preampDeviation.getParameter().setDisplayedNameAndUnit("Preamp Dev", "K");
		preampDeviation.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
		config.addParameter("CU5_PREAMP_TEMPERATURE_DEV", preampDeviation.getParameter());
		preampDeviationHist = new FloatHistoryStringParameter(preampDeviation.getParameter());
		config.addParameter("CU5_PREAMP_TEMPERATURE_DEV_HIST", preampDeviationHist);
		
		/* INSERT */
		insertTeCoProcess = (Cu5CoProcessParameter)new Cu5CoProcessParameter(
				"CU5_INSERT_TECO_PROCESS", TeCoInsert.CU5_INSERT_TECO_PROCESS, IsDefaultSelected.NO,
				"H5 (H2) NMR Coil controller process",
				new EnumParameter.EnumParameterRange(ControllerProcess.COOL.value, tecoProcessTm),
				ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PROTECTED, 
				ParameterLogType.NOT_LOGGED).addto(config);
		
		// At the default 12.5 Ohm, 46.1 W gives 46.1 * 12.5 * 100 / 576 ≈ 100.04 in the PWM
		// formula of loop.
		insertTeCoMaxOutput = new FloatHistory(new SimpleFloatParameter (
				"CU5_INSERT_HEATER_MAX_POWER", TeCoInsert.CU5_INSERT_HEATER_MAX_POWER, IsDefaultSelected.NO,
				"H5 (H2) NMR Coil heater max. power",
				new FloatParameterRange(46.1f, 0f, 46.1f, 0f, 60f),
				new FloatParameterResolution(0.1f, "5.1", "W"),
				ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY, ParameterLogType.NOT_LOGGED).addto(config));
		
		// Built after insertTeCoMaxOutput, whose parameter it receives.
		insertHeaterResistance = new FloatHistory (new HeaterResistanceParameter (
				"CU5_INSERT_HEATER_RESISTANCE", TeCoInsert.CU5_INSERT_HEATER_RESISTANCE, IsDefaultSelected.NO,
				"H5 (H2) NMR Coil heater resistance",
				new FloatParameterRange(12.5f, 0f, 1000f, 0f, 1000f),
				new FloatParameterResolution(0.1f, "5.1", "Ohm"),
				ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PROTECTED, ParameterLogType.NOT_LOGGED,
				insertTeCoMaxOutput.getParameter()).addto(config));
		
		insertHeaterWatt = new FloatHistory(new SimpleFloatParameter(
				"CU5_INSERT_HEATER_POWER", TeCoInsert.CU5_INSERT_HEATER_POWER, IsDefaultSelected.NO ,
				"H5 (H2) NMR Coil Heater",
				new FloatParameterRange(0f, 0f, 46.1f, 0f, 50f),
				new FloatParameterResolution(0.01f, "5.2", "W"),
				ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PROTECTED, 
				ParameterLogType.PERIODICALLY_LOGGED).addto(config));
		insertHeaterWatt.getParameter().setGuiColor(new Color(0,180,180));
		insertHeaterWatt.getParameter().setDefaultSelectedOnGui(true);
		insertHeaterWattHist = new FloatHistoryStringParameter(insertHeaterWatt.getParameter());
		config.addParameter("CU5_INSERT_HEATER_POWER_HIST", insertHeaterWattHist);
		
		// Same construction as the preamp deviation: NaN start, range -400 to 400 K, manual
		// registration under an explicit name, plus a _HIST wrapper.
		insertDeviation = new FloatHistory(new SensorValueFloatParameter(Float.NaN,
				-400, 400, 0.1f,
				ParameterStorageClass.VOLATILE, "5.1", 
				ParameterAccessLevel.PAR_READ_ONLY));
		insertDeviation.getParameter().setDisplayedNameAndUnit("Insert Dev", "K");
		insertDeviation.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
		config.addParameter("CU5_INSERT_TEMPERATURE_DEV", insertDeviation.getParameter());
		insertDeviationHist = new FloatHistoryStringParameter(insertDeviation.getParameter());
		config.addParameter("CU5_INSERT_TEMPERATURE_DEV_HIST", insertDeviationHist);

		/* BSNL CO */
		bsnlCoProcess = (Cu5CoProcessParameter)new Cu5CoProcessParameter(
				"CU5_BSNL_CO_PROCESS", CoBsnl.CU5_BSNL_CO_PROCESS, IsDefaultSelected.NO,
				"H9 BSNL controller process",
				new EnumParameter.EnumParameterRange(ControllerProcess.COOL.value, tecoProcessTm),
				ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PROTECTED, 
				ParameterLogType.NOT_LOGGED).addto(config);
		
		bsnlCoMaxOutput = new FloatHistory(new SimpleFloatParameter (
				"CU5_BSNL_HEATER_MAX_POWER", CoBsnl.CU5_BSNL_HEATER_MAX_POWER, IsDefaultSelected.NO,
				"H9 BSNL heater max. power",
				new FloatParameterRange(52.4f, 0f, 52.4f, 0f, 60f),
				new FloatParameterResolution(0.1f, "5.1", "W"),
				ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY, ParameterLogType.NOT_LOGGED).addto(config));
		
		// Same defaults as the preamp pair: 52.4 W at 11 Ohm, which gives about 100.07 in loop.
		bsnlHeaterResistance = new FloatHistory(new HeaterResistanceParameter (
				"CU5_BSNL_HEATER_RESISTANCE", CoBsnl.CU5_BSNL_HEATER_RESISTANCE, IsDefaultSelected.NO,
				"H9 BSNL heater resistance",
				new FloatParameterRange(11f, 0f, 1000f, 0f, 1000f),
				new FloatParameterResolution(0.1f, "5.1", "Ohm"),
				ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PROTECTED, ParameterLogType.NOT_LOGGED,
				bsnlCoMaxOutput.getParameter()).addto(config));
		
		// Unlike the preamp and insert powers, this one has 0.1 W resolution and no history string
		// parameter.
		bsnlHeaterWatt = new FloatHistory(new SimpleFloatParameter(
		"CU5_BSNL_HEATER_POWER", CoBsnl.CU5_BSNL_HEATER_POWER, IsDefaultSelected.NO,
				"H9 BSNL Heater",
				new FloatParameterRange(0f, 0f, 52.4f, 0f, 50f),
				new FloatParameterResolution(0.1f, "5.1", "W"),
				ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PROTECTED, 
				ParameterLogType.PERIODICALLY_LOGGED).addto(config), 301);
		bsnlHeaterWatt.getParameter().setGuiColor(new Color(0,0,0));
		
		/* BOTTOM */
		bottomTeCoMaxOutput = new FloatHistory(new SimpleFloatParameter (
				"CU5_BOTTOM_TECO_MAX_POWER", TeCoBottom.CU5_BOTTOM_TECO_MAX_POWER, IsDefaultSelected.NO,
				"Max. power",
				new FloatParameterRange(8f, 0f, 26.2f, 0f, 30f),
				new FloatParameterResolution(0.1f, "5.1", "W"),
				ParameterStorageClass.NON_VOLATILE, ParameterAccessLevel.PAR_PROTECTED, 
				ParameterLogType.EVENT_LOGGED).addto(config));
		
		// The bottom max power built just above is the only max-power parameter that is
		// NON_VOLATILE and PAR_PROTECTED rather than volatile and read-only, with a default of 8
		// W. A bottom power of 8 W at the default 22 Ohm gives 8 * 22 * 100 / 576 ≈ 30.6 in loop.
		bottomHeaterResistance = new FloatHistory (new HeaterResistanceParameter (
				"CU5_BOTTOM_HEATER_RESISTANCE", TeCoBottom.CU5_BOTTOM_HEATER_RESISTANCE, IsDefaultSelected.NO,
				"Bottom heater resistance",
				new FloatParameterRange(22f, 0f, 1000f, 0f, 1000f),
				new FloatParameterResolution(0.1f, "5.1", "Ohm"),
				ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PROTECTED, ParameterLogType.NOT_LOGGED,
				bottomTeCoMaxOutput.getParameter()).addto(config));
				
		// Read-only, and loop never zeroes it through j1Or2NotConnected.
		bottomHeaterWatt = new FloatHistory(
				new SimpleFloatParameter (
				"CU5_BOTTOM_HEATER_POWER", TeCoBottom.CU5_BOTTOM_HEATER_POWER, IsDefaultSelected.NO,
				"H7 Bottom Heater", 
				new FloatParameterRange(0f, 0f, 26.2f, 0f, 10f), 
				new FloatParameterResolution(0.1f, "5.1", "W"), 
				ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY, ParameterLogType.PERIODICALLY_LOGGED)
				.addto(config));
		bottomHeaterWatt.getParameter().setGuiColor(new Color(192,192,0));
		
		
		/* BSNL HQ */
		bsnlHQHeaterResistance = new FloatHistory(new SimpleFloatParameter(
				"CU5_HQ_HEATER_RESISTANCE", Heaters.CU5_HQ_HEATER_RESISTANCE, IsDefaultSelected.NO,
				"HQ heater resistance",
				new FloatParameterRange(100f, 0f, 1000f, 0f, 1000f),
				new FloatParameterResolution(0.1f, "5.1", "Ohm"),
				ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PROTECTED, ParameterLogType.NOT_LOGGED).addto(config));

		// The HQ resistance above is a plain SimpleFloatParameter with no max-power link. HQ power
		// is read-only because loop computes it from the PWM value in Cu5Io.
		bsnlHQHeaterWatt = new FloatHistory(new SimpleFloatParameter(
				"CU5_HQ_HEATER_POWER_W",	Heaters.CU5_HQ_HEATER_POWER_W, IsDefaultSelected.NO,
				"HQ Heater",
				new FloatParameterRange(0f, 0f, 6f, 0f, 10f),
				new FloatParameterResolution(0.1f, "5.1", "W"),
				ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY, ParameterLogType.PERIODICALLY_LOGGED).addto(config));

		
		/* 	H1 Stage1	*/
		h1Stage1HeaterResistance = new FloatHistory(new SimpleFloatParameter(
				"CU5_STAGE1_HEATER_RESISTANCE", Heaters.CU5_STAGE1_HEATER_RESISTANCE, IsDefaultSelected.NO,
				"H1 Stage1 heater resistance",
				new FloatParameterRange(6.25f, 0f, 1000f, 0f, 1000f),
				new FloatParameterResolution(0.1f, "5.1", "Ohm"),
				ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PROTECTED, ParameterLogType.NOT_LOGGED).addto(config));

		// Stage 1 power is read-only and is computed in loop from pwmStage1Heater and the stage 1
		// resistance, which defaults to 6.25 Ohm.
		this.h1Stage1HeaterWatt = new FloatHistory(new SimpleFloatParameter(
				"CU5_STAGE1_HEATER_POWER_W",	Heaters.CU5_STAGE1_HEATER_POWER_W, IsDefaultSelected.NO,
				"H1 Stage1 Heater",
				new FloatParameterRange(0f, 0f, 100f, 0f, 100f),
				new FloatParameterResolution(0.1f, "5.1", "W"),
				ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY, ParameterLogType.PERIODICALLY_LOGGED).addto(config));
		
		/*	Hx		*/
		this.hxHeaterResistance = new FloatHistory(new SimpleFloatParameter(
				"CU5_HX_HEATER_RESISTANCE", Heaters.CU5_HX_HEATER_RESISTANCE, IsDefaultSelected.NO,
				"Hx heater resistance",
				new FloatParameterRange(11f, 0f, 1000f, 0f, 1000f),
				new FloatParameterResolution(0.1f, "5.1", "Ohm"),
				ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PROTECTED, ParameterLogType.NOT_LOGGED).addto(config));

		// Computed in loop from pwmHxHeater and hxHeaterResistance, like the HQ and stage 1
		// powers.
		this.hxHeaterWatt = new FloatHistory(new SimpleFloatParameter(
				"CU5_HX_HEATER_POWER_W", Heaters.CU5_HX_HEATER_POWER_W, IsDefaultSelected.NO,
				"Hx Heater",
				new FloatParameterRange(0f, 0f, 60f, 0f, 50f),
				new FloatParameterResolution(0.1f, "5.1", "W"),
				ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY, ParameterLogType.PERIODICALLY_LOGGED).addto(config));
		
	}

	/**
	 * Delegates entirely to ActControllerParameters.initialize with the same configuration.
	 */
	public void initialize(Configuration config) {
		actControllerParameters.initialize(config);
	}

	/**
	 * One control cycle. The two deviation values come first. Then each heater runs in a fixed
	 * order: calculateOutput followed by the power/PWM conversion.
	 */
	public void loop() {
		/* protect converting this value to float */
		if (preampTeCoProcess.getValue() == ControllerProcess.COOL.value) {
			// Deviation is process value minus setpoint, for example 25.3 - 25.0 gives 0.3 K. The
			// difference goes through BUtil.infinityToNaN before it is stored.
			preampDeviation.setValue(BUtil.infinityToNaN(cu5Modules.preampTeCo.getProcessValue() - cu5Modules.preampTeCo.getSetpoint()));				
		} else {
			// For WARM, or any other process value, the deviation is set to NaN, so no deviation
			// from an earlier COOL cycle stays in place.
			preampDeviation.setValue(Float.NaN);				
		}
	
		if (insertTeCoProcess.getValue() == ControllerProcess.COOL.value) {
			insertDeviation.setValue(BUtil.infinityToNaN(cu5Modules.insertTeCo.getProcessValue() - cu5Modules.insertTeCo.getSetpoint()));
		} else {
			insertDeviation.setValue(Float.NaN);				
		}
		
		cu5Modules.preampTeCo.calculateOutput();
		// The zeroing comes after calculateOutput, so while the flag is set it overrides whatever
		// the preamp power holds. The PWM below then becomes 0 * resistance = 0.
		if(j1Or2NotConnected) {
			preampHeaterWatt.setValueBestEffort(0);
		}
		// percent is the sample count of the moving average. The loop reads indices 0, -1, ...,
		// -59 (60 entries) and the sum is divided by 60. A constant 10 W history gives 10 W
		// filtered, and after zeroing the filtered value decays over those 60 entries.
		float percent = 60;
		float sum=0;
		for(int i=0; i>-percent; i--) {
			sum += preampHeaterWatt.getValue(i);
		}
		preampHeaterWattFiltered.setValueBestEffort(sum/percent);
		// Power to PWM: P * R * 100 / 576. For example, 20 W into the default 11 Ohm gives 20 * 11
		// * 100 / 576 ≈ 38.2; zero power gives 0.
		cu5Io.pwmPreampHeater.setValueBestEffort(
				preampHeaterWatt.getValue() * preampHeaterResistance.getValue()
				* 100 / 576f);
		
		cu5Modules.insertTeCo.calculateOutput();
		if(j1Or2NotConnected) {
			insertHeaterWatt.setValueBestEffort(0);
		}
		// Same conversion with the insert resistance; 30 W at 12.5 Ohm gives 30 * 12.5 * 100 / 576
		// ≈ 65.1.
		cu5Io.pwmInsertHeater.setValueBestEffort(
				insertHeaterWatt.getValue() * insertHeaterResistance.getValue()
				* 100 / 576f);
		
		cu5Modules.bsnlCo.calculateOutput();
		if(j1Or2NotConnected) {
			bsnlHeaterWatt.setValueBestEffort(0);
		}
		// Same conversion as the preamp, with no filtered value for BSNL.
		cu5Io.pwmBsnlHeater.setValueBestEffort(
				bsnlHeaterWatt.getValue() * bsnlHeaterResistance.getValue()
				* 100 / 576f);
		
		// No j1Or2NotConnected check here, so the bottom PWM follows bottomHeaterWatt whatever the
		// flag holds.
		cu5Modules.bottomTeCo.calculateOutput();
		cu5Io.pwmBottomHeater.setValueBestEffort(
				bottomHeaterWatt.getValue() * bottomHeaterResistance.getValue()
				* 100 / 576f);
		
		
		cu5Modules.bsnlHQTeCo.calculateOutput();
		// Reverse direction: power is PWM * 5.76 / R, the inverse of * 100 / 576 above. With the
		// default 100 Ohm, PWM 50 gives 50 * 5.76 / 100 = 2.88 W.
		bsnlHQHeaterWatt.setValueBestEffort(
				cu5Io.bsnlHQPwmHeater.getValue() * 5.76f / bsnlHQHeaterResistance.getValue());
		
		
		cu5Modules.stage1TeCo.calculateOutput();
		// With the default 6.25 Ohm, PWM 50 gives 50 * 5.76 / 6.25 = 46.08 W.
		h1Stage1HeaterWatt.setValueBestEffort(
				cu5Io.pwmStage1Heater.getValue() * 5.76f / h1Stage1HeaterResistance.getValue());

		
		cu5Modules.hxTeCo.calculateOutput();
		// With the default 11 Ohm, PWM 100 gives 576 / 11 ≈ 52.4 W, inside the 0 to 60 W range of
		// hxHeaterWatt.
		hxHeaterWatt.setValueBestEffort(
				cu5Io.pwmHxHeater.getValue() * 5.76f / hxHeaterResistance.getValue());
		
		// Runs last, after every heater value of this cycle has been written.
		actControllerParameters.loop();
	}

	/**
	 * true makes every later loop zero the preamp, insert and BSNL powers and so their PWM values;
	 * false leaves the values standing.
	 */
	public void setJ1Or2NotConnected(boolean state) {
		j1Or2NotConnected = state;
		
	}
	
}
