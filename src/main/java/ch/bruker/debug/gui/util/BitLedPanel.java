/*
 * Shows a named row with one LED that starts grey. update turns the LED green for true or red for
 * false; nothing here returns it to grey.
 */
package ch.bruker.debug.gui.util;

import ch.bruker.util.swing.BLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class BitLedPanel extends JPanel {

    private static final long serialVersionUID = 5613625652551578396L;

    private final BLabel led = new BLabel("", DebugGuiUtil.ledWidth);

    public BitLedPanel(String name) {
	setLayout(new GridBagLayout());
	GridBagConstraints constraints = new GridBagConstraints();
	constraints.fill = GridBagConstraints.HORIZONTAL;
	constraints.insets = new Insets(0, 0, 0, 0);
	constraints.anchor = GridBagConstraints.WEST;

	constraints.gridx = 0;
	constraints.gridy = 0;
	add(new BLabel(name, DebugGuiUtil.sensorTextWidth), constraints);

	constraints.gridx = 1;
	add(led, constraints);
	led.setIcon(Led.greyLed);

	// just empty component below to keep alignment
	constraints.gridx = 2;
	// These two blank cells give the row the same trailing widths as rows that have value, unit
	// and LED columns.
	add(new BLabel("", DebugGuiUtil.ledWidth), constraints);
	
	constraints.gridx = 3;
	add(new BLabel("", DebugGuiUtil.ledWidth), constraints);
    }

    public void update(boolean greenLed) {
	if (greenLed) {
	    led.setIcon(Led.greenLed);
	} else {
	    led.setIcon(Led.redLed);
	}
    }

}
