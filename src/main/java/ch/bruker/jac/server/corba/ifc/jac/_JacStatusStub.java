/*
 * Client proxy for JacStatus: Update either sends the property sequence as a request and waits for
 * its empty reply, or calls a servant in the same ORB directly. It re-sends on RemarshalException
 * and re-decides when no local servant is obtained.
 */
package ch.bruker.jac.server.corba.ifc.jac;

public class _JacStatusStub extends org.omg.CORBA.portable.ObjectImpl implements ch.bruker.jac.server.corba.ifc.jac.JacStatus
{

  private static final Class _opsClass = ch.bruker.jac.server.corba.ifc.jac.JacStatusOperations.class;

  public void Update (ch.bruker.jac.server.corba.ifc.jacCommon.JacProperty[] parameters)
  {
    org.omg.CORBA.portable.ServantObject _so;
    while (true) {
        if (!_is_local ()) {
            org.omg.CORBA.portable.InputStream _in = null;
            try {
                // A response is requested even though Update returns nothing, so errors raised by
                // the server reach the caller.
                org.omg.CORBA.portable.OutputStream _out = _request ("Update", true);
                    ch.bruker.jac.server.corba.ifc.jacCommon.JacPropertySeqHelper.write (_out, parameters);
                    _in = _invoke (_out);
                    return;
            } catch (org.omg.CORBA.portable.ApplicationException _ex) {
                    // Update declares no user exception, so any one received is turned into
                    // UNKNOWN carrying its id.
                    String _id = _ex.getId ();
                    throw new org.omg.CORBA.UNKNOWN ("Unexpected User Exception: " + _id);
            } catch (org.omg.CORBA.portable.RemarshalException _exception) {
                    // send the request again
            } finally {
                    _releaseReply (_in);
            }
            continue;
        }
        // A null ServantObject means no local servant is usable, so the loop starts over.
        _so = _servant_preinvoke ("Update", _opsClass);
        if (_so != null)
            break;
    }
    ch.bruker.jac.server.corba.ifc.jac.JacStatusOperations _self = (ch.bruker.jac.server.corba.ifc.jac.JacStatusOperations) _so.servant;
    try {
        _self.Update (parameters);
    } finally {
        // postinvoke runs even if the servant's Update throws, ending the local call.
        _servant_postinvoke (_so);
    }
  } // Update

  // Type-specific CORBA::Object operations
  static final String[] __ids = {
    "IDL:ifc.corba.server.jac.bruker.ch/jac/JacStatus:1.0"};

  /**
   * Returns the single JacStatus repository id this stub reports as supported.
   */
  public String[] _ids ()
  {
    return __ids;
  }
} // class _JacStatusStub
