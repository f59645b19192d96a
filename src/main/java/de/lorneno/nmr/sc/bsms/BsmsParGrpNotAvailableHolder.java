/*
 * Holds a BsmsParGrpNotAvailable so it can be passed as an out or inout argument. Reading, writing
 * and the TypeCode are handled by BsmsParGrpNotAvailableHelper.
 */
package de.lorneno.nmr.sc.bsms;

final public class BsmsParGrpNotAvailableHolder implements org.omg.CORBA.portable.Streamable {
    public de.lorneno.nmr.sc.bsms.BsmsParGrpNotAvailable value = null;

    public BsmsParGrpNotAvailableHolder() {
    }

    public BsmsParGrpNotAvailableHolder(de.lorneno.nmr.sc.bsms.BsmsParGrpNotAvailable initial) {
        value = initial;
    }

    public void _read(org.omg.CORBA.portable.InputStream istream) {
        // Replaces value with whatever BsmsParGrpNotAvailableHelper.read builds from the stream.
        // The previous value is dropped.
        value = BsmsParGrpNotAvailableHelper.read(istream);
    }

    public void _write(org.omg.CORBA.portable.OutputStream ostream) {
        BsmsParGrpNotAvailableHelper.write(ostream, value);
    }

    public org.omg.CORBA.TypeCode _type() {
        return BsmsParGrpNotAvailableHelper.type();
    }

}
