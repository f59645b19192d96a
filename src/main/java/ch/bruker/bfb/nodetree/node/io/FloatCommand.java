/*
 * Holds a named float command value with an optional unit, and turns the value into an int array
 * message through BConversion.
 */
package ch.bruker.bfb.nodetree.node.io;

import ch.bruker.util.BConversion;

import java.io.Serializable;

public class FloatCommand implements Serializable {
	private static final long serialVersionUID = -7952136569351184909L;
	public float			value;
	public final String name;
	public final String unit;

	public FloatCommand(String name, String unit) {
		this.name = name;
		this.unit = unit;
		this.value = 0;
	}

	public FloatCommand(String name) {
		this.name = name;
		this.unit = "";
		this.value = 0;
	}

	public FloatCommand(float value) {
		this.name = "";
		this.unit = "";
		this.value = value;
		
	}

	public String getValueAsString() {
		return Float.toString(value);
	}

	/**
	 * Converts the public value as it is at call time, so any assignment made before this call is
	 * what gets sent.
	 */
	public int[] getFloatMessage() {
		return BConversion.floatToLittleEndianIntArray(value);
	}

}
