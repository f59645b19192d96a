/*
 * Streamable wrapper for one JacControl reference, for places that need a Streamable such as an
 * Any or an out parameter; reading, writing and the type all come from JacControlHelper.
 */
package ch.bruker.jac.server.corba.ifc.jac;

/**
 * Holder for the JacControl interface.
 */
public final class JacControlHolder implements org.omg.CORBA.portable.Streamable
{
   public JacControl value = null;

   public JacControlHolder()
   {
   }

   public JacControlHolder(JacControl initialValue)
   {
      value = initialValue;
   }

   public void _read(org.omg.CORBA.portable.InputStream i)
   {
      value = JacControlHelper.read(i);
   }

   public void _write(org.omg.CORBA.portable.OutputStream o)
   {
      JacControlHelper.write(o, value);
   }

   public org.omg.CORBA.TypeCode _type()
   {
      return JacControlHelper.type();
   }

}
