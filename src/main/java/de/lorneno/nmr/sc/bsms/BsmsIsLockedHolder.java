/*
 * Holds a BsmsIsLocked so it can be passed as an out or inout argument. Reading, writing and the
 * TypeCode are handled by BsmsIsLockedHelper.
 */
package de.lorneno.nmr.sc.bsms;

final public class BsmsIsLockedHolder implements org.omg.CORBA.portable.Streamable {
    public de.lorneno.nmr.sc.bsms.BsmsIsLocked value = null;

    public BsmsIsLockedHolder() {
    }

    public BsmsIsLockedHolder(de.lorneno.nmr.sc.bsms.BsmsIsLocked initial) {
        value = initial;
    }

    public void _read(org.omg.CORBA.portable.InputStream istream) {
        // Replaces value with a new exception object built from the stream. The old value is not
        // reused.
        value = BsmsIsLockedHelper.read(istream);
    }

    public void _write(org.omg.CORBA.portable.OutputStream ostream) {
        BsmsIsLockedHelper.write(ostream, value);
    }

    public org.omg.CORBA.TypeCode _type() {
        return BsmsIsLockedHelper.type();
    }

}
