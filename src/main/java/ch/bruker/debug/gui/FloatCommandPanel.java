/*
 * Shows one FloatCommand as a row of name label, text field and unit label. Subclasses supply
 * hardwareAvailable and sendChange. Pressing Enter parses the text as a float and passes it to
 * sendChange, but only when hardwareAvailable returns true. A parse error, an exception from
 * sendChange, or no hardware puts the command's current value back into the field.
 */
package ch.bruker.debug.gui;

import ch.bruker.bfb.nodetree.node.io.FloatCommand;
import ch.bruker.util.swing.BLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class FloatCommandPanel extends JPanel
{
    private static final long serialVersionUID = -6719330049581496244L;

    protected final JTextField value;
    public final FloatCommand command;

    public FloatCommandPanel(FloatCommand command)
    {
        super();
        this.command = command;
        value = new JTextField(10);
        value.setText(command.getValueAsString());
        value.addActionListener(new ActionListener(){
            public synchronized void actionPerformed(ActionEvent e)
            {
                if ( hardwareAvailable() )
                {
                    try
                    {
                        String val = value.getText();
                        // Text that does not parse as a float, such as "1,5", throws here, and the
                        // field snaps back.
                        float f = Float.parseFloat(val);
                        sendChange(f);
                    }catch (Exception ex){
                        setLastValue();
                    }
                }
                else
                {
                    setLastValue();
                }
            }
        });

        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill   = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 0;
        add(new BLabel(command.name, 160), constraints);
        constraints.gridx = 1;
        add(value, constraints);
        constraints.gridx = 2;
        add(new BLabel(command.unit, 40), constraints);
        constraints.gridx = 3;
        add(new BLabel("", 20), constraints);
        constraints.gridx = 4;
        add(new BLabel("", 20), constraints);
    }

    public abstract void sendChange(float value);

    public abstract boolean hardwareAvailable();

    /**
     * Used only on failure paths; after a successful send, the typed text stays in the field even
     * if command itself was not changed.
     */
    private void setLastValue()
    {
        value.setText(command.getValueAsString());
    }}
