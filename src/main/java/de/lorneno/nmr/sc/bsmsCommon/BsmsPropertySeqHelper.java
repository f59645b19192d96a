package de.lorneno.nmr.sc.bsmsCommon;

/**
 * Helper of the IDL typedef bsmsCommon::BsmsPropertySeq (sequence&lt;BsmsProperty&gt;).
 */
public abstract class BsmsPropertySeqHelper
{
	private static String _id = "IDL:sc.nmr.lorneno.de/bsmsCommon/BsmsPropertySeq:1.0";

	private static org.omg.CORBA.TypeCode __typeCode = null;
	synchronized public static org.omg.CORBA.TypeCode type()
	{
		if (__typeCode == null)
		{
			__typeCode = de.lorneno.nmr.sc.bsmsCommon.BsmsPropertyHelper.type();
			__typeCode = org.omg.CORBA.ORB.init().create_sequence_tc(0, __typeCode);
			__typeCode = org.omg.CORBA.ORB.init().create_alias_tc(de.lorneno.nmr.sc.bsmsCommon.BsmsPropertySeqHelper.id(), "BsmsPropertySeq", __typeCode);
		}
		return __typeCode;
	}

	public static String id()
	{
		return _id;
	}

	public static de.lorneno.nmr.sc.bsmsCommon.BsmsProperty[] read(final org.omg.CORBA.portable.InputStream istream)
	{
		de.lorneno.nmr.sc.bsmsCommon.BsmsProperty value[] = null;
		final int _len0 = istream.read_long();
		value = new de.lorneno.nmr.sc.bsmsCommon.BsmsProperty[_len0];
		for (int _o1 = 0; _o1 < value.length; ++_o1)
			value[_o1] = de.lorneno.nmr.sc.bsmsCommon.BsmsPropertyHelper.read(istream);
		return value;
	}

	public static void write(final org.omg.CORBA.portable.OutputStream ostream, final de.lorneno.nmr.sc.bsmsCommon.BsmsProperty[] value)
	{
		ostream.write_long(value.length);
		for (int _i0 = 0; _i0 < value.length; ++_i0)
			de.lorneno.nmr.sc.bsmsCommon.BsmsPropertyHelper.write(ostream, value[_i0]);
	}

}
