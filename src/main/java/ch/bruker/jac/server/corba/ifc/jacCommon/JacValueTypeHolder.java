/*
 * Holds a JacValueType as a Streamable for out and inout arguments or Any insertion. _read, _write
 * and _type delegate to JacValueTypeHelper, and value starts null until set or read.
 */
package ch.bruker.jac.server.corba.ifc.jacCommon;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class JacValueTypeHolder implements Streamable {

    public JacValueType value;

    public JacValueTypeHolder() {
    }

    public JacValueTypeHolder(JacValueType initial) {
        value = initial;
    }

    public void _read(InputStream i) {
        value = JacValueTypeHelper.read(i);
    }

    public void _write(OutputStream o) {
        JacValueTypeHelper.write(o, value);
    }

    public TypeCode _type() {
        return JacValueTypeHelper.type();
    }

}
