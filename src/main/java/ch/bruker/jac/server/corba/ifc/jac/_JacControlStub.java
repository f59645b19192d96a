/*
 * Client proxy for JacControl: each of the five operations either marshals its arguments into a
 * request, sends it and unmarshals the reply, or, when the servant lives in the same ORB, calls it
 * directly after _servant_preinvoke. All five follow one loop: a RemarshalException sends the
 * request again, a null ServantObject from preinvoke makes the loop decide again, and a declared
 * user exception arriving as ApplicationException is rebuilt from the reply stream by its helper,
 * while any other id becomes UNKNOWN. The reply stream is released in finally on every remote
 * attempt.
 */
package ch.bruker.jac.server.corba.ifc.jac;

public class _JacControlStub extends org.omg.CORBA.portable.ObjectImpl implements ch.bruker.jac.server.corba.ifc.jac.JacControl
{

  /**
   * Names the interface the collocated servant is expected to implement; it is handed to
   * _servant_preinvoke and the servant is later cast to it.
   */
  private static final Class _opsClass = ch.bruker.jac.server.corba.ifc.jac.JacControlOperations.class;

  public ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExt[] getParameters (String[] parameterIDs) throws ch.bruker.jac.server.corba.ifc.jac.JacParamNotAvailable
  {
    org.omg.CORBA.portable.ServantObject _so;
    // The loop ends only by return, throw, or break with a non-null local servant; the continue
    // after the remote branch is reached only after a RemarshalException, when the ORB asks for
    // the same request to be sent again.
    while (true) {
        if (!_is_local ()) {
            org.omg.CORBA.portable.InputStream _in = null;
            try {
                // true requests a response, so _invoke waits for the reply or an exception instead
                // of returning at once.
                org.omg.CORBA.portable.OutputStream _out = _request ("getParameters", true);
                    ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacParameterIDSeqHelper.write (_out, parameterIDs);
                    _in = _invoke (_out);
                    // The reply body is read as the JacPropertyExt sequence, in the order the
                    // server wrote it.
                    ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExt _result[] = ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExtSeqHelper.read (_in);
                    return _result;
                } catch (org.omg.CORBA.portable.ApplicationException _ex) {
                    // The exception's repository id selects the handling; its input stream is
                    // positioned at the exception body.
                    String _id = _ex.getId ();
                  if (_id.equals (ch.bruker.jac.server.corba.ifc.jac.JacParamNotAvailableHelper.id ()))
                      throw ch.bruker.jac.server.corba.ifc.jac.JacParamNotAvailableHelper.read (_ex.getInputStream ());
                  else
                      throw new org.omg.CORBA.UNKNOWN ("Unexpected User Exception: " + _id);
            } catch (org.omg.CORBA.portable.RemarshalException _exception) {
                // send the request again
            } finally {
                    // _in is still null when _invoke failed or was not reached; the release is
                    // called in every case.
                    _releaseReply (_in);
            }
            continue;
        }
        // A null result means no local servant is available for this call, so the loop checks
        // _is_local again.
        _so = _servant_preinvoke ("getParameters", _opsClass);
        if (_so != null)
            break;
    }
    ch.bruker.jac.server.corba.ifc.jac.JacControlOperations _self = (ch.bruker.jac.server.corba.ifc.jac.JacControlOperations) _so.servant;
    try {
        return _self.getParameters (parameterIDs);
    } finally {
        // Every preinvoke that returned a servant is paired with postinvoke, even when the servant
        // throws.
        _servant_postinvoke (_so);
    }
  } // getParameters

  public void pushParameters (int jacKey, ch.bruker.jac.server.corba.ifc.jacCommon.JacProperty[] parameters) throws ch.bruker.jac.server.corba.ifc.jac.JacParamNotAvailable
  {
    org.omg.CORBA.portable.ServantObject _so;
    while (true) {
        if (!_is_local ()) {
            org.omg.CORBA.portable.InputStream _in = null;
            try {
                org.omg.CORBA.portable.OutputStream _out = _request ("pushParameters", true);
                    // Arguments go in declaration order, jacKey as a 32-bit CORBA long and then
                    // the property sequence; the server must read them in the same order.
                    _out.write_long (jacKey);
                    ch.bruker.jac.server.corba.ifc.jacCommon.JacPropertySeqHelper.write (_out, parameters);
                    _in = _invoke (_out);
                    // No result is expected; a normal reply only confirms that the call finished.
                    return;
            } catch (org.omg.CORBA.portable.ApplicationException _ex) {
                String _id = _ex.getId ();
                if (_id.equals (ch.bruker.jac.server.corba.ifc.jac.JacParamNotAvailableHelper.id ()))
                    throw ch.bruker.jac.server.corba.ifc.jac.JacParamNotAvailableHelper.read (_ex.getInputStream ());
                else
                    throw new org.omg.CORBA.UNKNOWN ("Unexpected User Exception: " + _id);
            } catch (org.omg.CORBA.portable.RemarshalException _exception) {
                // send the request again
            } finally {
                _releaseReply (_in);
            }
            continue;
        }
        _so = _servant_preinvoke ("pushParameters", _opsClass);
        if (_so != null)
            break;
    }
    ch.bruker.jac.server.corba.ifc.jac.JacControlOperations _self = (ch.bruker.jac.server.corba.ifc.jac.JacControlOperations) _so.servant;
    try {
        _self.pushParameters (jacKey, parameters);
    } finally {
        _servant_postinvoke (_so);
    }
  } // pushParameters

