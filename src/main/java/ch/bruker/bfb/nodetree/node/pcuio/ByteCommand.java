/*
 * Holds a single-byte command value with a fixed name and unit; the value starts at 0 unless it is
 * passed in, and it stays mutable.
 */
package ch.bruker.bfb.nodetree.node.pcuio;

import java.io.Serializable;

public class ByteCommand implements Serializable {

	private static final long serialVersionUID = -5948490453677266464L;
	public final String name;
	public final String unit;
	public byte value;

	public ByteCommand(String name, String unit) {
		this.name = name;
		this.unit = unit;
		this.value = 0;
	}

	public ByteCommand(String name) {
		this.name = name;
		this.unit = "";
		this.value = 0;
	}

	public ByteCommand(byte value) {
		this.name = "";
		this.unit = "";
		this.value = value;
	}

	public String getValueAsString() {
		return String.valueOf(value);
	}

	/**
	 * Widening keeps the sign, so a stored (byte)0xFF returns -1, not 255.
	 */
	public int getMessage() {
		return value;
	}
}
