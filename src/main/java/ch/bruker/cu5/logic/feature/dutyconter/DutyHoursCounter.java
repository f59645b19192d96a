/*
 * Accumulates operating hours of a digital input, or of the whole runtime when no input is given,
 * into a persistent float parameter in hours. loop must be called repeatedly; each time at least
 * one minute of wall-clock time has passed since startTime, it adds 1/60 hour and restarts
 * startTime.
 */
package ch.bruker.cu5.logic.feature.dutyconter;

import ch.bruker.cu5.config.Cu5GuiGroupDefinitions;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleFloatParameter;
import ch.bruker.jac.logic.parameterHistory.BooleanHistory;

public class DutyHoursCounter {
    BooleanHistory digitalSwitch;
    public FloatParameter dutyHours;
    String name;
    String displayName;
    /**
     * Set when the object is created, so in the null-switch case time is counted from
     * construction.
     */
    long startTime = System.currentTimeMillis();
    long lastMinutes = 0;
    boolean lastValue;
    /**
     * Null marker: with it, or before initialize is called, the input is treated as permanently
     * on.
     */
    final public static BooleanHistory ALLWAYS_ON = null;

    public DutyHoursCounter(String name, String displayName,
            Configuration config) {
        this.name = name;
        this.displayName = displayName;
        dutyHours = new SimpleFloatParameter(0, 0, 800000f, 0.1f,
                Parameter.ParameterStorageClass.SAVE_PERIODICALLY, "5.0",
                Parameter.ParameterAccessLevel.PAR_PRIVATE);
        Cu5GuiGroupDefinitions.DutyCounters cu5GuiGroupDefinition = Cu5GuiGroupDefinitions.DutyCounters
                .valueOf(name);
        dutyHours.setLogHeaderInfo(cu5GuiGroupDefinition);
        dutyHours.setDisplayedRange(0, 80000f);
        config.addParameter(name, dutyHours, displayName, "h");
        lastValue = false;
    }

    public void initialize(BooleanHistory digitalSwitch) {
        this.digitalSwitch = digitalSwitch;
    }

    public void loop() {
        if (digitalSwitch == ALLWAYS_ON) {
            long minutes = (System.currentTimeMillis() - startTime) / 60000;
            // At most 1/60 h is added per call even if several minutes have elapsed. Restarting
            // startTime also discards the part of a minute past the last whole minute.
            if (minutes > 0) {
                dutyHours.setValue(dutyHours.getValue() + 1f / 60f);
                startTime = System.currentTimeMillis();
            }
        } else {
            if (digitalSwitch.getValue()) {
                // On a rising edge the clock restarts, so off-time is not counted. Example: on at
                // 0 s, a loop at 90 s adds 1/60 h and restarts; switching off at 100 s drops the
                // 10 s since then.
                if (!lastValue) {
                    lastValue = true;
                    startTime = System.currentTimeMillis();
                } else {
                    long minutes = (System.currentTimeMillis() - startTime) / 60000;
                    if (minutes > 0) {
                        dutyHours.setValue(dutyHours.getValue() + 1f / 60f);
                        startTime = System.currentTimeMillis();
                    }
                }
            }
            lastValue = digitalSwitch.getValue();
        }
    }
}
