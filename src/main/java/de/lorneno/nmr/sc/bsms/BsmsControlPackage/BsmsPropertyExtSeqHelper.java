package de.lorneno.nmr.sc.bsms.BsmsControlPackage;

/**
 * Helper of the IDL typedef BsmsControl::BsmsPropertyExtSeq (sequence&lt;BsmsPropertyExt&gt;).
 * Repository id IDL:sc.nmr.lorneno.de/bsms/BsmsControl/BsmsPropertyExtSeq:1.0.
 */
abstract public class BsmsPropertyExtSeqHelper {
	public static BsmsPropertyExt[] read(org.omg.CORBA.portable.InputStream istream) {
		BsmsPropertyExt value[] = null;
		int _len0 = istream.read_long();
		value = new BsmsPropertyExt[_len0];
		for (int _o1 = 0; _o1 < value.length; ++_o1)
			value[_o1] = BsmsPropertyExtHelper.read(istream);
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream ostream, BsmsPropertyExt[] value) {
		ostream.write_long(value.length);
		for (int _i0 = 0; _i0 < value.length; ++_i0)
			BsmsPropertyExtHelper.write(ostream, value[_i0]);
	}

}
