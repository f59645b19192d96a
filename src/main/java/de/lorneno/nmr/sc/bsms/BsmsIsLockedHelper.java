/*
 * Marshals BsmsIsLocked exceptions to and from CORBA streams and Any values, and builds their
 * exception TypeCode. write sends the repository id followed by the four fields, and read takes
 * them in exactly that order. type() builds the member list once and caches it for insert and
 * BsmsIsLockedHolder.
 */
package de.lorneno.nmr.sc.bsms;

abstract public class BsmsIsLockedHelper {
    private static String repositoryId = "IDL:sc.nmr.lorneno.de/bsms/BsmsIsLocked:1.0";

    public static void insert(org.omg.CORBA.Any any, de.lorneno.nmr.sc.bsms.BsmsIsLocked that) {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        any.type(type());
        write(out, that);
        any.read_value(out.create_input_stream(), type());
    }

    public static de.lorneno.nmr.sc.bsms.BsmsIsLocked extract(org.omg.CORBA.Any any) {
        return read(any.create_input_stream());
    }

    private static org.omg.CORBA.TypeCode _tc = null;
    /**
     * Set to true while the TypeCode is being built. A nested call during that time gets a
     * recursive TypeCode for this id instead of starting a second build.
     */
    private static boolean _active = false;

    synchronized public static org.omg.CORBA.TypeCode type() {
        if (_tc == null) {
            // The null check is repeated while holding a lock on TypeCode.class, so the structure
            // is built only once.
            synchronized (org.omg.CORBA.TypeCode.class) {
                if (_tc == null) {
                    if (_active) {
                        return org.omg.CORBA.ORB.init().create_recursive_tc(repositoryId);
                    }
                    _active = true;
                    org.omg.CORBA.StructMember[] _members = new org.omg.CORBA.StructMember[4];
                    org.omg.CORBA.TypeCode _tcOf_members = null;
                    // A string bound of 0 means the string is unbounded. lockDuration is a CORBA
                    // long, which is 32 bits, the same as a Java int.
                    _tcOf_members = org.omg.CORBA.ORB.init().create_string_tc(0);
                    _members[0] = new org.omg.CORBA.StructMember("keyOwner", _tcOf_members, null);
                    _tcOf_members = org.omg.CORBA.ORB.init().get_primitive_tc(
                            org.omg.CORBA.TCKind.tk_long);
                    _members[1] = new org.omg.CORBA.StructMember("lockDuration", _tcOf_members,
                            null);
                    _tcOf_members = org.omg.CORBA.ORB.init().create_string_tc(0);
                    _members[2] = new org.omg.CORBA.StructMember("parId", _tcOf_members, null);
                    _tcOf_members = org.omg.CORBA.ORB.init().create_string_tc(0);
                    _members[3] = new org.omg.CORBA.StructMember("parGroup", _tcOf_members, null);
                    _tc = org.omg.CORBA.ORB.init().create_exception_tc(id(), "BsmsIsLocked",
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

    public static de.lorneno.nmr.sc.bsms.BsmsIsLocked read(org.omg.CORBA.portable.InputStream istream) {
        de.lorneno.nmr.sc.bsms.BsmsIsLocked value = new de.lorneno.nmr.sc.bsms.BsmsIsLocked();

        // skip the repository id
        istream.read_string();
        // Fields are read in the same order write sends them: keyOwner, lockDuration, parId,
        // parGroup.
        value.keyOwner = istream.read_string();
        value.lockDuration = istream.read_long();
        value.parId = istream.read_string();
        value.parGroup = istream.read_string();
        return value;
    }

    public static void write(org.omg.CORBA.portable.OutputStream ostream,
            de.lorneno.nmr.sc.bsms.BsmsIsLocked value) {
        // The repository id is written ahead of the fields, and read skips it before reading them.
        ostream.write_string(id());
        ostream.write_string(value.keyOwner);
        ostream.write_long(value.lockDuration);
        ostream.write_string(value.parId);
        ostream.write_string(value.parGroup);
    }

}
