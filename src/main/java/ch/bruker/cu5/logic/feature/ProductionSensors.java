/*
 * Creates the production-test logging switch and four volatile float readings (leak rate, CRP
 * vacuum and two flows), adds each to the configuration and registers each with the switch.
 * Setting the switch true then puts all four under periodic logging. Each reading is built as
 * NOT_LOGGED, and this class has no other code that changes that.
 */
package ch.bruker.cu5.logic.feature;

import ch.bruker.cu5.config.Cu5GuiGroupDefinitions;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleFloatParameter;

/**
 * Production Test related parameters.
 *
 */
public class ProductionSensors {
	/**
	 * Kept so the constructor can register each reading with it; nothing else in this class reads
	 * it.
	 */
	private LogProdSensBooleanParameter logProductionParameters;

	public ProductionSensors(Configuration config){
		this.logProductionParameters = new LogProdSensBooleanParameter(config);		
		config.addParameter("CU5_LOG_PRODUCTION_PARAMETERS", this.logProductionParameters, "Log prod. values", "");

		// Leak rate
		Parameter g = new SimpleFloatParameter("CU5_PRODUCTION_LEAK_RATE", Cu5GuiGroupDefinitions.Production.CU5_PRODUCTION_LEAK_RATE, Parameter.IsDefaultSelected.NO, "Leak Detector", new FloatParameter.FloatParameterRange(Float.NaN, -13, 3, -10, 0), new FloatParameter.FloatParameterResolution(0.01f, "5.2", "mbar*l/s"), Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC, Parameter.ParameterLogType.NOT_LOGGED).addto(config);
		// Each reading is registered with the switch right after it is added to the configuration;
		// a reading not registered here would stay NOT_LOGGED when the switch is turned on.
		this.logProductionParameters.registerParam(g);
		
		// CRP Vacuum
		g = new SimpleFloatParameter("CU5_PRODUCTION_CRP_VACUUM", Cu5GuiGroupDefinitions.Production.CU5_PRODUCTION_CRP_VACUUM, Parameter.IsDefaultSelected.NO, "CRP Vacuum", new FloatParameter.FloatParameterRange(Float.NaN, -10, 3, -7, 3), new FloatParameter.FloatParameterResolution(0.01f,"5.2", "mbar"), Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC, Parameter.ParameterLogType.NOT_LOGGED).addto(config);
		this.logProductionParameters.registerParam(g);

		// A2 Flow
		g = new SimpleFloatParameter("CU5_PRODUCTION_A2_FLOW", Cu5GuiGroupDefinitions.Production.CU5_PRODUCTION_CRP_VACUUM, Parameter.IsDefaultSelected.NO, "Flow A2", new FloatParameter.FloatParameterRange(Float.NaN, 0, 240, 0, 200), new FloatParameter.FloatParameterResolution(0.1f,"5.1", "l/min"), Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC, Parameter.ParameterLogType.NOT_LOGGED).addto(config);
		// Both flow readings share one range and a 0.1 l/min resolution, coarser than the 0.01
		// used by the two pressure readings.
		this.logProductionParameters.registerParam(g);

		// A4 Flow
		g = new SimpleFloatParameter("CU5_PRODUCTION_A4_FLOW", Cu5GuiGroupDefinitions.Production.CU5_PRODUCTION_CRP_VACUUM, Parameter.IsDefaultSelected.NO, "Flow A4", new FloatParameter.FloatParameterRange(Float.NaN, 0, 240, 0, 200), new FloatParameter.FloatParameterResolution(0.1f,"5.1", "l/min"), Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC, Parameter.ParameterLogType.NOT_LOGGED).addto(config);
		this.logProductionParameters.registerParam(g);
	}
}
