/*
 * Counts switching cycles of a digital input into a persistent integer parameter that the
 * constructor registers with the configuration. initialize supplies the switch history, and loop,
 * called repeatedly, adds one for each false-to-true transition it sees; with no switch it adds
 * one on its first call only.
 */
package ch.bruker.cu5.logic.feature.dutyconter;

import ch.bruker.cu5.config.Cu5GuiGroupDefinitions;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleInt32Parameter;
import ch.bruker.jac.logic.parameterHistory.BooleanHistory;

public class DutyCycleCounter {
    BooleanHistory digitalSwitch;
    public Int32Parameter dutyCycles;
    String name;
    String displayName;
    boolean lastValue;
    /**
     * Null marker: passing it to initialize, or never calling initialize, makes loop count a
     * single cycle on its first call and never again.
     */
    final public static BooleanHistory COUNT_ONCE = null;

    public DutyCycleCounter(String name, String displayName,
            Configuration config) {
        this.name = name;
        this.displayName = displayName;
        dutyCycles = new SimpleInt32Parameter(0, 0, 48000000, 1,
                Parameter.ParameterStorageClass.SAVE_PERIODICALLY, "",
                Parameter.ParameterAccessLevel.PAR_PRIVATE);
        // The name must be accepted by DutyCounters.valueOf; the same name is also the
        // configuration key.
        Cu5GuiGroupDefinitions.DutyCounters cu5GuiGroupDefinition = Cu5GuiGroupDefinitions.DutyCounters
                .valueOf(name);
        dutyCycles.setLogHeaderInfo(cu5GuiGroupDefinition);
        dutyCycles.setDisplayedRange(0, 5000);
        config.addParameter(name, dutyCycles, displayName, "#");
        lastValue = false;
    }

    public void initialize(BooleanHistory digitalSwitch) {
        this.digitalSwitch = digitalSwitch;
    }
    
    public void loop(){
        if (digitalSwitch == COUNT_ONCE) {
            if (!lastValue) {
                dutyCycles.setValue(dutyCycles.getValue() + 1);
                lastValue = true;
            }
        } else {
            // Rising edges only, because lastValue holds the previous sample. Example: the samples
            // false, true, true, false, true add 2.
            if (!lastValue && digitalSwitch.getValue()) {
                dutyCycles.setValue(dutyCycles.getValue() + 1);
            }
            lastValue = digitalSwitch.getValue();
        }
    }
}
