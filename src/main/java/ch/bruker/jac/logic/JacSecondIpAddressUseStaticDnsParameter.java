/*
 * Keeps the boolean setting that chooses whether the second interface uses static DNS servers
 * (false by default). When the value is applied, updateRelatedObjects clears both DNS address
 * parameters in the false case. It then sends the mode string to the system as the
 * ETH1_STATIC_USE_DNS command. setDependentParams supplies the two DNS parameters and must run
 * before a false value is applied.
 */
package ch.bruker.jac.logic;

import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.StringParameter;

public class JacSecondIpAddressUseStaticDnsParameter extends BooleanParameter {
    /**
     * ID for serialization
     */
    private static final long serialVersionUID = -1110786248397949926L;
    
    /**
     * Strings sent to the system command: the first for false, the second for true.
     */
    private static final String noStaticDns = "none";
    private static final String useStaticDns = "used";
    
    private StringParameter jacSecondIpAddressStaticDnsParameter;
    private StringParameter jacSecondIpAddressStaticAlternateDnsParameter;
    
    public JacSecondIpAddressUseStaticDnsParameter() {
        super(false, Parameter.ParameterStorageClass.NON_VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
    }
    
    @Override
    public JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
        JacPublicDefinitions.ConfigurationError error = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
        // Defaults to the used string and is replaced only when the value is false.
        String toWrite = useStaticDns;
        // Only the false case touches the dependent fields, so a true update works even if
        // setDependentParams was never called.
        if (!getValue()) {
            toWrite = noStaticDns;
            this.jacSecondIpAddressStaticDnsParameter.setValueAndUpdate("");
            this.jacSecondIpAddressStaticAlternateDnsParameter.setValueAndUpdate("");
        }
        // The result of the system command alone decides the returned error; clearing the fields
        // never changes it.
        if (!SystemCommand.setWithValue(SystemCommand.ApplicationCommand.ETH1_STATIC_USE_DNS, toWrite)) {
            error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;
        }
        return error;
    }
    
    /**
     * Stores the primary and alternate DNS parameters that a false value empties.
     */
    public void setDependentParams(StringParameter jacSecondIpAddressStaticDnsParameter,
            StringParameter jacSecondIpAddressStaticAlternateDnsParameter) {
        this.jacSecondIpAddressStaticDnsParameter = jacSecondIpAddressStaticDnsParameter;
        this.jacSecondIpAddressStaticAlternateDnsParameter = jacSecondIpAddressStaticAlternateDnsParameter;
    }
    
}
