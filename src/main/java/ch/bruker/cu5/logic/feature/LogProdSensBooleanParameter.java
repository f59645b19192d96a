/*
 * A volatile yes/no switch that, once true, sets every parameter registered with it to periodic
 * logging and tells the configuration its parameter set changed. Registration and the update share
 * the object's lock, so they never run at the same time.
 */
package ch.bruker.cu5.logic.feature;

import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

import java.util.Vector;

public class LogProdSensBooleanParameter extends BooleanParameter {
	private static final long serialVersionUID = 3273742562131801392L;

	private Configuration config;	
	private Vector<Parameter> parameters;
	
	public LogProdSensBooleanParameter(Configuration config) {
		super(false, "yes","no", ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PUBLIC);

		this.config = config;
		this.parameters = new Vector<Parameter>();
	}
	
	public synchronized void registerParam(Parameter p) {
		this.parameters.add(p);
	}
	
	/***
	 * Make all the registered parameters logged.
	 */
    @Override
	public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
        // Only a true value acts; false returns OK and leaves each registered parameter's log type
        // as it is.
        if (this.getValue()) {
            for (Parameter p : parameters ) {
            	p.setLogType(ParameterLogType.PERIODICALLY_LOGGED);
	        }
            config.parameterSetChanged();
        }
        return JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
	}
}
