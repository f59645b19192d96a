/*
 * Holds a JacProperty array as a Streamable for out and inout arguments or Any insertion. _read,
 * _write and _type delegate to JacPropertySeqHelper, and value starts null until set or read.
 */
package ch.bruker.jac.server.corba.ifc.jacCommon;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class JacPropertySeqHolder implements Streamable {

    public JacProperty[] value;

    public JacPropertySeqHolder() {
    }

    public JacPropertySeqHolder(JacProperty[] initial) {
        value = initial;
    }

    public void _read(InputStream i) {
        value = JacPropertySeqHelper.read(i);
    }

    public void _write(OutputStream o) {
        JacPropertySeqHelper.write(o, value);
    }

    public TypeCode _type() {
        return JacPropertySeqHelper.type();
    }

}
