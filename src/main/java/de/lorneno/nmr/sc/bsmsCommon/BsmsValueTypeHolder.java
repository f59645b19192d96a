/*
 * Streamable holder for a BsmsValueType union; stream reads, stream writes and TypeCode lookups go
 * to BsmsValueTypeHelper.
 */
package de.lorneno.nmr.sc.bsmsCommon;

public final class BsmsValueTypeHolder implements org.omg.CORBA.portable.Streamable
{
	public de.lorneno.nmr.sc.bsmsCommon.BsmsValueType value = null;

	public BsmsValueTypeHolder()
	{
	}

	public BsmsValueTypeHolder(final de.lorneno.nmr.sc.bsmsCommon.BsmsValueType initialValue)
	{
		value = initialValue;
	}

	public void _read(final org.omg.CORBA.portable.InputStream input)
	{
		value = de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypeHelper.read(input);
	}

	public void _write(final org.omg.CORBA.portable.OutputStream output)
	{
		// Writing a union on which no setter has run throws BAD_OPERATION from the helper.
		de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypeHelper.write(output, value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypeHelper.type();
	}

}
