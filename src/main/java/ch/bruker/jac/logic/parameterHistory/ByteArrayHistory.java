/*
 * Keeps history for byte-array parameters: reads and writes go directly to the wrapped parameter's
 * value, while history storage is left to the base class.
 */
package ch.bruker.jac.logic.parameterHistory;

import ch.bruker.jac.config.ByteArrayParameter;

public class ByteArrayHistory extends ParameterHistory<byte[], ByteArrayParameter>{

	public ByteArrayHistory(ByteArrayParameter parameter) {
		super(parameter);
	}
	
	public ByteArrayHistory(ByteArrayParameter parameter, int historyLength) {
		super(parameter, historyLength);
	}

	@Override
	public byte[] getValue() {
		return parameter.getValue();
	}

	@Override
	public void setValue(byte[] value) {
		parameter.setValue(value);
	}

	/**
	 * No maximum or minimum is defined for byte-array values, so both bounds return null and
	 * callers must handle that.
	 */
	@Override
	public byte[] getMax() {
		return null;
	}

	@Override
	public byte[] getMin() {
		return null;
	}

	
}
