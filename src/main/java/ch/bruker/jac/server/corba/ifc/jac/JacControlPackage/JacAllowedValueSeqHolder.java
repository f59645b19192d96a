/*
 * Holds an array of JacPropertyEntryName so it can be passed as a CORBA Streamable, for example
 * inside an Any. Reading, writing and the TypeCode are all delegated to JacAllowedValueSeqHelper,
 * so this class adds no encoding of its own.
 */
package ch.bruker.jac.server.corba.ifc.jac.JacControlPackage;

/**
 * Allowed value sequence 
 */

final public class JacAllowedValueSeqHolder implements org.omg.CORBA.portable.Streamable
{
  public ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyEntryName[] value;

  public JacAllowedValueSeqHolder()
  {
  }

  public JacAllowedValueSeqHolder(ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyEntryName[] initialValue)
  {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream in)
  {
    // The decoded array replaces whatever was held before; nothing is merged.
    value = ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacAllowedValueSeqHelper.read(in);
  }

  public void _write(org.omg.CORBA.portable.OutputStream out)
  {
    ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacAllowedValueSeqHelper.write(out, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacAllowedValueSeqHelper.type();
  }

}
