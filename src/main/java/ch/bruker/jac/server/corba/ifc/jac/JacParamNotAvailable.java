/*
 * CORBA user exception reporting a parameter the server cannot provide, carrying its id in parId
 * and an explanation in statement.
 */
package ch.bruker.jac.server.corba.ifc.jac;

public final class JacParamNotAvailable extends org.omg.CORBA.UserException
{
   public String parId = null;
   public String statement = null;

   public JacParamNotAvailable()
   {
      super(JacParamNotAvailableHelper.id());
   } // ctor

   public JacParamNotAvailable(String _parId, String _statement)
   {
      super(JacParamNotAvailableHelper.id());
      parId = _parId;
      statement = _statement;
   } // ctor


   /**
    * Appends the reason to the repository ID to form the exception message.
    */
   public JacParamNotAvailable(String $reason, String _parId, String _statement)
   {
      super(JacParamNotAvailableHelper.id() + " " + $reason);
      parId = _parId;
      statement = _statement;
   } // ctor

} // class JacParamNotAvailable
