/*
 * Marshals JacPropertyEntryName as the CORBA struct of the same name and moves it in and out of an
 * Any. read and write handle the two members in the same order as the TypeCode built by type():
 * value through JacValueTypeHelper, then name as a string. extract checks the Any's TypeCode, then
 * either returns the value of a stored JacPropertyEntryNameHolder or decodes it from the stream.
 * type() builds its TypeCode once under a lock and caches it in _tc.
 */
package ch.bruker.jac.server.corba.ifc.jac.JacControlPackage;

import org.omg.CORBA.ORB;

/**
 * name value pair, used for properties with discrete control 
 */

public class JacPropertyEntryNameHelper
{

  /**
   * Fixed at class initialization; it is true only if the context class loader could load the
   * OpenORB Any class.
   */
  private static final boolean HAS_OPENORB;
  static
  {
    boolean HAS_OPENORB_aux = false;
    try
    {
        Thread.currentThread().getContextClassLoader().loadClass ("org.openorb.CORBA.Any");
HAS_OPENORB_aux = true;
}
    catch (ClassNotFoundException cnf)
    {
    }

    HAS_OPENORB = HAS_OPENORB_aux;
  }
  private static org.omg.CORBA.TypeCode _tc = null;

  public static void insert(org.omg.CORBA.Any any, ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyEntryName that)
  {
    any.insert_Streamable(new ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyEntryNameHolder(that));
  }

  public static ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyEntryName extract(org.omg.CORBA.Any any)
  {
    if (!any.type().equal(type()))
        throw new org.omg.CORBA.MARSHAL();
    // When OpenORB is present a stored holder's value is returned directly; otherwise, or after a
    // swallowed BAD_INV_ORDER, the struct is decoded and the new holder is put back into the Any.
    if (HAS_OPENORB && any instanceof org.openorb.CORBA.Any)
    {
        org.openorb.CORBA.Any _any = (org.openorb.CORBA.Any)any;
        try
        {
            org.omg.CORBA.portable.Streamable _str = _any.extract_Streamable();
if (_str instanceof ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyEntryNameHolder)
return ((ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyEntryNameHolder)_str).value;
        }
catch (org.omg.CORBA.BAD_INV_ORDER _ex)
        {
        }

        ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyEntryNameHolder _h = new ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyEntryNameHolder(read(any.create_input_stream()));
        any.insert_Streamable(_h);
        return _h.value;
    }
    else
    {
        return read(any.create_input_stream());
    }
  }

  /**
   * True only while type() is building the struct TypeCode. A call that comes back in during that
   * build, through a member helper's type(), gets a recursive TypeCode for _id instead of starting
   * the build again.
   */
  private static boolean _working = false;
  //
  // Get the TypeCode object associated with this type
  //
  public static org.omg.CORBA.TypeCode type()
  {
    if (_tc == null)
    {
      // Locking on the shared TypeCode class object and checking _tc again means two threads that
      // both saw null build the TypeCode only once.
      synchronized(org.omg.CORBA.TypeCode.class)
      {
        if (_tc != null)
          return _tc;
if (_working)
          return org.omg.CORBA.ORB.init().create_recursive_tc(_id);
_working = true;
        org.omg.CORBA.ORB orb = ORB.init();
        org.omg.CORBA.StructMember[] _members = new org.omg.CORBA.StructMember[2];
        _members[0] = new org.omg.CORBA.StructMember();
        _members[0].name = "value";
        // Member order here sets the wire order that read and write follow.
        _members[0].type = ch.bruker.jac.server.corba.ifc.jacCommon.JacValueTypeHelper.type();
        _members[1] = new org.omg.CORBA.StructMember();
        _members[1].name = "name";
        _members[1].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_string);
        _tc = orb.create_struct_tc(id(), "JacPropertyEntryName", _members);
        _working = false;
      }
    }

    return _tc;
  }

  //
  // Get the type id or repository id or rep id
  //
  public static java.lang.String id()
  {
    return _id;
  }

  private static final java.lang.String _id =
        "IDL:ifc.corba.server.jac.bruker.ch/jac/JacControl/JacPropertyEntryName:1.0";

  public static ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyEntryName read(org.omg.CORBA.portable.InputStream in)
  {
    ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyEntryName result = new ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyEntryName();
    // Read order must match write and the member order of type(): value first, then name.
    result.value = ch.bruker.jac.server.corba.ifc.jacCommon.JacValueTypeHelper.read(in);
    result.name = in.read_string();
    return result;
  }

  public static void write(org.omg.CORBA.portable.OutputStream out, ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyEntryName s)
  {
    ch.bruker.jac.server.corba.ifc.jacCommon.JacValueTypeHelper.write(out, s.value);
    // A null name or value in s is passed on to the stream and helper as held.
    out.write_string(s.name);
  }

}
