/*
 * Converts BsmsControl object references to and from CORBA streams and Any values. It also turns a
 * generic CORBA object reference into a typed BsmsControl proxy. read takes the object from the
 * stream and passes it to narrow, which wraps that object's delegate in a _BsmsControlStub. type()
 * builds one interface TypeCode on first use and caches it; insert and BsmsControlHolder both use
 * that cached TypeCode.
 */
package de.lorneno.nmr.sc.bsms;

abstract public class BsmsControlHelper {
    private static String repositoryId = "IDL:sc.nmr.lorneno.de/bsms/BsmsControl:1.0";

    public static void insert(org.omg.CORBA.Any any, de.lorneno.nmr.sc.bsms.BsmsControl that) {
        // The Any gets the interface TypeCode first. The reference is then written to a separate
        // stream, and the Any reads its value back from that stream's contents.
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        any.type(type());
        write(out, that);
        any.read_value(out.create_input_stream(), type());
    }

    public static de.lorneno.nmr.sc.bsms.BsmsControl extract(org.omg.CORBA.Any any) {
        return read(any.create_input_stream());
    }

    private static org.omg.CORBA.TypeCode _tc = null;

    synchronized public static org.omg.CORBA.TypeCode type() {
        // The TypeCode is built on the first call only. The method is synchronized, so callers
        // running at the same time get the same cached instance.
        if (_tc == null)
            _tc = org.omg.CORBA.ORB.init().create_interface_tc(id(), "BsmsControl");
        return _tc;
    }

    public static String id() {
        return repositoryId;
    }

    public static de.lorneno.nmr.sc.bsms.BsmsControl read(org.omg.CORBA.portable.InputStream istream) {
        return narrow(istream.read_Object(_BsmsControlStub.class));
    }

    public static void write(org.omg.CORBA.portable.OutputStream ostream,
            de.lorneno.nmr.sc.bsms.BsmsControl value) {
        ostream.write_Object(value);
    }

    public static de.lorneno.nmr.sc.bsms.BsmsControl narrow(org.omg.CORBA.Object that) {
        // A null reference comes back as null. An object that already is a BsmsControl is returned
        // without wrapping.
        if (that == null)
            return null;
        if (that instanceof de.lorneno.nmr.sc.bsms.BsmsControl)
            return (de.lorneno.nmr.sc.bsms.BsmsControl) that;
        // If the object does not report this repository id, BAD_PARAM is thrown before any stub is
        // made.
        if (!that._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        // The new stub takes over the existing delegate, so it talks to the same object as the
        // reference it was made from.
        org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) that)._get_delegate();
        _BsmsControlStub stub = new _BsmsControlStub();
        stub._set_delegate(delegate);
        return (de.lorneno.nmr.sc.bsms.BsmsControl) stub;
    }

    public static de.lorneno.nmr.sc.bsms.BsmsControl unchecked_narrow(org.omg.CORBA.Object that) {
        if (that == null)
            return null;
        if (that instanceof de.lorneno.nmr.sc.bsms.BsmsControl)
            return (de.lorneno.nmr.sc.bsms.BsmsControl) that;
        // Unlike narrow, this skips the _is_a check, so any non-null reference that is not already
        // a BsmsControl is wrapped in a stub.
        org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) that)._get_delegate();
        _BsmsControlStub stub = new _BsmsControlStub();
        stub._set_delegate(delegate);
        return (de.lorneno.nmr.sc.bsms.BsmsControl) stub;
    }
}
