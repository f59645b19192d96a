/*
 * Lists the four heater PWM values that serve as map keys in CmuIoPwmCommand; each carries a
 * display name and the unit "%", exposed through PropertyIdIfc by getName and getUnit. Slot
 * positions in the PWM message are fixed in CmuIoPwmCommand, not by the order here.
 */
package ch.bruker.bfb.nodetree.node.cmuio;

import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

import java.io.Serializable;

public enum CmuIoPwmPropertyId implements Serializable, PropertyIdIfc {

	CMU_PWM_HEATER0_1 ("Heater 0 Regulation 1", "%"),
	CMU_PWM_HEATER0_0 ("Heater 0 Regulation 0", "%"),
	CMU_PWM_HEATER1_1 ("Heater 1 Regulation 1", "%"),
	CMU_PWM_HEATER1_0 ("Heater 1 Regulation 0", "%"),
	;

    private String defaultName;
    private String unit;


    CmuIoPwmPropertyId(String defaultName, String unit) {
        this.defaultName = defaultName;
        this.unit = unit;
    }

    
    CmuIoPwmPropertyId(String defaultName) {
        this.defaultName = defaultName;
        this.unit = "";
    }

    
    public String getName() {
        return defaultName;
    }


    public String getUnit() {
        return unit;
    }

}
