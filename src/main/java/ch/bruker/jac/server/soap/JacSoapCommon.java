package ch.bruker.jac.server.soap;

/**
 * SOAP twins of the CORBA module jacCommon: value union, property and I/O error.
 * State lives in public fields so that JAXB carries it.
 */
public class JacSoapCommon
{
	/**
	 * Kinds of value a JacValueType holds (jacCommon::JacValueTypes).
	 */
	public enum JacValueTypes
	{
		EMPTY,
		INT32,
		FLOAT,
		DOUBLE,
		STRING,
		BOOLEAN,
		BYTE_ARRAY
	}

	/**
	 * Union of the parameter value types; the setters set the discriminator type, the getters read their arm.
	 */
	public static class JacValueType
	{
		public JacValueTypes type = JacValueTypes.EMPTY;
		public Integer int32Val;
		public Float floatVal;
		public Double doubleVal;
		public String stringVal;
		public Boolean booleanVal;
		public byte[] byteArrayVal;
		public Boolean emptyValue;

		public JacValueTypes discriminator()
		{
			return type;
		}

		public void Int32Val(int value)
		{
			type = JacValueTypes.INT32;
			int32Val = value;
		}

		public int Int32Val()
		{
			return int32Val;
		}

		public void FloatVal(float value)
		{
			type = JacValueTypes.FLOAT;
			floatVal = value;
		}

		public float FloatVal()
		{
			return floatVal;
		}

		public void DoubleVal(double value)
		{
			type = JacValueTypes.DOUBLE;
			doubleVal = value;
		}

		public double DoubleVal()
		{
			return doubleVal;
		}

		public void StringVal(String value)
		{
			type = JacValueTypes.STRING;
			stringVal = value;
		}

		public String StringVal()
		{
			return stringVal;
		}

		public void BooleanVal(boolean value)
		{
			type = JacValueTypes.BOOLEAN;
			booleanVal = value;
		}

		public boolean BooleanVal()
		{
			return booleanVal;
		}

		public void ByteArrayVal(byte[] value)
		{
			type = JacValueTypes.BYTE_ARRAY;
			byteArrayVal = value;
		}

		public byte[] ByteArrayVal()
		{
			return byteArrayVal;
		}

		public void EmptyValue(boolean value)
		{
			type = JacValueTypes.EMPTY;
			emptyValue = value;
		}
	}

	/**
	 * A parameter id with a value, as pushed by JacSoapControl.pushParameters.
	 */
	public static class JacProperty
	{
		public String parId;
		public JacValueType value;
	}

	/**
	 * SOAP fault of login/logout.
	 */
	public static class JacIoError extends Exception
	{
		private static final long serialVersionUID = 1L;

		private int statementId;
		private String statement;

		public JacIoError(int statementId, String statement)
		{
			super(statement);
			this.statementId = statementId;
			this.statement = statement;
		}

		public int getStatementId()
		{
			return statementId;
		}

		public String getStatement()
		{
			return statement;
		}
	}
}
