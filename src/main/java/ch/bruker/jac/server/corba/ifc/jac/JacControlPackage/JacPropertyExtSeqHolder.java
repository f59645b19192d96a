/*
 * Holds a JacPropertyExt array as a Streamable for out and inout arguments or insertion into an
 * Any. _read, _write and _type all delegate to JacPropertyExtSeqHelper, and value stays null until
 * it is set or read.
 */
package ch.bruker.jac.server.corba.ifc.jac.JacControlPackage;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class JacPropertyExtSeqHolder implements Streamable {

    public JacPropertyExt[] value;

    public JacPropertyExtSeqHolder() {
    }

    public JacPropertyExtSeqHolder(JacPropertyExt[] initial) {
        this.value = initial;
    }

    public void _read(InputStream i) {
        value = JacPropertyExtSeqHelper.read(i);
    }

    public void _write(OutputStream o) {
        JacPropertyExtSeqHelper.write(o, value);
    }

    public TypeCode _type() {
        return JacPropertyExtSeqHelper.type();
    }

}
