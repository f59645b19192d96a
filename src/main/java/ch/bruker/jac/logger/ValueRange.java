package ch.bruker.jac.logger;

import java.io.Serializable;

/**
 * Immutable value range (minimum and maximum) of a logged numeric parameter.
 */
public class ValueRange implements Serializable {
	private static final long serialVersionUID = 1L;

	public final double min;
	public final double max;

	public ValueRange(double min, double max) {
		this.min = min;
		this.max = max;
	}
}
