/*
 * Builds one row with two buttons labelled from the constructor arguments. A click on the left
 * button calls action1, and a click on the right button calls action2, so a subclass supplies only
 * the two actions.
 */
package ch.bruker.debug.gui.util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public abstract class AbstractDualActionPanel extends JPanel {

    private static final long serialVersionUID = -589843745537087101L;

    public AbstractDualActionPanel(String button1Text, String button2Text) {
	setLayout(new GridBagLayout());
	GridBagConstraints constraints = new GridBagConstraints();
	constraints.fill = GridBagConstraints.HORIZONTAL;
	constraints.insets = new Insets(0, 0, 0, 0);
	constraints.anchor = GridBagConstraints.WEST;

	constraints.gridx = 0;
	constraints.gridy = 0;
	// The local names do not limit what the buttons do; the text and behaviour come only from the
	// arguments and from the subclass.
	JButton setTestMode = new JButton(button1Text);
	add(setTestMode, constraints);
	setTestMode.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		action1();
	    }
	});
	
	// gridy is left at 0, so the second button sits in the same row, to the right of the first.
	constraints.gridx = 1;
	JButton stopTestMode = new JButton(button2Text);
	add(stopTestMode, constraints);
	stopTestMode.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		action2();
	    }
	});

    }

    abstract public void action1();
    abstract public void action2();

}
