package ch.bruker.cu5.hal;

import ch.bruker.cu5.hal.bsms.BsmsClient;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleFloatParameter;
import ch.bruker.util.BUtil;

/**
 * This parameter represents the heater safety temperature of the Cu5 heater.
 * The difference between the uncalibrated Cu5 temperature and a reference temperature is stored as
 * calibration difference.
 */
public class Cu5HeaterSafetyTempCalParameter extends FloatParameter {
	private static final long serialVersionUID = 1L;
	private final BooleanParameter cu5Available;
	private final FloatParameter cu5SampleTempUncal;
	private final FloatParameter heaterTempDiff;
	private BsmsClient bsmsClient = null;
	
	public Cu5HeaterSafetyTempCalParameter(FloatParameter cu5SampleTempUncal, BooleanParameter cu5Available, Configuration config) {
		super(Float.NaN,cu5SampleTempUncal.getMin(), cu5SampleTempUncal.getMax(), cu5SampleTempUncal.getStepSize(), 
									Parameter.ParameterStorageClass.VOLATILE, cu5SampleTempUncal.getFormat(), Parameter.ParameterAccessLevel.PAR_PUBLIC);
		
		this.cu5Available = cu5Available;
		this.cu5SampleTempUncal = cu5SampleTempUncal;
		heaterTempDiff = new SimpleFloatParameter(0f, -100, 100, 0.1f, Parameter.ParameterStorageClass.NON_VOLATILE, ".1", Parameter.ParameterAccessLevel.PAR_READ_ONLY);
		config.addParameter("CU5_HEATER_SAFETY_TEMP_CAL_DIFF", heaterTempDiff); 
		bsmsClient = new BsmsClient(config);
		
	}
	
	/**
	 * Updates the calibration difference from the uncalibrated Cu5 temperature and the reference value.
	 * @return the result of the calibration
	 */
	@Override
	public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects(){
		
		float val;
		float calValue;
		JacPublicDefinitions.ConfigurationError success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_CURRENTLY_NOT_WRITEABLE;
		if (cu5Available.getValue()) {
			// Cu5 available
			float valueUncal = cu5SampleTempUncal.getValue();
			BUtil.println("Safety T-Cal: value uncal: " + valueUncal); 
			if (BUtil.isReal(valueUncal)) {
				
				if (BUtil.isReal(getValue()) && getValue() > 1) {
					BUtil.println("Safety T-Cal: cal value: " + getValue()); 
					// take the set calibration temperature as reference
					val = valueUncal - getValue();
					if (Math.abs(val) < 100) {
						if (heaterTempDiff.setValue(val)) {
							success = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
						} else {
							success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_OUT_OF_STATIC_RANGE;
						}
					} else {
						success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_OUT_OF_DYNAMIC_RANGE;
					}
				} else {
					// take the BSMS value as reference
					calValue = bsmsClient.connectAndGetCrpSafetyParameterOnce();
					BUtil.println("Safety T-Cal: cal value: " + calValue); 
					if (setValue(calValue)) {
						if (BUtil.isReal(getValue()) && getValue() > 1) {
							val = valueUncal - getValue();
							if (Math.abs(val) < 100) {
								if (heaterTempDiff.setValue(val)) {
									success = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
								} else {
									success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_OUT_OF_STATIC_RANGE;
								}
							} else {
								success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_OUT_OF_DYNAMIC_RANGE;
							}
						} else {
							success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_OUT_OF_STATIC_RANGE;
						}
					} else {
						success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_OUT_OF_STATIC_RANGE;
					}
				}
			}
		}
		return(success);
	}

	/**
	 * 
	 * @return current temperature difference between cal value (reference sensor) and the Cu5 sensor
	 */
	protected float getHeaterTempDiff(){
		return(heaterTempDiff.getValue());
		
	}
	

}
