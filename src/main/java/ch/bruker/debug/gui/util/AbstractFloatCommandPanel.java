/*
 * Shows one editable row for a float command: a name label, a text field, a unit label and two
 * blank LED-width cells. When Enter is pressed in the field, the text is parsed and handed to the
 * subclass's sendChange, but only while hardwareAvailable reports true. If hardware is
 * unavailable, the text does not parse, or sendChange throws, the field is reset to the command's
 * current value string.
 */
package ch.bruker.debug.gui.util;

import ch.bruker.bfb.nodetree.node.io.FloatCommand;
import ch.bruker.util.swing.BLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class AbstractFloatCommandPanel extends JPanel {

    private static final long serialVersionUID = -895436199283242119L;

    /**
     * Public, so that subclasses or owners can refresh the shown text directly.
     */
    public final JTextField value;
    protected final FloatCommand command;

    public AbstractFloatCommandPanel(FloatCommand command) {
	this.command = command;
	value = new JTextField(10);
	value.setText(command.getValueAsString());
	value.addActionListener(new ActionListener() {
	    @Override
	    public synchronized void actionPerformed(ActionEvent e) {
		if (hardwareAvailable()) {
		    try {
			String val = value.getText();
			// Float.parseFloat accepts forms like "1.5", "-2" or "1e3"; text such as "abc" or an
			// empty field throws NumberFormatException and falls through to the reset below.
			float f = Float.parseFloat(val);
			sendChange(f);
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

	// Two blank cells keep this row's columns aligned with rows that show open and short LEDs.
	constraints.gridx = 3;
	add(new BLabel("", DebugGuiUtil.ledWidth), constraints);

	constraints.gridx = 4;
	add(new BLabel("", DebugGuiUtil.ledWidth), constraints);
    }

    public abstract boolean hardwareAvailable();

    public abstract void sendChange(float newValue);

    /**
     * Reads the command again rather than caching the old text, so the field shows whatever value
     * the command holds now.
     */
    private void setLastValue() {
	value.setText(command.getValueAsString());
    }

}
