package de.lorneno.nmr.sc.bsms.BsmsControlPackage;

/**
 * Helper of the IDL struct BsmsControl::BsmsPropertyExt {string parId; bsmsCommon::BsmsValueType value;}.
 * Repository id IDL:sc.nmr.lorneno.de/bsms/BsmsControl/BsmsPropertyExt:1.0.
 */
abstract public class BsmsPropertyExtHelper {
	public static BsmsPropertyExt read(org.omg.CORBA.portable.InputStream istream) {
		BsmsPropertyExt value = new BsmsPropertyExt();
		value.parId = istream.read_string();
		value.value = de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypeHelper.read(istream);
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream ostream, BsmsPropertyExt value) {
		ostream.write_string(value.parId);
		de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypeHelper.write(ostream, value.value);
	}

}
