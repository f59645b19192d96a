package de.lorneno.nmr.sc.bsms;

/**
 * Helper of the IDL exception bsms::BsmsParGrpNotAvailable {string parGroup; string statement;}.
 */
abstract public class BsmsParGrpNotAvailableHelper {
	private static String repositoryId = "IDL:sc.nmr.lorneno.de/bsms/BsmsParGrpNotAvailable:1.0";

	private static org.omg.CORBA.TypeCode _tc = null;
	private static boolean _active = false;

	synchronized public static org.omg.CORBA.TypeCode type() {
		if (_tc == null) {
			synchronized (org.omg.CORBA.TypeCode.class) {
				if (_tc == null) {
					if (_active) {
						return org.omg.CORBA.ORB.init().create_recursive_tc(repositoryId);
					}
					_active = true;
					org.omg.CORBA.StructMember[] _members = new org.omg.CORBA.StructMember[2];
					org.omg.CORBA.TypeCode _tcOf_members = null;
					_tcOf_members = org.omg.CORBA.ORB.init().create_string_tc(0);
					_members[0] = new org.omg.CORBA.StructMember("parGroup", _tcOf_members, null);
					_tcOf_members = org.omg.CORBA.ORB.init().create_string_tc(0);
					_members[1] = new org.omg.CORBA.StructMember("statement", _tcOf_members, null);
					_tc = org.omg.CORBA.ORB.init().create_exception_tc(id(), "BsmsParGrpNotAvailable",
							_members);
					_active = false;
				}
			}
		}
		return _tc;
	}

	public static String id() {
		return repositoryId;
	}

	public static de.lorneno.nmr.sc.bsms.BsmsParGrpNotAvailable read(org.omg.CORBA.portable.InputStream istream) {
		de.lorneno.nmr.sc.bsms.BsmsParGrpNotAvailable value = new de.lorneno.nmr.sc.bsms.BsmsParGrpNotAvailable();

		// skip the repository id
		istream.read_string();
		value.parGroup = istream.read_string();
		value.statement = istream.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream ostream,
			de.lorneno.nmr.sc.bsms.BsmsParGrpNotAvailable value) {
		ostream.write_string(id());
		ostream.write_string(value.parGroup);
		ostream.write_string(value.statement);
	}

}
