/*
 * Marshals JacPropertyExt as a ten-member CORBA struct and moves it in and out of an Any. type()
 * lists the members in a fixed order, and read and write walk the same order: three strings, three
 * JacValueType values, the allowed-value sequence, the step size, the access level and the format.
 * extract checks the Any's TypeCode against type(), then either returns a stored
 * JacPropertyExtHolder's value or decodes the struct. The TypeCode is built once under a lock,
 * guarded by _working, and cached in _tc.
 */
package ch.bruker.jac.server.corba.ifc.jac.JacControlPackage;

import org.omg.CORBA.ORB;

/**
 * Properties Jac device extended.
 */
public class JacPropertyExtHelper {

    /**
     * Fixed at class initialization; it is true only if the context class loader could load the
     * OpenORB Any class, and it guards the cast in extract.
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

    public static void insert(org.omg.CORBA.Any any, ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExt that) {
        any.insert_Streamable(new ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExtHolder(that));
    }

    public static ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExt extract(org.omg.CORBA.Any any) {
        // A mismatched TypeCode is rejected with MARSHAL before anything is decoded.
        if (!any.type().equal(type())) {
            throw new org.omg.CORBA.MARSHAL();
        }
        // Under OpenORB a holder already stored in the Any is returned without decoding; a
        // BAD_INV_ORDER from extract_Streamable is swallowed, and the value is decoded instead.
        if (HAS_OPENORB && any instanceof org.openorb.CORBA.Any) {
            org.openorb.CORBA.Any _any = (org.openorb.CORBA.Any) any;
            try {
                org.omg.CORBA.portable.Streamable _str = _any.extract_Streamable();
                if (_str instanceof ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExtHolder) {
                    return ((ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExtHolder) _str).value;
                }
            } catch (org.omg.CORBA.BAD_INV_ORDER _ex) {
            }

            ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExtHolder _h = new ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExtHolder(read(any.create_input_stream()));
            // The decoded holder is stored back so a repeat extract on this Any takes the path
            // above.
            any.insert_Streamable(_h);
            return _h.value;
        } else {
            return read(any.create_input_stream());
        }
    }
    /**
     * Set only during the build in type(). A call that comes back in while it is set gets a
     * recursive TypeCode for _id instead of starting another build.
     */
    private static boolean _working = false;

    //
    // Get the TypeCode object associated with this type
    //
    public static org.omg.CORBA.TypeCode type() {
        if (_tc == null) {
            // Locking on the TypeCode class and rechecking _tc stops two threads that both saw
            // null from building it twice.
            synchronized (org.omg.CORBA.TypeCode.class) {
                if (_tc != null) {
                    return _tc;
                }
                if (_working) {
                    return org.omg.CORBA.ORB.init().create_recursive_tc(_id);
                }
                _working = true;

                org.omg.CORBA.ORB orb = ORB.init();
                // Array index is wire position, so members 0 to 9 must keep the order used by read
                // and write.
                org.omg.CORBA.StructMember[] _members = new org.omg.CORBA.StructMember[10];
                _members[0] = new org.omg.CORBA.StructMember();
                _members[0].name = "parId";
                _members[0].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_string);
                _members[1] = new org.omg.CORBA.StructMember();
                _members[1].name = "parName";
                _members[1].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_string);
                _members[2] = new org.omg.CORBA.StructMember();
                _members[2].name = "unit";
                _members[2].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_string);
                _members[3] = new org.omg.CORBA.StructMember();
                _members[3].name = "value";
                // value, min, max and stepSize all use the JacValueTypeHelper TypeCode, so they
                // share one encoding.
                _members[3].type = ch.bruker.jac.server.corba.ifc.jacCommon.JacValueTypeHelper.type();
                _members[4] = new org.omg.CORBA.StructMember();
                _members[4].name = "min";
                _members[4].type = ch.bruker.jac.server.corba.ifc.jacCommon.JacValueTypeHelper.type();
                _members[5] = new org.omg.CORBA.StructMember();
                _members[5].name = "max";
                _members[5].type = ch.bruker.jac.server.corba.ifc.jacCommon.JacValueTypeHelper.type();
                _members[6] = new org.omg.CORBA.StructMember();
                _members[6].name = "allowedValues";
                // The member TypeCode comes from JacAllowedValueSeqHelper, the same helper that
                // read and write use for allowedValues.
                _members[6].type = ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacAllowedValueSeqHelper.type();
                _members[7] = new org.omg.CORBA.StructMember();
                _members[7].name = "stepSize";
                _members[7].type = ch.bruker.jac.server.corba.ifc.jacCommon.JacValueTypeHelper.type();
                _members[8] = new org.omg.CORBA.StructMember();
                _members[8].name = "accessLevel";
                // tk_long is the 32-bit IDL integer that read_long and write_long carry for
                // accessLevel.
                _members[8].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_long);
                _members[9] = new org.omg.CORBA.StructMember();
                _members[9].name = "format";
                _members[9].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_string);
                _tc = orb.create_struct_tc(id(), "JacPropertyExt", _members);
                // The flag is cleared only after _tc is set, so a call that comes back in is never
                // given an unfinished TypeCode.
                _working = false;
            }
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
      "IDL:ifc.corba.server.jac.bruker.ch/jac/JacControl/JacPropertyExt:1.0";

    /**
     * Fields are read strictly in member order: parId, parName, unit, value, min, max,
     * allowedValues, stepSize, accessLevel, format. Reordering any one step shifts every later
     * field.
     */
    public static ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExt read(org.omg.CORBA.portable.InputStream in) {
        ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExt result = new ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExt();
        result.parId = in.read_string();
        result.parName = in.read_string();
        result.unit = in.read_string();
        result.value = ch.bruker.jac.server.corba.ifc.jacCommon.JacValueTypeHelper.read(in);
        result.min = ch.bruker.jac.server.corba.ifc.jacCommon.JacValueTypeHelper.read(in);
        result.max = ch.bruker.jac.server.corba.ifc.jacCommon.JacValueTypeHelper.read(in);
        // The allowed values are decoded by JacAllowedValueSeqHelper, so they use that helper's
        // layout.
        result.allowedValues = ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacAllowedValueSeqHelper.read(in);
        result.stepSize = ch.bruker.jac.server.corba.ifc.jacCommon.JacValueTypeHelper.read(in);
        result.accessLevel = in.read_long();
        result.format = in.read_string();
        return result;
    }

    /**
     * Must mirror read exactly. Each field of s is passed on as held, so null handling is left to
     * the stream and the helpers.
     */
    public static void write(org.omg.CORBA.portable.OutputStream out, ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExt s) {
        out.write_string(s.parId);
        out.write_string(s.parName);
        out.write_string(s.unit);
        ch.bruker.jac.server.corba.ifc.jacCommon.JacValueTypeHelper.write(out, s.value);
        ch.bruker.jac.server.corba.ifc.jacCommon.JacValueTypeHelper.write(out, s.min);
        ch.bruker.jac.server.corba.ifc.jacCommon.JacValueTypeHelper.write(out, s.max);
        ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacAllowedValueSeqHelper.write(out, s.allowedValues);
        ch.bruker.jac.server.corba.ifc.jacCommon.JacValueTypeHelper.write(out, s.stepSize);
        out.write_long(s.accessLevel);
        out.write_string(s.format);
    }
}
