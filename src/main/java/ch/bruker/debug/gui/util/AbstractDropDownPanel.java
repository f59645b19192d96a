/*
 * Builds one row made of a fixed-width name label and a combo box filled from the given entries.
 * Each action event from the box passes the currently selected item to the subclass's
 * selectAction.
 */
package ch.bruker.debug.gui.util;

import ch.bruker.util.swing.BLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public abstract class AbstractDropDownPanel extends JPanel {

    private static final long serialVersionUID = -8140674129238442053L;

    public AbstractDropDownPanel(String name, Object[] entries) {
	setLayout(new GridBagLayout());
	GridBagConstraints constraints = new GridBagConstraints();
	constraints.fill = GridBagConstraints.HORIZONTAL;
	constraints.insets = new Insets(0, 0, 0, 0);
	constraints.anchor = GridBagConstraints.WEST;

	constraints.gridx = 0;
	constraints.gridy = 0;
	add(new BLabel(name, DebugGuiUtil.sensorTextWidth), constraints);
	
	constraints.gridx = 1;
	// Declared final so that the anonymous listener can read the current selection from it.
	final JComboBox box = new JComboBox(entries);
	add(box, constraints);
	box.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		selectAction(box.getSelectedItem());
	    }
	});
    }

    /**
     * Receives the object itself from the entries array, not its displayed text.
     */
    abstract public void selectAction(Object selected);
}
