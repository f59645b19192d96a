package ch.bruker.bfb.nodetree.node.cu5io;

import ch.bruker.bfb.nodetree.node.io.FloatCommand;

import java.io.Serializable;

/**
 * Cu5IoOutputState contains the command info for pwm value command
 * and digital output
 *
 */
public class Cu5IoOutputState implements Serializable {

    private static final long serialVersionUID = -5703417866246390155L;

    public final Cu5IoPwmCommand pwmValues = new Cu5IoPwmCommand();
    public final FloatCommand vacuumCurrent = new FloatCommand("");
    public final Cu5IoDigitalOutput digOut = new Cu5IoDigitalOutput();

}
