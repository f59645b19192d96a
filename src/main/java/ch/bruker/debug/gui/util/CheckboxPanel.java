/*
 * Shows a named, read-only checkbox row. The box is disabled, so only update can change its state.
 * With the full layout, blank cells of value, unit and LED width put the box in column 4. The
 * small layout puts the box in column 1, followed by two LED-width blanks.
 */
package ch.bruker.debug.gui.util;

import ch.bruker.util.swing.BLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class CheckboxPanel extends JPanel {

    private static final long serialVersionUID = 1557855425049172635L;

    private final JCheckBox checkbox = new JCheckBox("", false);

    public CheckboxPanel(String name, boolean small) {
	// Disabling stops the user from toggling the box; setSelected in update still changes its
	// state.
	checkbox.setEnabled(false);
	setLayout(new GridBagLayout());
	GridBagConstraints constraints = new GridBagConstraints();
	constraints.fill = GridBagConstraints.HORIZONTAL;
	constraints.insets = new Insets(0, 0, 0, 0);
	constraints.anchor = GridBagConstraints.WEST;

	constraints.gridx = 0;
	constraints.gridy = 0;
	add(new BLabel(name, DebugGuiUtil.sensorTextWidth), constraints);

	// When small is false the row is padded the same way as a sensor row, so the checkbox lines up
	// under the short-circuit LED column.
	if (!small) {
	    // just empty component below to keep alignment
	    constraints.gridx = 1;
	    add(new BLabel("", DebugGuiUtil.sensorValueWidth), constraints);

	    // just empty component below to keep alignment
	    constraints.gridx = 2;
	    add(new BLabel("", DebugGuiUtil.sensorUnitWidth), constraints);

	    // just empty component below to keep alignment
	    constraints.gridx = 3;
	    add(new BLabel("", DebugGuiUtil.ledWidth), constraints);

	    constraints.gridx = 4;
	    add(checkbox, constraints);
	} else {

	    // The small layout follows the shape of an LED row, with the checkbox in the LED position.
	    constraints.gridx = 1;
	    add(checkbox, constraints);

	    constraints.gridx = 2;
	    add(new BLabel("", DebugGuiUtil.ledWidth), constraints);

	    constraints.gridx = 3;
	    add(new BLabel("", DebugGuiUtil.ledWidth), constraints);
	}
    }

    /**
     * Builds the same layout as the two-argument constructor with small set to false.
     */
    public CheckboxPanel(String name) {
	checkbox.setEnabled(false);
	setLayout(new GridBagLayout());
	GridBagConstraints constraints = new GridBagConstraints();
	constraints.fill = GridBagConstraints.HORIZONTAL;
	constraints.insets = new Insets(0, 0, 0, 0);
	constraints.anchor = GridBagConstraints.WEST;

	constraints.gridx = 0;
	constraints.gridy = 0;
	add(new BLabel(name, DebugGuiUtil.sensorTextWidth), constraints);

	// just empty component below to keep alignment
	constraints.gridx = 1;
	add(new BLabel("", DebugGuiUtil.sensorValueWidth), constraints);

	// just empty component below to keep alignment
	constraints.gridx = 2;
	add(new BLabel("", DebugGuiUtil.sensorUnitWidth), constraints);

	// just empty component below to keep alignment
	constraints.gridx = 3;
	add(new BLabel("", DebugGuiUtil.ledWidth), constraints);

	constraints.gridx = 4;
	add(checkbox, constraints);
    }

    /**
     * Shows the value without firing any user-driven behaviour, because the box is disabled.
     */
    public void update(boolean value) {
	checkbox.setSelected(value);
    }

}
