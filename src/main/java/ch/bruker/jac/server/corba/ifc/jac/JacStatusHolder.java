/*
 * Holder that carries a JacStatus reference for out and inout parameters; _read, _write and _type
 * all go through JacStatusHelper, and value stays null until it is set or read.
 */
package ch.bruker.jac.server.corba.ifc.jac;

public final class JacStatusHolder implements org.omg.CORBA.portable.Streamable
{
  public ch.bruker.jac.server.corba.ifc.jac.JacStatus value = null;

  public JacStatusHolder ()
  {
  }

  public JacStatusHolder (ch.bruker.jac.server.corba.ifc.jac.JacStatus initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = ch.bruker.jac.server.corba.ifc.jac.JacStatusHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    ch.bruker.jac.server.corba.ifc.jac.JacStatusHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return ch.bruker.jac.server.corba.ifc.jac.JacStatusHelper.type ();
  }

}
