/*
 * Converts JacIoError to and from CORBA streams and Any values, and builds its exception TypeCode
 * once. The wire form is the repository id string, then statementId as an unsigned long, then
 * statement as a string. read checks the id and write emits it, so the two must stay in step.
 * extract tries to reuse a holder already stored in an OpenORB Any before decoding.
 */
package ch.bruker.jac.server.corba.ifc.jacCommon;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class JacIoErrorHelper {

    /**
     * True only when org.openorb.CORBA.Any loads through the context class loader; a missing class
     * leaves it false, and extract then skips its OpenORB branch.
     */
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

    public static void insert(Any any, JacIoError value) {
        any.insert_Streamable(new JacIoErrorHolder(value));
    }

    public static JacIoError extract(Any any) {
        if(!any.type().equal(type())) {
            throw new MARSHAL();
        }

        if(HAS_OPENORB && any instanceof org.openorb.CORBA.Any) {
            org.openorb.CORBA.Any oa = (org.openorb.CORBA.Any) any;

            try {
                org.omg.CORBA.portable.Streamable s = oa.extract_Streamable();

                // A JacIoErrorHolder already inside the Any yields its stored object without
                // decoding. BAD_INV_ORDER from extract_Streamable falls through to decoding.
                if(s instanceof JacIoErrorHolder) {
                    return ((JacIoErrorHolder) s).value;
                }
            } catch(org.omg.CORBA.BAD_INV_ORDER ex) {
            }

            JacIoErrorHolder h = new JacIoErrorHolder(read(any.
                            create_input_stream()));

            // Reinserting the decoded holder lets the next extract on this Any return the same
            // object instead of reading the stream again.
            any.insert_Streamable(h);

            return h.value;
        }

        return read(any.create_input_stream());
    }

    private static boolean _working = false;

    public static TypeCode type() {
        if(_tc == null) {
            synchronized(TypeCode.class) {
                if(_tc != null) {
                    return _tc;
                }

                // Re-entry on the same thread while the TypeCode is being built gets a recursive
                // TypeCode that refers to it by id.
                if(_working) {
                    return ORB.init().create_recursive_tc(id());
                }

                _working = true;

                ORB orb = ORB.init();
                org.omg.CORBA.StructMember []_members =
                                new org.omg.CORBA.StructMember[2];

                _members[0] = new org.omg.CORBA.StructMember();
                _members[0].name = "statementId";
                _members[0].type = orb.get_primitive_tc(TCKind.tk_ulong);
                _members[1] = new org.omg.CORBA.StructMember();
                _members[1].name = "statement";
                _members[1].type = orb.get_primitive_tc(TCKind.tk_string);
                _tc = orb.create_exception_tc(id(), "JacIoError", _members);
                _working = false;
            }
        }

        return _tc;
    }

    private static final String _id =
                    "IDL:ifc.corba.server.jac.bruker.ch/jacCommon/JacIoError:1.0";

    public static String id() {
        return _id;
    }

    public static JacIoError read(InputStream istream) {
        JacIoError new_one = new JacIoError();

        // A mismatched leading id raises MARSHAL before any field is read.
        if(!istream.read_string().equals(id())) {
            throw new MARSHAL();
        }

        new_one.statementId = istream.read_ulong();
        new_one.statement = istream.read_string();

        return new_one;
    }

    public static void write(OutputStream ostream, JacIoError value) {
        ostream.write_string(id());
        ostream.write_ulong(value.statementId);
        ostream.write_string(value.statement);
    }

}
