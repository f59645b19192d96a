/*
 * Marshals the JacValueType union and describes it with a union TypeCode. On the wire the
 * discriminator goes first through JacValueTypesHelper, then one payload chosen by the
 * discriminator's numeric value. read and write must therefore map the same numbers to the same
 * payload types. type() builds the seven-member TypeCode once under a lock, and extract reuses a
 * holder already held in an OpenORB Any before decoding.
 */
package ch.bruker.jac.server.corba.ifc.jacCommon;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class JacValueTypeHelper {

    /**
     * Set once at class load: true only if org.openorb.CORBA.Any loads through the context class
     * loader, which gates the OpenORB branch in extract.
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

    public static void insert(Any any, JacValueType value) {
        any.insert_Streamable(new JacValueTypeHolder(value));
    }

    public static JacValueType extract(Any any) {
        // A TypeCode mismatch raises MARSHAL before any decoding.
        if(!any.type().equal(type())) {
            throw new MARSHAL();
        }

        if(HAS_OPENORB && any instanceof org.openorb.CORBA.Any) {
            org.openorb.CORBA.Any oa = (org.openorb.CORBA.Any) any;

            try {
                org.omg.CORBA.portable.Streamable s = oa.extract_Streamable();

                // A stored JacValueTypeHolder returns the very object the Any holds, without
                // decoding.
                if(s instanceof JacValueTypeHolder) {
                    return ((JacValueTypeHolder) s).value;
                }
            } catch(org.omg.CORBA.BAD_INV_ORDER ex) {
            }

            // When the Any holds no such holder, or extract_Streamable throws BAD_INV_ORDER, the
            // value is decoded from the Any and wrapped in a holder. That holder is reinserted, so
            // the next extract finds it.
            JacValueTypeHolder h = new JacValueTypeHolder(read(any.
                            create_input_stream()));

            any.insert_Streamable(h);

            return h.value;
        }

        return read(any.create_input_stream());
    }

    private static boolean _working = false;

    public static TypeCode type() {
        if(_tc == null) {
            // The lock on TypeCode.class is shared with JacIoErrorHelper, so only one of these
            // TypeCodes is built at a time. The second null check covers a thread that waited
            // while another finished.
            synchronized(TypeCode.class) {
                if(_tc != null) {
                    return _tc;
                }

                // Because the lock is reentrant, a nested type() call from the same thread during
                // construction lands here and gets a recursive TypeCode naming this id.
                if(_working) {
                    return ORB.init().create_recursive_tc(id());
                }

                _working = true;

                ORB orb = ORB.init();
                // One member per branch. Each label is an Any holding the JacValueTypes constant
                // that selects it, so member order need not follow the discriminator's numeric
                // values.
                org.omg.CORBA.UnionMember[] _members =
                                new org.omg.CORBA.UnionMember[7];
                org.omg.CORBA.Any a;

                a = orb.create_any();
                ch.bruker.jac.server.corba.ifc.jacCommon
                                .JacValueTypesHelper.insert(a,
                                                ch.bruker.jac.server.corba.ifc.jacCommon
                                                .JacValueTypes.ValueInt32);
                _members[0] = new org.omg.CORBA.UnionMember();
                _members[0].name = "Int32Val";
                _members[0].label = a;
                _members[0].type = orb.get_primitive_tc(TCKind.tk_long);
                // A fresh Any is needed for each member because each member keeps a reference to
                // its own label.
                a = orb.create_any();
                ch.bruker.jac.server.corba.ifc.jacCommon
                                .JacValueTypesHelper.insert(a,
                                                ch.bruker.jac.server.corba.ifc.jacCommon
                                                .JacValueTypes.ValueFloat);
                _members[1] = new org.omg.CORBA.UnionMember();
                _members[1].name = "FloatVal";
                _members[1].label = a;
                _members[1].type = orb.get_primitive_tc(TCKind.tk_float);
                a = orb.create_any();
                ch.bruker.jac.server.corba.ifc.jacCommon
                                .JacValueTypesHelper.insert(a,
                                                ch.bruker.jac.server.corba.ifc.jacCommon
                                                .JacValueTypes.ValueDouble);
                _members[2] = new org.omg.CORBA.UnionMember();
                _members[2].name = "DoubleVal";
                _members[2].label = a;
                _members[2].type = orb.get_primitive_tc(TCKind.tk_double);
                a = orb.create_any();
                ch.bruker.jac.server.corba.ifc.jacCommon
                                .JacValueTypesHelper.insert(a,
                                                ch.bruker.jac.server.corba.ifc.jacCommon
                                                .JacValueTypes.ValueString);
                _members[3] = new org.omg.CORBA.UnionMember();
                _members[3].name = "StringVal";
                _members[3].label = a;
                _members[3].type = orb.get_primitive_tc(TCKind.tk_string);
                a = orb.create_any();
                ch.bruker.jac.server.corba.ifc.jacCommon
                                .JacValueTypesHelper.insert(a,
                                                ch.bruker.jac.server.corba.ifc.jacCommon
                                                .JacValueTypes.ValueBoolean);
                _members[4] = new org.omg.CORBA.UnionMember();
                _members[4].name = "BooleanVal";
                _members[4].label = a;
                _members[4].type = orb.get_primitive_tc(TCKind.tk_boolean);
                a = orb.create_any();
                ch.bruker.jac.server.corba.ifc.jacCommon
                                .JacValueTypesHelper.insert(a,
                                                ch.bruker.jac.server.corba.ifc.jacCommon
                                                .JacValueTypes.ValueByteArray);
                _members[5] = new org.omg.CORBA.UnionMember();
                _members[5].name = "ByteArrayVal";
                _members[5].label = a;
                // The byte array branch takes its TypeCode from bytearrayHelper rather than from a
                // primitive kind.
                _members[5].type = ch.bruker.jac.server.corba.ifc.jacCommon
                                .bytearrayHelper.type();

                a = orb.create_any();
                ch.bruker.jac.server.corba.ifc.jacCommon
                                .JacValueTypesHelper.insert(a,
                                                ch.bruker.jac.server.corba.ifc.jacCommon
                                                .JacValueTypes.ValueEmpty);
                _members[6] = new org.omg.CORBA.UnionMember();
                _members[6].name = "EmptyValue";
                _members[6].label = a;
                _members[6].type = orb.get_primitive_tc(TCKind.tk_boolean);
                // The discriminator TypeCode comes from JacValueTypesHelper, which ties the labels
                // above to that enum type.
                _tc = orb.create_union_tc(id(), "JacValueType",
                                ch.bruker.jac.server.corba.ifc.jacCommon.JacValueTypesHelper.type(),
                                _members);
                _working = false;
            }
        }

        return _tc;
    }

    private static final String _id =
                    "IDL:ifc.corba.server.jac.bruker.ch/jacCommon/JacValueType:1.0";

    public static String id() {
        return _id;
    }

    /**
     * Only the payload named by the discriminator is read; the other fields keep their Java
     * defaults. For example, discriminator value 4 followed by the string "abc" yields _StringVal
     * "abc", with every other field 0, false or null.
     */
    public static JacValueType read(InputStream istream) {
        JacValueType new_one = new JacValueType();

        new_one.__d = ch.bruker.jac.server.corba.ifc.jacCommon.JacValueTypesHelper
                        .read(istream);

        // A discriminator value outside 0 to 6 matches no branch, so no payload is consumed and
        // the object carries only __d.
        if(new_one.__d.value() == 1) {
            new_one._Int32Val = istream.read_long();
        }
        else if(new_one.__d.value() == 2) {
            new_one._FloatVal = istream.read_float();
        }
        else if(new_one.__d.value() == 3) {
            new_one._DoubleVal = istream.read_double();
        }
        else if(new_one.__d.value() == 4) {
            new_one._StringVal = istream.read_string();
        }
        else if(new_one.__d.value() == 5) {
            new_one._BooleanVal = istream.read_boolean();
        }
        else if(new_one.__d.value() == 6) {
            new_one._ByteArrayVal = ch.bruker.jac.server.corba.ifc.jacCommon
                            .bytearrayHelper.read(istream);
        }
        else if(new_one.__d.value() == 0) {
            // Value 0 is tested last, yet it still carries a boolean payload, which is read into
            // _EmptyValue.
            new_one._EmptyValue = istream.read_boolean();
        }

        return new_one;
    }

    /**
     * value and its discriminator must be non-null. The payload written is picked by the same
     * numbers that read uses, and the other fields are ignored.
     */
    public static void write(OutputStream ostream, JacValueType value) {
        ch.bruker.jac.server.corba.ifc.jacCommon.JacValueTypesHelper.write(ostream,
                        value.__d);

        if(value.__d.value() == 1) {
            ostream.write_long(value._Int32Val);
        }
        else if(value.__d.value() == 2) {
            ostream.write_float(value._FloatVal);
        }
        else if(value.__d.value() == 3) {
            ostream.write_double(value._DoubleVal);
        }
        else if(value.__d.value() == 4) {
            ostream.write_string(value._StringVal);
        }
        else if(value.__d.value() == 5) {
            ostream.write_boolean(value._BooleanVal);
        }
        else if(value.__d.value() == 6) {
            // The byte array payload is delegated to bytearrayHelper, matching its read branch.
            ch.bruker.jac.server.corba.ifc.jacCommon.bytearrayHelper.write(ostream,
                            value._ByteArrayVal);
        }
        else if(value.__d.value() == 0) {
            ostream.write_boolean(value._EmptyValue);
        }
    }

}
