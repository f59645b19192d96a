/*
 * Streamable wrapper for one JacParamNotAvailable, used by the helper's insert and extract; its
 * read, write and type calls go to JacParamNotAvailableHelper.
 */
package ch.bruker.jac.server.corba.ifc.jac;

/**
 * Holder for JacParamNotAvailable.
 */
public final class JacParamNotAvailableHolder implements org.omg.CORBA.portable.Streamable
{
   public JacParamNotAvailable value = null;

   public JacParamNotAvailableHolder()
   {
   }

   public JacParamNotAvailableHolder(JacParamNotAvailable initialValue)
   {
      value = initialValue;
   }

   public void _read(org.omg.CORBA.portable.InputStream i)
   {
      value = JacParamNotAvailableHelper.read(i);
   }

   public void _write(org.omg.CORBA.portable.OutputStream o)
   {
      JacParamNotAvailableHelper.write(o, value);
   }

   public org.omg.CORBA.TypeCode _type()
   {
      return JacParamNotAvailableHelper.type();
   }

}
