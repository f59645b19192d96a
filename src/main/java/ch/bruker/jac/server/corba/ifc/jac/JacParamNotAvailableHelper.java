/*
 * Marshals JacParamNotAvailable: write puts the repository ID, parId and statement on a stream,
 * and read takes them off in the same order. insert wraps the exception in a holder, and extract
 * checks the Any's type before reading the value back. A caching path in extract runs only when
 * the OpenORB Any class is loadable and the Any is an instance of it. type() builds the exception
 * TypeCode once and caches it.
 */
package ch.bruker.jac.server.corba.ifc.jac;

public class JacParamNotAvailableHelper
{
   /** A boolean True, if OPENORB is available in the Classpath **/
   private static final boolean HAS_OPENORB = hasOpenORB();

   /** @return True, if OPENORB available in the Classpath **/
   private static boolean hasOpenORB()
   {
      // Probes the context class loader once, during class initialisation. When the class is
      // missing the result stays false, and extract takes the plain stream path.
      boolean result = false;
      try
      {
         java.lang.Thread.currentThread().getContextClassLoader().
               loadClass("org.openorb.CORBA.Any");
         result = true;
      }
      catch(java.lang.ClassNotFoundException ex)
      {
         // org.openorb.CORBA.Any not found
      }
      return result;
   }


   public static void insert(org.omg.CORBA.Any a, JacParamNotAvailable that)
   {
      
      a.insert_Streamable(
            new  JacParamNotAvailableHolder(that));
      
   }

   /**
    * Extract a JacParamNotAvailable from an any
    * The extract_Streamable method is only used if OPENORB is in the CLASSPATH
    */
   public static JacParamNotAvailable extract(org.omg.CORBA.Any a)
   {
      // Any other type in the Any is rejected with MARSHAL before anything is read.
      if (!a.type().equal(type())) 
         throw new org.omg.CORBA.MARSHAL();
   
      if(HAS_OPENORB && a instanceof org.openorb.CORBA.Any)
         {
         org.openorb.CORBA.Any v_any = (org.openorb.CORBA.Any) a;
      
         // An Any that already holds this exception's holder is answered directly. Otherwise the
         // value is decoded from the Any's stream and stored back as a holder, so a later extract
         // finds it.
         try {
            org.omg.CORBA.portable.Streamable v_result = v_any.extract_Streamable();
            if (v_result instanceof JacParamNotAvailableHolder)
            {
               return ((JacParamNotAvailableHolder)v_result).value;
            }
         }
         catch(org.omg.CORBA.BAD_INV_ORDER e) { /** Streamable not inserted */ }
	
         JacParamNotAvailableHolder v_holder = new JacParamNotAvailableHolder(
                     JacParamNotAvailableHelper.read(a.create_input_stream()));
         a.insert_Streamable(v_holder);
         return v_holder.value;
      }
      else // not an OPENORB Any
         return JacParamNotAvailableHelper.read(a.create_input_stream());
   }

   private static org.omg.CORBA.TypeCode _tc = null;
   private static boolean _working = false;
   public static org.omg.CORBA.TypeCode type()
   {
      // Checked again under the lock because another thread may have built the code while this one
      // waited. _working marks construction in progress: a re-entry on the same thread, which the
      // reentrant lock allows, gets a recursive TypeCode by ID instead of looping.
      if (_tc == null)
      {
         synchronized ( org.omg.CORBA.TypeCode.class )
         {
            if ( _tc != null)
               return _tc;
            if (_working)
               return org.omg.CORBA.ORB.init().create_recursive_tc ( id() );
            _working = true;
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init ();
            org.omg.CORBA.StructMember _members[] = null;
            // The two string members follow the same order that write and read use: parId, then
            // statement.
            _members = new org.omg.CORBA.StructMember [2];
            _members [0] = new org.omg.CORBA.StructMember ();
            _members [0].name = "parId";
            _members [0].type = orb.get_primitive_tc ( org.omg.CORBA.TCKind.tk_string ); 
            _members [1] = new org.omg.CORBA.StructMember ();
            _members [1].name = "statement";
            _members [1].type = orb.get_primitive_tc ( org.omg.CORBA.TCKind.tk_string ); 
            _tc = orb.create_exception_tc(JacParamNotAvailableHelper.id(), "JacParamNotAvailable", _members );
            _working = false;
         }
      }
      return _tc;
   }

   public static String id()
   {
      return "IDL:ifc.corba.server.jac.bruker.ch/jac/JacParamNotAvailable:1.0";
   }

   public static JacParamNotAvailable read(org.omg.CORBA.portable.InputStream istream)
   {
      // The repository ID precedes the members, as write puts it there; a different ID throws
      // MARSHAL before any field is read.
      JacParamNotAvailable value = new JacParamNotAvailable();
      // read and check the repository ID
      if (!istream.read_string().equals(id()))
         throw new org.omg.CORBA.MARSHAL();
      
      value.parId = istream.read_string();
      value.statement = istream.read_string();
      return value;
   }

   public static void write(org.omg.CORBA.portable.OutputStream ostream, JacParamNotAvailable value)
   {
      // write the repository ID
      ostream.write_string(id());
      
      // Field order mirrors read: parId, then statement.
      ostream.write_string(value.parId);
      ostream.write_string(value.statement);
   }

}
