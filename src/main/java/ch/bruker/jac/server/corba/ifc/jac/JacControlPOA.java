/*
 * Server-side dispatcher for JacControl: a servant subclass implements the operations, and the ORB
 * calls _invoke with the operation name and the request stream. _invoke maps the name to an index
 * through a static table, reads the arguments in IDL order, calls the implementation, and writes
 * either a normal reply or an exception reply. Only the declared user exceptions become exception
 * replies; anything else an implementation throws leaves _invoke. _this narrows the servant's own
 * object reference back to a JacControl.
 */
package ch.bruker.jac.server.corba.ifc.jac;

/**
 * Server skeleton for the JacControl interface.
 */
public abstract class JacControlPOA extends org.omg.PortableServer.Servant
      implements JacControlOperations, org.omg.CORBA.portable.InvokeHandler
{

   /**
    * Maps each operation name to its case index in _invoke. It is filled once in the static
    * initializer and only read afterwards, so a new operation needs both an entry here and a
    * matching case.
    */
   private static java.util.Hashtable _methods = new java.util.Hashtable();
   static
   {
      _methods.put("getParameters", new java.lang.Integer(0));
      _methods.put("pushParameters", new java.lang.Integer(1));
      _methods.put("getChallengeNumber", new java.lang.Integer(2));
      _methods.put("login", new java.lang.Integer(3));
      _methods.put("logout", new java.lang.Integer(4));
   }

   public ch.bruker.jac.server.corba.ifc.jac.JacControl _this()
   {
      return JacControlHelper.narrow(_this_object());
   }

   public ch.bruker.jac.server.corba.ifc.jac.JacControl _this(org.omg.CORBA.ORB orb)
   {
      return JacControlHelper.narrow(_this_object(orb));
   }

   public final org.omg.CORBA.portable.OutputStream _invoke(String $method,
                                                      org.omg.CORBA.portable.InputStream in,
                                                      org.omg.CORBA.portable.ResponseHandler $rh)
   {
      org.omg.CORBA.portable.OutputStream out = null;
      // An operation name missing from the table, such as a misspelled one, is answered with
      // BAD_OPERATION.
      Integer __method = (Integer)_methods.get($method);
      if (__method == null)
         throw new org.omg.CORBA.BAD_OPERATION($method);

      switch ( __method.intValue() )
      {
         case 0: // getParameters
         {
            // Arguments are read before the call, in the same order the client stub writes them;
            // reading them in another order would misalign the stream. The result is marshaled
            // only after the implementation returns.
            String parIds[] = ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacParameterIDSeqHelper.read(in);
            try
            {
               ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExt $result[] = null;
               $result = this.getParameters(parIds);
               out = $rh.createReply();
               ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExtSeqHelper.write(out, $result);
            }
            catch(ch.bruker.jac.server.corba.ifc.jac.JacParamNotAvailable $ex)
            {
               // JacParamNotAvailable becomes an exception reply carrying its repository ID, parId
               // and statement, which the client side reads back into the same exception type.
               out = $rh.createExceptionReply();
               ch.bruker.jac.server.corba.ifc.jac.JacParamNotAvailableHelper.write(out, $ex);
            }
            break;
         }

         case 1: // pushParameters
         {
            // The IDL long key arrives as a Java int. pushParameters has no result, so the normal
            // reply carries no body.
            int key = in.read_long();
            ch.bruker.jac.server.corba.ifc.jacCommon.JacProperty properties[] = ch.bruker.jac.server.corba.ifc.jacCommon.JacPropertySeqHelper.read(in);
            try
            {
               this.pushParameters(key, properties);
               out = $rh.createReply();
            }
            catch(ch.bruker.jac.server.corba.ifc.jac.JacParamNotAvailable $ex)
            {
               out = $rh.createExceptionReply();
               ch.bruker.jac.server.corba.ifc.jac.JacParamNotAvailableHelper.write(out, $ex);
            }
            break;
         }

         case 2: // getChallengeNumber
         {
            // Takes no arguments and declares no user exception, so any failure propagates out of
            // _invoke.
            int $result = (int)0;
            $result = this.getChallengeNumber();
            out = $rh.createReply();
            out.write_long($result);
            break;
         }

         case 3: // login
         {
            // Reads user name, checksum and level in that order and returns the session key as a
            // long; JacIoError is the declared failure for both login and logout.
            String w64UserName = in.read_string();
            String checkSum = in.read_string();
            int userLevelInt = in.read_long();
            try
            {
               int $result = (int)0;
               $result = this.login(w64UserName, checkSum, userLevelInt);
               out = $rh.createReply();
               out.write_long($result);
            }
            catch(ch.bruker.jac.server.corba.ifc.jacCommon.JacIoError $ex)
            {
               out = $rh.createExceptionReply();
               ch.bruker.jac.server.corba.ifc.jacCommon.JacIoErrorHelper.write(out, $ex);
            }
            break;
         }

         case 4: // logout
         {
            int key = in.read_long();
            String w64UserName = in.read_string();
            try
            {
               this.logout(key, w64UserName);
               out = $rh.createReply();
            }
            catch(ch.bruker.jac.server.corba.ifc.jacCommon.JacIoError $ex)
            {
               out = $rh.createExceptionReply();
               ch.bruker.jac.server.corba.ifc.jacCommon.JacIoErrorHelper.write(out, $ex);
            }
            break;
         }

         // Reached only if the table holds an index that has no case here.
         default:
            throw new org.omg.CORBA.BAD_OPERATION($method);
      }

      return out;
   } // _invoke

   // Type-specific CORBA::Object operations
   private static String[] __ids = {
         "IDL:ifc.corba.server.jac.bruker.ch/jac/JacControl:1.0"};

   /**
    * Returns the single repository ID this servant supports, the same string as
    * JacControlHelper.id(), whatever POA or object ID is passed.
    */
   public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
   {
      return __ids;
   }
} // class JacControlPOA
