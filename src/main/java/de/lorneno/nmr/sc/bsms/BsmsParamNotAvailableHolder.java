/*
 * Holds a BsmsParamNotAvailable so it can be passed as an out or inout argument. Reading, writing
 * and the TypeCode are handled by BsmsParamNotAvailableHelper.
 */
package de.lorneno.nmr.sc.bsms;

final public class BsmsParamNotAvailableHolder implements org.omg.CORBA.portable.Streamable {
    public de.lorneno.nmr.sc.bsms.BsmsParamNotAvailable value = null;

    public BsmsParamNotAvailableHolder() {
    }

    public BsmsParamNotAvailableHolder(de.lorneno.nmr.sc.bsms.BsmsParamNotAvailable initial) {
        value = initial;
    }

    public void _read(org.omg.CORBA.portable.InputStream istream) {
        // Replaces value with whatever BsmsParamNotAvailableHelper.read builds from the stream.
        // The previous value is dropped.
        value = BsmsParamNotAvailableHelper.read(istream);
    }

    public void _write(org.omg.CORBA.portable.OutputStream ostream) {
        BsmsParamNotAvailableHelper.write(ostream, value);
    }

    public org.omg.CORBA.TypeCode _type() {
        return BsmsParamNotAvailableHelper.type();
    }

}
