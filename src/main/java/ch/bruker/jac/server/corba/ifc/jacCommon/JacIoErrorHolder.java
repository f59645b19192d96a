/*
 * Holds a JacIoError as a Streamable so it can be inserted into and extracted from an Any, as
 * JacIoErrorHelper does. _read, _write and _type all delegate to that helper, and value starts
 * null.
 */
package ch.bruker.jac.server.corba.ifc.jacCommon;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class JacIoErrorHolder implements Streamable {

    public JacIoError value;

    public JacIoErrorHolder() {
    }

    public JacIoErrorHolder(JacIoError initial) {
        value = initial;
    }

    public void _read(InputStream i) {
        value = JacIoErrorHelper.read(i);
    }

    public void _write(OutputStream o) {
        JacIoErrorHelper.write(o, value);
    }

    public TypeCode _type() {
        return JacIoErrorHelper.type();
    }

}
