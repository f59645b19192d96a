package de.lorneno.nmr.sc.bsmsCommon;

/**
 * Helper of the IDL enum bsmsCommon::BsmsValueTypes, the discriminator of the union BsmsValueType.
 */
public abstract class BsmsValueTypesHelper
{
	private static String _id = "IDL:sc.nmr.lorneno.de/bsmsCommon/BsmsValueTypes:1.0";

	/**
	 * Puts that into the Any with the enum's TypeCode (used for the union labels of BsmsValueType).
	 */
	public static void insert(final org.omg.CORBA.Any any, final de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes that)
	{
		final org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
		any.type(type());
		write(out, that);
		any.read_value(out.create_input_stream(), type());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	synchronized public static org.omg.CORBA.TypeCode type()
	{
		if (__typeCode == null)
		{
			__typeCode = org.omg.CORBA.ORB.init().create_enum_tc(de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypesHelper.id(), "BsmsValueTypes",
					new String[] { "ValueEmpty", "ValueLong", "ValueUsLong", "ValueFloat", "ValueDouble", "ValueString", "ValueBoolean" });
		}
		return __typeCode;
	}

	public static String id()
	{
		return _id;
	}

	public static de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes read(final org.omg.CORBA.portable.InputStream istream)
	{
		return de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes.from_int(istream.read_long());
	}

	public static void write(final org.omg.CORBA.portable.OutputStream ostream, final de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes value)
	{
		ostream.write_long(value.value());
	}

}
