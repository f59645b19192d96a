/*
 * Keeps the boolean setting that chooses whether the second network interface gets its address by
 * DHCP (true, the default) or from static values. When the value is applied, updateRelatedObjects
 * clears the linked static address, mask, gateway and static-DNS settings in DHCP mode. It then
 * sends the chosen mode to the system as the ETH1_STATIC_DHCP command. setDependentParams must
 * supply the linked parameters before a true value is applied.
 */
package ch.bruker.jac.logic;

import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.StringParameter;

public class JacSecondIpAddressUseDhcpParameter extends BooleanParameter {
    /**
     * Mode strings written to the system command, one for each value of the boolean.
     */
    private static final String dhcpAddress = "dhcp";
    private static final String staticAddress = "static";
    
    /**
     * ID for serialization
     */
    private static final long serialVersionUID = 1609120393436349304L;
    
    /**
     * These stay null until setDependentParams runs, and updateRelatedObjects uses them only when
     * the value is true.
     */
    private StringParameter jacSecondIpAddressStaticParameter;
    private StringParameter jacSecondIpAddressSubnetMaskStaticParameter;
    private StringParameter jacSecondIpAddressGatewayStaticParameter;
    private BooleanParameter jacSecondIpAddressUseStaticDnspParameter;
    
    public JacSecondIpAddressUseDhcpParameter() {
        super(true, Parameter.ParameterStorageClass.NON_VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
    }
    
    @Override
    public JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
        JacPublicDefinitions.ConfigurationError error = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
        // Starts as the DHCP string and switches to the static string only in the else branch.
        String toWrite = dhcpAddress;
        if (getValue()) {
            // Reset all dependent static address parameters to their default
            // value if set to dhcp
            this.jacSecondIpAddressStaticParameter.setValueAndUpdate("");
            this.jacSecondIpAddressSubnetMaskStaticParameter.setValueAndUpdate("");
            this.jacSecondIpAddressGatewayStaticParameter.setValueAndUpdate("");
            // The static-DNS flag is cleared along with the address fields, so DHCP mode leaves no
            // static configuration behind.
            this.jacSecondIpAddressUseStaticDnspParameter.setValueAndUpdate(false);
        } else {
            toWrite = staticAddress;
        }
        // A failed command returns the update error, but the dependent parameters cleared above
        // stay cleared.
        if (!SystemCommand.setWithValue(SystemCommand.ApplicationCommand.ETH1_STATIC_DHCP, toWrite)) {
            error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;
        }
        return error;
    }

    /**
     * Stores the four parameters that DHCP mode resets; call this once during setup, before any
     * update with a true value.
     */
    public void setDependentParams(StringParameter jacSecondIpAddressStaticParameter,
            StringParameter jacSecondIpAddressSubnetMaskStaticParameter,
            StringParameter jacSecondIpAddressGatewayStaticParameter,
            BooleanParameter jacSecondIpAddressUseStaticDnspParameter) {
        this.jacSecondIpAddressStaticParameter = jacSecondIpAddressStaticParameter;
        this.jacSecondIpAddressSubnetMaskStaticParameter = jacSecondIpAddressSubnetMaskStaticParameter;
        this.jacSecondIpAddressGatewayStaticParameter = jacSecondIpAddressGatewayStaticParameter;
        this.jacSecondIpAddressUseStaticDnspParameter = jacSecondIpAddressUseStaticDnspParameter;
    }
    
}
