package de.lorneno.nmr.sc.bsmsCommon;

/**
 * Helper of the IDL exception bsmsCommon::BsmsIoError {long statementId; string statement;}.
 */
public abstract class BsmsIoErrorHelper
{
	private static String _id = "IDL:sc.nmr.lorneno.de/bsmsCommon/BsmsIoError:1.0";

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
					_tcOf_members0 = org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_long);
					_members0[0] = new org.omg.CORBA.StructMember("statementId", _tcOf_members0, null);
					_tcOf_members0 = org.omg.CORBA.ORB.init().create_string_tc(0);
					_members0[1] = new org.omg.CORBA.StructMember("statement", _tcOf_members0, null);
					__typeCode = org.omg.CORBA.ORB.init().create_exception_tc(de.lorneno.nmr.sc.bsmsCommon.BsmsIoErrorHelper.id(), "BsmsIoError", _members0);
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

	public static de.lorneno.nmr.sc.bsmsCommon.BsmsIoError read(final org.omg.CORBA.portable.InputStream istream)
	{
		final de.lorneno.nmr.sc.bsmsCommon.BsmsIoError value = new de.lorneno.nmr.sc.bsmsCommon.BsmsIoError();
		// skip the repository id
		istream.read_string();
		value.statementId = istream.read_long();
		value.statement = istream.read_string();
		return value;
	}

	public static void write(final org.omg.CORBA.portable.OutputStream ostream, final de.lorneno.nmr.sc.bsmsCommon.BsmsIoError value)
	{
		ostream.write_string(id());
		ostream.write_long(value.statementId);
		ostream.write_string(value.statement);
	}

}
