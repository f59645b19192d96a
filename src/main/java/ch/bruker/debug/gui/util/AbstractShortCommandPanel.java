/*
 * Shows one editable row for a short command, laid out like the float version: a name, a 10-column
 * field, the unit and two blank LED-width cells. Pressing Enter sends the parsed short through
 * sendChange when hardwareAvailable is true. In every other case, including a parse failure or an
 * exception from sendChange, the field is set back to the command's current value string.
 */
package ch.bruker.debug.gui.util;

import ch.bruker.bfb.nodetree.node.io.ShortCommand;
import ch.bruker.util.swing.BLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class AbstractShortCommandPanel extends JPanel {

    private static final long serialVersionUID = -4686000221664635171L;

    public final JTextField value;
    protected final ShortCommand command;

    public AbstractShortCommandPanel(ShortCommand command) {
	this.command = command;
	value = new JTextField(10);
	value.setText(command.getValueAsString());
	value.addActionListener(new ActionListener() {
	    @Override
	    public synchronized void actionPerformed(ActionEvent e) {
		if (hardwareAvailable()) {
		    try {
			String val = value.getText();
			// Short.parseShort only accepts whole numbers from -32768 to 32767, so "40000" or
			// "1.5" throws and leads to the reset.
			short s = Short.parseShort(val);
			sendChange(s);
		    } catch (Exception ex) {
			setLastValue();
		    }
		} else {
		    setLastValue();
		}
	    }
	});

	/*****************************************************************************************/
	/* layout */
	/*****************************************************************************************/
	setLayout(new GridBagLayout());
	GridBagConstraints constraints = new GridBagConstraints();
	constraints.fill = GridBagConstraints.HORIZONTAL;
	constraints.insets = new Insets(0, 0, 0, 0);
	constraints.anchor = GridBagConstraints.WEST;

	constraints.gridx = 0;
	constraints.gridy = 0;
	add(new BLabel(command.name, DebugGuiUtil.sensorTextWidth), constraints);

	constraints.gridx = 1;
	add(value, constraints);

	constraints.gridx = 2;
	add(new BLabel(command.unit, DebugGuiUtil.sensorUnitWidth), constraints);

	// These blank cells pad the row to the same column count as sensor rows with two LEDs.
	constraints.gridx = 3;
	add(new BLabel("", DebugGuiUtil.ledWidth), constraints);

	constraints.gridx = 4;
	add(new BLabel("", DebugGuiUtil.ledWidth), constraints);
    }

    public abstract void sendChange(short newValue);

    public abstract boolean hardwareAvailable();

    /**
     * Shows the command's present value, which may differ from what the user typed.
     */
    private void setLastValue() {
	value.setText(command.getValueAsString());
    }

}
