/*
 * Marshals arrays of JacProperty as a CORBA sequence: an unsigned long count followed by each
 * element through JacPropertyHelper. type() builds an alias TypeCode over that sequence once, and
 * extract reuses a holder already stored in an OpenORB Any before decoding.
 */
package ch.bruker.jac.server.corba.ifc.jacCommon;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class JacPropertySeqHelper {

    private static final boolean HAS_OPENORB;

    static {
        boolean temp = false;

        try {
            Thread.currentThread().getContextClassLoader()
                          .loadClass("org.openorb.CORBA.Any");

            temp = true;
        } catch (ClassNotFoundException e) {
        }

        HAS_OPENORB = temp;
    }

    private static TypeCode _tc = null;

    public static void insert(Any any, JacProperty[] value) {
        any.insert_Streamable(new JacPropertySeqHolder(value));
    }

    public static JacProperty[] extract(Any any) {
        if(!any.type().equal(type())) {
            throw new MARSHAL();
        }

        // With OpenORB, a JacPropertySeqHolder found in the Any is returned directly. Otherwise
        // the decoded array is wrapped and reinserted, so later extracts skip decoding.
        if(HAS_OPENORB && any instanceof org.openorb.CORBA.Any) {
            org.openorb.CORBA.Any oa = (org.openorb.CORBA.Any) any;

            try {
                org.omg.CORBA.portable.Streamable s = oa.extract_Streamable();

                if(s instanceof JacPropertySeqHolder) {
                    return ((JacPropertySeqHolder) s).value;
                }
            } catch(org.omg.CORBA.BAD_INV_ORDER ex) {
            }

            JacPropertySeqHolder h = new JacPropertySeqHolder(read(any.
                            create_input_stream()));

            any.insert_Streamable(h);

            return h.value;
        }

        return read(any.create_input_stream());
    }

    /**
     * Built lazily without locking. A bound of 0 makes the sequence unbounded, and the element
     * TypeCode comes from JacPropertyHelper.
     */
    public static TypeCode type() {
        if(_tc == null) {
            ORB orb = ORB.init();

            _tc = orb.create_alias_tc(id(), "JacPropertySeq",
                            orb.create_sequence_tc(0, ch.bruker.jac.server.corba.ifc.jacCommon.JacPropertyHelper
                            .type()));
        }

        return _tc;
    }

    private static final String _id =
                    "IDL:ifc.corba.server.jac.bruker.ch/jacCommon/JacPropertySeq:1.0";

    public static String id() {
        return _id;
    }

    public static JacProperty[] read(InputStream istream) {
        JacProperty[] value = null;
        // The count arrives as an unsigned long held in an int, so a count above Integer.MAX_VALUE
        // reads as negative and the array allocation throws. A count of 0 gives an empty array.
        int _len0 = istream.read_ulong();

        value = new JacProperty[_len0];

        for(int _o1 = 0; _o1 < value.length; ++_o1) {
            value[_o1] = ch.bruker.jac.server.corba.ifc.jacCommon.JacPropertyHelper
                            .read(istream);
        }

        return value;
    }

    public static void write(OutputStream ostream, JacProperty[] value) {
        // value must not be null; an empty array writes just the count 0.
        ostream.write_ulong(value.length);

        for(int _i0 = 0; _i0 < value.length; ++_i0) {
            ch.bruker.jac.server.corba.ifc.jacCommon.JacPropertyHelper.write(ostream,
                            value[_i0]);
        }
    }

}
