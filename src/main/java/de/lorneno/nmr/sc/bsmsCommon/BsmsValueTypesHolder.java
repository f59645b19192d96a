/*
 * Streamable holder for a BsmsValueTypes discriminator, so an enum value can travel as a CORBA out
 * or inout parameter; reads, writes and the TypeCode go to BsmsValueTypesHelper.
 */
package de.lorneno.nmr.sc.bsmsCommon;

public final class BsmsValueTypesHolder implements org.omg.CORBA.portable.Streamable
{
	public de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes value = null;

	public BsmsValueTypesHolder()
	{
	}

	public BsmsValueTypesHolder(final de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes initialValue)
	{
		value = initialValue;
	}

	public void _read(final org.omg.CORBA.portable.InputStream input)
	{
		value = de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypesHelper.read(input);
	}

	public void _write(final org.omg.CORBA.portable.OutputStream output)
	{
		de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypesHelper.write(output, value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypesHelper.type();
	}

}
