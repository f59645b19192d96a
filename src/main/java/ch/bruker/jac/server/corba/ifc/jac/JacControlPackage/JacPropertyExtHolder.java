/*
 * Holds one JacPropertyExt so it can be passed as a CORBA Streamable. Encoding and the TypeCode
 * come from JacPropertyExtHelper, which creates this holder in insert and looks for it in extract.
 */
package ch.bruker.jac.server.corba.ifc.jac.JacControlPackage;

/**
 * Properties Jac device extended.
 */
final public class JacPropertyExtHolder implements org.omg.CORBA.portable.Streamable {

    public ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExt value;

    public JacPropertyExtHolder() {
    }

    public JacPropertyExtHolder(ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExt initialValue) {
        value = initialValue;
    }

    @Override
    public void _read(org.omg.CORBA.portable.InputStream in) {
        // Replaces the held reference with a newly decoded struct rather than updating the old
        // one.
        value = ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExtHelper.read(in);
    }

    @Override
    public void _write(org.omg.CORBA.portable.OutputStream out) {
        // Encodes the struct held at call time, in the member order that the helper defines.
        ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExtHelper.write(out, value);
    }

    @Override
    public org.omg.CORBA.TypeCode _type() {
        return ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExtHelper.type();
    }

}