  public int getChallengeNumber ()
  {
    org.omg.CORBA.portable.ServantObject _so;
    while (true) {
        if (!_is_local ()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
            // getChallengeNumber takes no arguments, so the request body stays empty.
            org.omg.CORBA.portable.OutputStream _out = _request ("getChallengeNumber", true);

                _in = _invoke (_out);
                // read_long reads a 32-bit CORBA long, which maps to Java int.
                int _result = _in.read_long ();
                return _result;

            } catch (org.omg.CORBA.portable.ApplicationException _ex) {
                                // No user exception is declared for this operation, so any
                                // ApplicationException becomes UNKNOWN with its id.
                                String _id = _ex.getId ();
                throw new org.omg.CORBA.UNKNOWN ("Unexpected User Exception: " + _id);
            } catch (org.omg.CORBA.portable.RemarshalException _exception) {
                // send the request again
            } finally {
                    _releaseReply (_in);
            }
            continue;
        }
        _so = _servant_preinvoke ("getChallengeNumber", _opsClass);
        if (_so != null)
            break;
    }
    ch.bruker.jac.server.corba.ifc.jac.JacControlOperations _self = (ch.bruker.jac.server.corba.ifc.jac.JacControlOperations) _so.servant;
    try {
        return _self.getChallengeNumber ();
    } finally {
        _servant_postinvoke (_so);
    }
  } // getChallengeNumber

  public int login (String user, String password, int userlevel) throws ch.bruker.jac.server.corba.ifc.jacCommon.JacIoError
  {
    org.omg.CORBA.portable.ServantObject _so;
    while (true) {
        if (!_is_local ()) {
            org.omg.CORBA.portable.InputStream _in = null;
            try {
                org.omg.CORBA.portable.OutputStream _out = _request ("login", true);
                    // user and password are written as given, followed by userlevel; the server
                    // reads them in this order.
                    _out.write_string (user);
                    _out.write_string (password);
                    _out.write_long (userlevel);
                    _in = _invoke (_out);
                    // The int from the reply is returned to the caller unchanged.
                    int _result = _in.read_long ();
                    return _result;
                } catch (org.omg.CORBA.portable.ApplicationException _ex) {
                    String _id = _ex.getId ();
                  // JacIoError is the only declared user exception, read by its helper from the
                  // exception body.
                  if (_id.equals (ch.bruker.jac.server.corba.ifc.jacCommon.JacIoErrorHelper.id ()))
                      throw ch.bruker.jac.server.corba.ifc.jacCommon.JacIoErrorHelper.read (_ex.getInputStream ());
                  else
                      throw new org.omg.CORBA.UNKNOWN ("Unexpected User Exception: " + _id);
            } catch (org.omg.CORBA.portable.RemarshalException _exception) {
                // send the request again
            } finally {
                    _releaseReply (_in);
            }
            continue;
        }
        _so = _servant_preinvoke ("login", _opsClass);
        if (_so != null)
            break;
    }
    ch.bruker.jac.server.corba.ifc.jac.JacControlOperations _self = (ch.bruker.jac.server.corba.ifc.jac.JacControlOperations) _so.servant;
    try {
        // In the collocated case the servant receives the same arguments directly, with no
        // marshalling.
        return _self.login (user, password, userlevel);
    } finally {
        _servant_postinvoke (_so);
    }
  } // login

  public void logout (int jacKey, String user) throws ch.bruker.jac.server.corba.ifc.jacCommon.JacIoError
  {
    org.omg.CORBA.portable.ServantObject _so;
    while (true) {
        if (!_is_local ()) {
            org.omg.CORBA.portable.InputStream _in = null;
            try {
                org.omg.CORBA.portable.OutputStream _out = _request ("logout", true);
                    // jacKey is written first, then the user name, matching the parameter order.
                    _out.write_long (jacKey);
                    _out.write_string (user);
                    _in = _invoke (_out);
                    return;
            } catch (org.omg.CORBA.portable.ApplicationException _ex) {
                String _id = _ex.getId ();
                if (_id.equals (ch.bruker.jac.server.corba.ifc.jacCommon.JacIoErrorHelper.id ()))
                    throw ch.bruker.jac.server.corba.ifc.jacCommon.JacIoErrorHelper.read (_ex.getInputStream ());
                else
                    throw new org.omg.CORBA.UNKNOWN ("Unexpected User Exception: " + _id);
            } catch (org.omg.CORBA.portable.RemarshalException _exception) {
                // send the request again
            } finally {
                _releaseReply (_in);
            }
            continue;
        }
        _so = _servant_preinvoke ("logout", _opsClass);
        if (_so != null)
            break;
    }
    ch.bruker.jac.server.corba.ifc.jac.JacControlOperations _self = (ch.bruker.jac.server.corba.ifc.jac.JacControlOperations) _so.servant;
    try {
        _self.logout (jacKey, user);
    } finally {
        _servant_postinvoke (_so);
    }
  } // logout

  // Type-specific CORBA::Object operations
  static final String[] __ids = {
    "IDL:ifc.corba.server.jac.bruker.ch/jac/JacControl:1.0"};

  /**
   * Repository ids this stub reports as supported, used by the ORB when answering type checks.
   */
  public String[] _ids ()
  {
    return __ids;
  }
} // class _JacControlStub
