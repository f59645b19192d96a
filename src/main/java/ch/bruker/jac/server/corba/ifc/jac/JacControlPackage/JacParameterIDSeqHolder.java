/*
 * Holds a String array so it can be passed as a CORBA Streamable or stored in an Any. All encoding
 * and the TypeCode come from JacParameterIDSeqHelper, which also creates this holder in insert and
 * checks for it in extract.
 */
package ch.bruker.jac.server.corba.ifc.jac.JacControlPackage;

/**
 * parameter set id sequence 
 */

final public class JacParameterIDSeqHolder implements org.omg.CORBA.portable.Streamable
{
  public java.lang.String[] value;

  public JacParameterIDSeqHolder()
  {
  }

  public JacParameterIDSeqHolder(java.lang.String[] initialValue)
  {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream in)
  {
    // The decoded array replaces the held reference instead of filling the old array.
    value = ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacParameterIDSeqHelper.read(in);
  }

  public void _write(org.omg.CORBA.portable.OutputStream out)
  {
    ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacParameterIDSeqHelper.write(out, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacParameterIDSeqHelper.type();
  }

}
