/*
 * Streamable holder for an array of BsmsProperty, with stream I/O and the type code delegated to
 * BsmsPropertySeqHelper.
 */
package de.lorneno.nmr.sc.bsmsCommon;

public final class BsmsPropertySeqHolder implements org.omg.CORBA.portable.Streamable
{
	public de.lorneno.nmr.sc.bsmsCommon.BsmsProperty[] value = null;

	public BsmsPropertySeqHolder()
	{
	}

	public BsmsPropertySeqHolder(final de.lorneno.nmr.sc.bsmsCommon.BsmsProperty[] initialValue)
	{
		value = initialValue;
	}

	public void _read(final org.omg.CORBA.portable.InputStream input)
	{
		// The whole array reference is replaced on read, and any previous array is left untouched.
		value = de.lorneno.nmr.sc.bsmsCommon.BsmsPropertySeqHelper.read(input);
	}

	public void _write(final org.omg.CORBA.portable.OutputStream output)
	{
		de.lorneno.nmr.sc.bsmsCommon.BsmsPropertySeqHelper.write(output, value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return de.lorneno.nmr.sc.bsmsCommon.BsmsPropertySeqHelper.type();
	}

}
