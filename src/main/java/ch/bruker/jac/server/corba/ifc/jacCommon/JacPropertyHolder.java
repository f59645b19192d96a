/*
 * Holds a single JacProperty as a Streamable for out and inout arguments or Any insertion, with
 * _read, _write and _type delegated to JacPropertyHelper; value starts null.
 */
package ch.bruker.jac.server.corba.ifc.jacCommon;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class JacPropertyHolder implements Streamable {

    public JacProperty value;

    public JacPropertyHolder() {
    }

    public JacPropertyHolder(JacProperty initial) {
        value = initial;
    }

    public void _read(InputStream i) {
        value = JacPropertyHelper.read(i);
    }

    public void _write(OutputStream o) {
        JacPropertyHelper.write(o, value);
    }

    public TypeCode _type() {
        return JacPropertyHelper.type();
    }

}
