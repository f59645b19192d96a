/*
 * Groups three PWM frequency settings, each a FloatCommand built with an empty string; the fields
 * are public and final, so callers reach the commands directly but cannot replace them.
 */
package ch.bruker.bfb.nodetree.node.cu5io;

import ch.bruker.bfb.nodetree.node.io.FloatCommand;

import java.io.Serializable;

public class Cu5IoConfiguration implements Serializable {

	private static final long serialVersionUID = -9002108137102872066L;

	public final FloatCommand heaterPwmFrequency;
	public final FloatCommand mriHeaterPwmFrequency;
	public final FloatCommand valvePwmFrequency;
	
	public Cu5IoConfiguration() {
		heaterPwmFrequency = new FloatCommand("");
		mriHeaterPwmFrequency = new FloatCommand("");
		valvePwmFrequency = new FloatCommand("");
	}
}
