package de.lorneno.nmr.sc.bsms.BsmsControlPackage;

/**
 * Helper of the IDL typedef BsmsControl::BsmsParameterIDSeq (sequence&lt;string&gt;).
 * Repository id IDL:sc.nmr.lorneno.de/bsms/BsmsControl/BsmsParameterIDSeq:1.0.
 */
abstract public class BsmsParameterIDSeqHelper {
	public static String[] read(org.omg.CORBA.portable.InputStream istream) {
		String value[] = null;
		int _len0 = istream.read_long();
		value = new String[_len0];
		for (int _o1 = 0; _o1 < value.length; ++_o1)
			value[_o1] = istream.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream ostream, String[] value) {
		ostream.write_long(value.length);
		for (int _i0 = 0; _i0 < value.length; ++_i0)
			ostream.write_string(value[_i0]);
	}

}
