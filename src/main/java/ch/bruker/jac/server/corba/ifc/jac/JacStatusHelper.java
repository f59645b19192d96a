/*
 * Converts JacStatus object references to and from the forms the CORBA ORB moves around: Any
 * values, portable streams, and typed references narrowed from plain CORBA objects. type() builds
 * the interface TypeCode from the repository id on first use and keeps it; extract compares it
 * before unpacking, and the Holder also returns it. narrow and unchecked_narrow wrap a foreign
 * reference in a _JacStatusStub that shares the reference's delegate, so later calls reach the
 * same target through the stub.
 */
package ch.bruker.jac.server.corba.ifc.jac;

public class JacStatusHelper
{
  public static void insert (org.omg.CORBA.Any a, ch.bruker.jac.server.corba.ifc.jac.JacStatus that)
  {
    a.insert_Object (that, type ());
  }

  public static ch.bruker.jac.server.corba.ifc.jac.JacStatus extract (org.omg.CORBA.Any a)
  {
    // A different TypeCode means the Any holds some other type, so this is reported as MARSHAL
    // instead of attempting a cast.
    if ( !a.type().equal(type()))
      throw new org.omg.CORBA.MARSHAL();
    try {
      return ch.bruker.jac.server.corba.ifc.jac.JacStatusHelper.narrow (a.extract_Object ());
    } catch (org.omg.CORBA.BAD_PARAM e) {
      throw new org.omg.CORBA.MARSHAL(e.getMessage());
    }
  }

  /**
   * Cache for type(); null until the first call.
   */
  private static org.omg.CORBA.TypeCode _tc = null;
  public static org.omg.CORBA.TypeCode type ()
  {
    if (_tc == null)
    {
      // The no-argument ORB.init() returns the singleton ORB, which is only used here to create
      // the TypeCode.
      org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init ();
      _tc = orb.create_interface_tc (ch.bruker.jac.server.corba.ifc.jac.JacStatusHelper.id (), "JacStatus");
      }
    return _tc;
  }

  public static String id ()
  {
    return _id;
  }

  private static final String _id = "IDL:ifc.corba.server.jac.bruker.ch/jac/JacStatus:1.0";

  public static ch.bruker.jac.server.corba.ifc.jac.JacStatus read (org.omg.CORBA.portable.InputStream istream)
  {
    // Passing the stub class lets the ORB build a _JacStatusStub directly for the received
    // reference, so the cast holds.
    return (ch.bruker.jac.server.corba.ifc.jac.JacStatus) istream.read_Object (ch.bruker.jac.server.corba.ifc.jac._JacStatusStub.class);
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, ch.bruker.jac.server.corba.ifc.jac.JacStatus value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  public static ch.bruker.jac.server.corba.ifc.jac.JacStatus narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof ch.bruker.jac.server.corba.ifc.jac.JacStatus)
      return (ch.bruker.jac.server.corba.ifc.jac.JacStatus)obj;
    else if (obj._is_a (id ()))
    {
      ch.bruker.jac.server.corba.ifc.jac._JacStatusStub stub = new ch.bruker.jac.server.corba.ifc.jac._JacStatusStub ();
      // The new stub shares obj's delegate, so it addresses the same target object as obj.
      stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
      return stub;
    }
    else
      throw new org.omg.CORBA.BAD_PARAM ();
  }

  public static ch.bruker.jac.server.corba.ifc.jac.JacStatus unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof ch.bruker.jac.server.corba.ifc.jac.JacStatus)
      return (ch.bruker.jac.server.corba.ifc.jac.JacStatus)obj;
    else
    {
      // Unlike narrow, no _is_a check is made, so a reference of the wrong type is not detected
      // here.
      ch.bruker.jac.server.corba.ifc.jac._JacStatusStub stub = new ch.bruker.jac.server.corba.ifc.jac._JacStatusStub ();
      stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
      return stub;
    }
  }

}
