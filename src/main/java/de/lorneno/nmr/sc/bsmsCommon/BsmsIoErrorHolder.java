/*
 * Streamable holder that lets a CORBA stream fill or send a BsmsIoError by reference; reading,
 * writing and the type code all go through BsmsIoErrorHelper.
 */
package de.lorneno.nmr.sc.bsmsCommon;

public final class BsmsIoErrorHolder implements org.omg.CORBA.portable.Streamable
{
	public de.lorneno.nmr.sc.bsmsCommon.BsmsIoError value = null;

	public BsmsIoErrorHolder()
	{
	}

	public BsmsIoErrorHolder(final de.lorneno.nmr.sc.bsmsCommon.BsmsIoError initialValue)
	{
		value = initialValue;
	}

	public void _read(final org.omg.CORBA.portable.InputStream input)
	{
		// Replaces the held reference with whatever the helper's read returns.
		value = de.lorneno.nmr.sc.bsmsCommon.BsmsIoErrorHelper.read(input);
	}

	public void _write(final org.omg.CORBA.portable.OutputStream output)
	{
		de.lorneno.nmr.sc.bsmsCommon.BsmsIoErrorHelper.write(output, value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return de.lorneno.nmr.sc.bsmsCommon.BsmsIoErrorHelper.type();
	}

}
