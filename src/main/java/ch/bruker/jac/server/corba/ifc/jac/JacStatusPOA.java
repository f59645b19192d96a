/*
 * Server-side base for JacStatus: a subclass implements Update, and the ORB calls _invoke with the
 * operation name. _invoke decodes the JacProperty sequence, calls Update, and answers with an
 * empty reply. _this obtains the servant's object reference through its POA and narrows it to
 * JacStatus.
 */
package ch.bruker.jac.server.corba.ifc.jac;

public abstract class JacStatusPOA extends org.omg.PortableServer.Servant
 implements ch.bruker.jac.server.corba.ifc.jac.JacStatusOperations, org.omg.CORBA.portable.InvokeHandler
{

  public final org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    if ($method.equals ("Update"))
      return _invoke_Update (in, $rh);
    // Any operation name other than "Update" is rejected with BAD_OPERATION carrying that name.
    throw new org.omg.CORBA.BAD_OPERATION ($method);
  }

  private org.omg.CORBA.portable.OutputStream _invoke_Update (org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    ch.bruker.jac.server.corba.ifc.jacCommon.JacProperty parameters[] = ch.bruker.jac.server.corba.ifc.jacCommon.JacPropertySeqHelper.read (in);
    Update (parameters);
    // Update has no result, so the reply stream is created and returned with an empty body.
    org.omg.CORBA.portable.OutputStream out = $rh.createReply();
    return out;
  }

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:ifc.corba.server.jac.bruker.ch/jac/JacStatus:1.0"};

  public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return __ids;
  }

  public JacStatus _this() 
  {
    return JacStatusHelper.narrow(
    super._this_object());
  }

  public JacStatus _this(org.omg.CORBA.ORB orb) 
  {
    return JacStatusHelper.narrow(
    super._this_object(orb));
  }


} // class JacStatusPOA
