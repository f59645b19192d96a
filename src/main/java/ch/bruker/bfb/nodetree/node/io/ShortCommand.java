/*
 * Holds a named short command value with an optional unit, and turns the value into an int array
 * message through BConversion.
 */
package ch.bruker.bfb.nodetree.node.io;

import ch.bruker.util.BConversion;

import java.io.Serializable;

public class ShortCommand implements Serializable {
	private static final long serialVersionUID = 8518464239300659627L;
	public short			value;
	public final String name;
	public final String unit;

	public ShortCommand(String name, String unit) {
		this.name = name;
		this.unit = unit;
		this.value = 0;
	}

	public ShortCommand(String name) {
		this.name = name;
		this.unit = "";
		this.value = 0;
	}

	public ShortCommand(short value) {
		this.name = "";
		this.unit = "";
		this.value = value;
		
	}

	public String getValueAsString() {
		return Short.toString(value);
	}

	/**
	 * Converts the public value as it is at call time, so any assignment made before this call is
	 * what gets sent.
	 */
	public int[] getShortMessage() {
		return BConversion.shortToLittleEndianIntArray(value);
	}

}
