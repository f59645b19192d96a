/*
 * Converts a JacPropertyExt array to and from the CORBA sequence alias JacPropertyExtSeq, and
 * moves it in and out of an Any. Each element is encoded by JacPropertyExtHelper, so the sequence
 * layout is a count followed by structs in that helper's member order. extract checks the Any's
 * TypeCode, then either reuses a stored JacPropertyExtSeqHolder or decodes the array. type()
 * builds its alias TypeCode on first use and caches it in _tc.
 */
package ch.bruker.jac.server.corba.ifc.jac.JacControlPackage;

import org.omg.CORBA.ORB;

/**
 * Properties extended Jac device sequence.
 */
public class JacPropertyExtSeqHelper {

    /**
     * Fixed at class initialization; it is true only if the context class loader could load the
     * OpenORB Any class.
     */
    private static final boolean HAS_OPENORB;

    static {
        boolean HAS_OPENORB_aux = false;
        try {
            Thread.currentThread().getContextClassLoader().loadClass("org.openorb.CORBA.Any");
            HAS_OPENORB_aux = true;
        } catch (ClassNotFoundException cnf) {
        }

        HAS_OPENORB = HAS_OPENORB_aux;
    }
    private static org.omg.CORBA.TypeCode _tc = null;

    public static void insert(org.omg.CORBA.Any any, ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExt[] that) {
        any.insert_Streamable(new ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExtSeqHolder(that));
    }

    public static ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExt[] extract(org.omg.CORBA.Any any) {
        if (!any.type().equal(type())) {
            throw new org.omg.CORBA.MARSHAL();
        }
        // Under OpenORB a stored holder's array is returned directly; otherwise, or after a
        // swallowed BAD_INV_ORDER, the array is decoded and the new holder is put back into the
        // Any.
        if (HAS_OPENORB && any instanceof org.openorb.CORBA.Any) {
            org.openorb.CORBA.Any _any = (org.openorb.CORBA.Any) any;
            try {
                org.omg.CORBA.portable.Streamable _str = _any.extract_Streamable();
                if (_str instanceof ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExtSeqHolder) {
                    return ((ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExtSeqHolder) _str).value;
                }
            } catch (org.omg.CORBA.BAD_INV_ORDER _ex) {
            }

            ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExtSeqHolder _h = new ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExtSeqHolder(read(any.create_input_stream()));
            any.insert_Streamable(_h);
            return _h.value;
        } else {
            return read(any.create_input_stream());
        }
    }

    //
    // Get the TypeCode object associated with this type
    //
    public static org.omg.CORBA.TypeCode type() {
        if (_tc == null) {
            org.omg.CORBA.ORB orb = ORB.init();
            // A bound of 0 makes the sequence unbounded. Its element TypeCode comes from
            // JacPropertyExtHelper.type(), which runs that helper's locked build on first use.
            _tc = orb.create_alias_tc(id(), "JacPropertyExtSeq",
                    orb.create_sequence_tc(0, ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExtHelper.type()));
        }

        return _tc;
    }

    //
    // Get the type id or repository id or rep id
    //
    public static java.lang.String id() {
        return _id;
    }
    private static final java.lang.String _id =
      "IDL:ifc.corba.server.jac.bruker.ch/jac/JacControl/JacPropertyExtSeq:1.0";

    public static ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExt[] read(org.omg.CORBA.portable.InputStream in) {
        ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExt[] result;
        // For three elements the stream holds the ulong 3 and then three full JacPropertyExt
        // structs. A count of 0 gives an empty array, and a count above Integer.MAX_VALUE becomes
        // negative, so the allocation throws NegativeArraySizeException.
        int _len0 = in.read_ulong();
        result = new ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExt[_len0];
        for (int i = 0; i < result.length; i++) {
            result[i] = ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExtHelper.read(in);
        }

        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExt[] s) {
        // Writes the count first and then each element in index order, matching read. A null array
        // throws NullPointerException at s.length.
        out.write_ulong(s.length);
        for (int i = 0; i < s.length; i++) {
            ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExtHelper.write(out, s[i]);
        }
    }
}
