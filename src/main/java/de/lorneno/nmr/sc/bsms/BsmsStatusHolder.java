/*
 * Holds a BsmsStatus in a mutable value field so it can be passed as an out or inout argument.
 * Reading, writing and the TypeCode are handled by BsmsStatusHelper.
 */
package de.lorneno.nmr.sc.bsms;

final public class BsmsStatusHolder implements org.omg.CORBA.portable.Streamable {
    public de.lorneno.nmr.sc.bsms.BsmsStatus value = null;

    public BsmsStatusHolder() {
    }

    public BsmsStatusHolder(de.lorneno.nmr.sc.bsms.BsmsStatus initial) {
        value = initial;
    }

    public void _read(org.omg.CORBA.portable.InputStream istream) {
        // Overwrites value with the result of BsmsStatusHelper.read on this stream.
        value = BsmsStatusHelper.read(istream);
    }

    public void _write(org.omg.CORBA.portable.OutputStream ostream) {
        BsmsStatusHelper.write(ostream, value);
    }

    public org.omg.CORBA.TypeCode _type() {
        return BsmsStatusHelper.type();
    }

}
