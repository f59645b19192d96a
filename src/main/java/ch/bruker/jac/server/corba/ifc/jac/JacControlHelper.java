/*
 * Converts JacControl references to and from CORBA Any values and marshaling streams, and turns
 * generic object references into JacControl stubs. type() builds the interface TypeCode on first
 * use and caches it. insert and extract both check against that TypeCode, while extract goes
 * through narrow and read goes through the stub class.
 */
package ch.bruker.jac.server.corba.ifc.jac;

/**
 * Helper for the JacControl interface.
 */
public class JacControlHelper
{
   public static void insert(org.omg.CORBA.Any a, JacControl that)
   {
      a.insert_Object(that, type());
   }

   public static JacControl extract(org.omg.CORBA.Any a)
   {
      // An Any holding any other type is rejected with MARSHAL. A BAD_PARAM from narrow is also
      // rethrown as MARSHAL, so callers see a single exception type.
      if (!a.type().equal(type()))
         throw new org.omg.CORBA.MARSHAL();
      try
      { return narrow(a.extract_Object()); }
      catch(org.omg.CORBA.BAD_PARAM ex)
      { throw new org.omg.CORBA.MARSHAL(ex.getMessage()); }
   }

   private static org.omg.CORBA.TypeCode _tc = null;
   public static org.omg.CORBA.TypeCode type()
   {
      if (_tc == null)
      {
         // The no-argument ORB.init returns the singleton ORB, which is enough to build a
         // TypeCode.
         org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
         _tc = orb.create_interface_tc(JacControlHelper.id(), "JacControl");
      }
      return _tc;
   }

   public static String id()
   {
      return "IDL:ifc.corba.server.jac.bruker.ch/jac/JacControl:1.0";
   }

   public static JacControl read(org.omg.CORBA.portable.InputStream istream)
   {
      return(JacControl)istream.read_Object(_JacControlStub.class);
   }

   public static void write(org.omg.CORBA.portable.OutputStream ostream, JacControl value)
   {
      ostream.write_Object(value);
   }

   /**
    * Returns null for null and casts a reference that is already a JacControl. Otherwise it checks
    * the repository ID with _is_a and throws BAD_PARAM on a mismatch. A match wraps the existing
    * delegate in a new stub, so the stub and the original reference share one delegate.
    */
   public static JacControl narrow(org.omg.CORBA.Object obj)
   {
      if (obj == null)
         return null;
      else if (obj instanceof JacControl)
         return (JacControl)obj;
      else if (!obj._is_a(id()))
         throw new org.omg.CORBA.BAD_PARAM();
      else
      {
         org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
         _JacControlStub stub = new _JacControlStub();
         stub._set_delegate(delegate);
         return stub;
      }
   }

   /**
    * Works like narrow but skips the _is_a check, so no type query is made and the reference's
    * type is not verified.
    */
   public static JacControl unchecked_narrow(org.omg.CORBA.Object obj)
   {
      if (obj == null)
         return null;
      else if (obj instanceof JacControl)
         return (JacControl)obj;
      else
      {
         org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
         _JacControlStub stub = new _JacControlStub();
         stub._set_delegate(delegate);
         return stub;
      }
   }

}
