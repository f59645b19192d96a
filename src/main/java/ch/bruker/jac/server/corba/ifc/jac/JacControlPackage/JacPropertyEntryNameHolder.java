/*
 * Holds one JacPropertyEntryName so it can be passed as a CORBA Streamable.
 * JacPropertyEntryNameHelper does all the reading, writing and TypeCode work, creates this holder
 * in insert, and checks for it in extract.
 */
package ch.bruker.jac.server.corba.ifc.jac.JacControlPackage;

/**
 * name value pair, used for properties with discrete control 
 */

final public class JacPropertyEntryNameHolder implements org.omg.CORBA.portable.Streamable
{
  public ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyEntryName value;

  public JacPropertyEntryNameHolder()
  {
  }

  public JacPropertyEntryNameHolder(ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyEntryName initialValue)
  {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream in)
  {
    // Replaces the held reference with a newly decoded struct.
    value = ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyEntryNameHelper.read(in);
  }

  public void _write(org.omg.CORBA.portable.OutputStream out)
  {
    // Sends the value held at call time.
    ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyEntryNameHelper.write(out, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyEntryNameHelper.type();
  }

}
