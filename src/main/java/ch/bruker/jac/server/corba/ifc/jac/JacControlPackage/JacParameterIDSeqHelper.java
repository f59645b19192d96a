/*
 * Converts a Java String array to and from the CORBA sequence alias JacParameterIDSeq, and moves
 * it in and out of an Any. insert wraps the array in a JacParameterIDSeqHolder. extract first
 * checks the Any's TypeCode against type(), then either takes the array from a stored holder or
 * decodes it with read. type() builds its TypeCode once and caches it in _tc, using id() as the
 * alias name, and read and write share one wire layout.
 */
package ch.bruker.jac.server.corba.ifc.jac.JacControlPackage;

import org.omg.CORBA.ORB;

/**
 * parameter set id sequence 
 */

public class JacParameterIDSeqHelper
{

  /**
   * Fixed at class initialization; it is true only if the thread's context class loader could load
   * the OpenORB Any class, and it guards the cast in extract.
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

  public static void insert(org.omg.CORBA.Any any, java.lang.String[] that)
  {
    any.insert_Streamable(new ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacParameterIDSeqHolder(that));
  }

  public static java.lang.String[] extract(org.omg.CORBA.Any any)
  {
    if (!any.type().equal(type()))
        throw new org.omg.CORBA.MARSHAL();
    // Under OpenORB a holder already stored in the Any is reused as is; a BAD_INV_ORDER from
    // extract_Streamable is swallowed, and the value is then decoded from the stream.
    if (HAS_OPENORB && any instanceof org.openorb.CORBA.Any)
    {
        org.openorb.CORBA.Any _any = (org.openorb.CORBA.Any)any;
        try
        {
            org.omg.CORBA.portable.Streamable _str = _any.extract_Streamable();
if (_str instanceof ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacParameterIDSeqHolder)
return ((ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacParameterIDSeqHolder)_str).value;
        }
catch (org.omg.CORBA.BAD_INV_ORDER _ex)
        {
        }

        ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacParameterIDSeqHolder _h = new ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacParameterIDSeqHolder(read(any.create_input_stream()));
        // Putting the decoded holder back lets a later extract on the same Any return it without
        // decoding again.
        any.insert_Streamable(_h);
        return _h.value;
    }
    else
    {
        return read(any.create_input_stream());
    }
  }

  //
  // Get the TypeCode object associated with this type
  //
  public static org.omg.CORBA.TypeCode type()
  {
    if (_tc == null)
    {
      org.omg.CORBA.ORB orb = ORB.init();
      // A bound of 0 makes the string sequence unbounded.
      _tc = orb.create_alias_tc(id(), "JacParameterIDSeq",
                                orb.create_sequence_tc(0, orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_string)));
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
        "IDL:ifc.corba.server.jac.bruker.ch/jac/JacControl/JacParameterIDSeq:1.0";

  public static java.lang.String[] read(org.omg.CORBA.portable.InputStream in)
  {
    java.lang.String[] result;
    // Wire layout is a ulong count followed by that many strings, so {"a","b"} is read as 2, "a",
    // "b". A count of 0 gives an empty array, and a count above Integer.MAX_VALUE becomes negative
    // as an int, so the allocation throws NegativeArraySizeException.
    int _len0 = in.read_ulong();
    result = new java.lang.String[_len0];
    for (int i = 0; i < result.length; i++)
    {
      result[i] = in.read_string();
    }

    return result;
  }

  public static void write(org.omg.CORBA.portable.OutputStream out, java.lang.String[] s)
  {
    // This must mirror read: the count first, then each string in index order. A null array throws
    // NullPointerException at s.length.
    out.write_ulong(s.length);
    for (int i = 0; i < s.length; i++)
    {
      out.write_string(s[i]);
    }
  }

}
