/*
 * Holds a BsmsControl reference in a mutable value field so it can be passed as an out or inout
 * argument. Reading, writing and the TypeCode are all handled by BsmsControlHelper.
 */
package de.lorneno.nmr.sc.bsms;

final public class BsmsControlHolder implements org.omg.CORBA.portable.Streamable {
    public de.lorneno.nmr.sc.bsms.BsmsControl value = null;

    public BsmsControlHolder() {
    }

    public BsmsControlHolder(de.lorneno.nmr.sc.bsms.BsmsControl initial) {
        value = initial;
    }

    public void _read(org.omg.CORBA.portable.InputStream istream) {
        // Replaces value with the reference read from the stream. The result is null if
        // BsmsControlHelper.read returns null.
        value = BsmsControlHelper.read(istream);
    }

    public void _write(org.omg.CORBA.portable.OutputStream ostream) {
        BsmsControlHelper.write(ostream, value);
    }

    public org.omg.CORBA.TypeCode _type() {
        return BsmsControlHelper.type();
    }

}
