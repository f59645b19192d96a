/*
 * Bundles the heater and valve PWM frequency settings as two ShortCommand objects built from an
 * empty string; the final fields keep the same objects for the instance's life.
 */
package ch.bruker.bfb.nodetree.node.pcuio;

import ch.bruker.bfb.nodetree.node.io.ShortCommand;

import java.io.Serializable;

public class PcuIoConfiguration implements Serializable {

	private static final long serialVersionUID = -9002108137102872066L;
	public final ShortCommand heaterPwmFrequency = new ShortCommand("");
	public final ShortCommand valvePwmFrequency = new ShortCommand("");

}
