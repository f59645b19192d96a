/*
 * Shows one sensor row with a name, a value, a unit and, optionally, open and short LEDs. The row
 * works in one of two modes. A panel built from a property reads its value from an input state in
 * update and colours both LEDs from it. A panel built from a name and unit has no property, so
 * update does nothing and the caller sets the value with setValue.
 */
package ch.bruker.debug.gui.util;

import ch.bruker.bfb.nodetree.node.cmuio.InputStateIfc;
import ch.bruker.bfb.nodetree.node.io.AbstractSensorValue;
import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;
import ch.bruker.util.swing.BLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class SensorValuePanel extends JPanel {

    private static final long serialVersionUID = -2367664271507377007L;

    private final PropertyIdIfc prop;
    /**
     * Shows "-1.0" until the first update or setValue.
     */
    private final BLabel value = new BLabel("-1.0", DebugGuiUtil.sensorValueWidth);
    private final BLabel ledOpen = new BLabel("", DebugGuiUtil.ledWidth);
    private final BLabel ledShort = new BLabel("", DebugGuiUtil.ledWidth);
    private final BLabel name = new BLabel("", DebugGuiUtil.sensorTextWidth);

    public SensorValuePanel(PropertyIdIfc prop) {
	this.prop = prop;
	setLayout(new GridBagLayout());
	GridBagConstraints constraints = new GridBagConstraints();
	constraints.fill = GridBagConstraints.HORIZONTAL;
	constraints.insets = new Insets(0, 0, 0, 0);
	constraints.anchor = GridBagConstraints.WEST;

	constraints.gridx = 0;
	constraints.gridy = 0;
	name.setText(prop.getName());
	add(name, constraints);

	constraints.gridx = 1;
	add(value, constraints);

	constraints.gridx = 2;
	add(new BLabel(prop.getUnit(), DebugGuiUtil.sensorUnitWidth), constraints);

	constraints.gridx = 3;
	add(ledOpen, constraints);
	ledOpen.setToolTipText("open");

	constraints.gridx = 4;
	add(ledShort, constraints);
	ledShort.setToolTipText("short");

	ledOpen.setIcon(Led.greyLed);
	ledShort.setIcon(Led.greyLed);
    }

    /**
     * Delegates with showLeds false, so this row has no LED columns.
     */
    public SensorValuePanel(String aName, String aUnit) {
	this(aName, aUnit, false);
    }

    /**
     * Without LEDs only three columns are added; the LED labels still exist and setValue still
     * sets their icons, but they are never displayed.
     */
    public SensorValuePanel(String aName, String aUnit, boolean showLeds) {
	this.prop = null;
	setLayout(new GridBagLayout());
	GridBagConstraints constraints = new GridBagConstraints();
	constraints.fill = GridBagConstraints.HORIZONTAL;
	constraints.insets = new Insets(0, 0, 0, 0);
	constraints.anchor = GridBagConstraints.WEST;

	constraints.gridx = 0;
	constraints.gridy = 0;
	add(name, constraints);
	// The setName declared below overrides Component.setName, so this call sets the label text,
	// not the component's name property.
	setName(aName);

	constraints.gridx = 1;
	add(value, constraints);

	constraints.gridx = 2;
	add(new BLabel(aUnit, DebugGuiUtil.sensorUnitWidth), constraints);

	constraints.gridx = 3;
	if (showLeds) {
	    add(ledOpen, constraints);
	    ledOpen.setToolTipText("open");

	    constraints.gridx = 4;
	    add(ledShort, constraints);
	    ledShort.setToolTipText("short");

	    ledOpen.setIcon(Led.greyLed);
	    ledShort.setIcon(Led.greyLed);
	}
    }

    public void update(InputStateIfc state) {
	if (prop != null) {
	    // The state entry for this property is cast to AbstractSensorValue, so the state must hold
	    // that type for the property.
	    AbstractSensorValue val = (AbstractSensorValue) state.get(prop);
	    if (val != null) {
		value.setText(val.toString());
		// Both LEDs are set green first and then turned red on their own flag; for example, open
		// true and shorted false gives a red open LED and a green short LED.
		ledOpen.setIcon(Led.greenLed);
		ledShort.setIcon(Led.greenLed);
		if (val.isOpen()) {
		    ledOpen.setIcon(Led.redLed);
		}
		if (val.isShorted()) {
		    ledShort.setIcon(Led.redLed);
		}

	    } else {
		// A missing reading shows "NaN" and greys both LEDs, so it is not mistaken for a healthy
		// value.
		value.setText(Float.toString(Float.NaN));
		ledOpen.setIcon(Led.greyLed);
		ledShort.setIcon(Led.greyLed);
	    }
	}
    }

    /**
     * Uses toString on the argument, so o must not be null; the LEDs go grey because a plain value
     * carries no open or short state.
     */
    public void setValue(Object o) {
	value.setText(o.toString());
	ledOpen.setIcon(Led.greyLed);
	ledShort.setIcon(Led.greyLed);
    }

    /**
     * Changes only the visible name label, including for panels built from a property.
     */
    public void setName(String name) {
	this.name.setText(name);
    }

}
