package de.lorneno.nmr.sc.bsmsCommon;

/**
 * Helper of the IDL struct bsmsCommon::BsmsProperty {string parId; BsmsValueType value;}.
 */
public abstract class BsmsPropertyHelper
{
	private static String _id = "IDL:sc.nmr.lorneno.de/bsmsCommon/BsmsProperty:1.0";

	private static org.omg.CORBA.TypeCode __typeCode = null;
	private static boolean __active = false;
	synchronized public static org.omg.CORBA.TypeCode type()
	{
		if (__typeCode == null)
		{
			synchronized (org.omg.CORBA.TypeCode.class)
			{
				if (__typeCode == null)
				{
					if (__active)
					{
						return org.omg.CORBA.ORB.init().create_recursive_tc(_id);
					}
					__active = true;
					org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember[2];
					org.omg.CORBA.TypeCode _tcOf_members0 = null;
					_tcOf_members0 = org.omg.CORBA.ORB.init().create_string_tc(0);
					_members0[0] = new org.omg.CORBA.StructMember("parId", _tcOf_members0, null);
					_tcOf_members0 = de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypeHelper.type();
					_members0[1] = new org.omg.CORBA.StructMember("value", _tcOf_members0, null);
					__typeCode = org.omg.CORBA.ORB.init().create_struct_tc(de.lorneno.nmr.sc.bsmsCommon.BsmsPropertyHelper.id(), "BsmsProperty", _members0);
					__active = false;
				}
			}
		}
		return __typeCode;
	}

	public static String id()
	{
		return _id;
	}

	public static de.lorneno.nmr.sc.bsmsCommon.BsmsProperty read(final org.omg.CORBA.portable.InputStream istream)
	{
		final de.lorneno.nmr.sc.bsmsCommon.BsmsProperty value = new de.lorneno.nmr.sc.bsmsCommon.BsmsProperty();
		value.parId = istream.read_string();
		value.value = de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypeHelper.read(istream);
		return value;
	}

	public static void write(final org.omg.CORBA.portable.OutputStream ostream, final de.lorneno.nmr.sc.bsmsCommon.BsmsProperty value)
	{
		ostream.write_string(value.parId);
		de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypeHelper.write(ostream, value.value);
	}

}
