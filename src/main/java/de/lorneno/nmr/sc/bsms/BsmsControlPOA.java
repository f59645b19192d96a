/*
 * Server-side skeleton for BsmsControl: a concrete servant subclass supplies the operations, and
 * _invoke routes incoming requests to them. The operation name is looked up in a static table to
 * get an index. The switch then reads that operation's arguments from the request stream in order
 * and calls the matching method. It writes either a normal reply with the results or an exception
 * reply for a declared user exception. _this turns the servant's activated object into a typed
 * BsmsControl reference.
 */
package de.lorneno.nmr.sc.bsms;

abstract public class BsmsControlPOA extends org.omg.PortableServer.Servant
        implements de.lorneno.nmr.sc.bsms.BsmsControlOperations, org.omg.CORBA.portable.InvokeHandler {
    /**
     * Returns this servant's object reference, narrowed through BsmsControlHelper so that a wrong
     * type is rejected.
     */
    public BsmsControl _this() {
        return BsmsControlHelper.narrow(super._this_object());
    }

    public BsmsControl _this(org.omg.CORBA.ORB orb) {
        return BsmsControlHelper.narrow(super._this_object(orb));
    }

    /**
     * Maps each operation name to its case index in _invoke, and each number must match its switch
     * label. The table is filled once, when the class loads.
     */
    private static java.util.Hashtable _methods = new java.util.Hashtable();
    static {
        _methods.put("lockBsms", new java.lang.Integer(0));
        _methods.put("unlockBsms", new java.lang.Integer(1));
        _methods.put("isLocked", new java.lang.Integer(2));
        _methods.put("releaseBsms", new java.lang.Integer(3));
        _methods.put("getParameters", new java.lang.Integer(4));
        _methods.put("pushParameters", new java.lang.Integer(5));
        _methods.put("defineParameterGroup", new java.lang.Integer(6));
        _methods.put("undefineParameterGroup", new java.lang.Integer(7));
    }

    public org.omg.CORBA.portable.OutputStream
            _invoke(String method, org.omg.CORBA.portable.InputStream in,
                    org.omg.CORBA.portable.ResponseHandler rh) {
        org.omg.CORBA.portable.OutputStream out = null;
        java.lang.Integer __method = (java.lang.Integer) _methods.get(method);
        // An operation name missing from the table gets BAD_OPERATION with completion status
        // COMPLETED_MAYBE.
        if (__method == null)
            throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

        switch (__method.intValue()) {
            case 0: {
                try {
                    // Arguments are read in the same order the caller marshalled them. If the two
                    // string reads were swapped, parGroup and keyOwner would take each other's
                    // values.
                    String parGroup = in.read_string();
                    String keyOwner = in.read_string();
                    int _result = 0;

                    _result = this.lockBsms(parGroup, keyOwner);
                    out = rh.createReply();
                    // The key is sent as an unsigned long held in a Java int, so keys above
                    // 2147483647 appear negative on this side.
                    out.write_ulong(_result);
                } catch (BsmsParGrpNotAvailable ex) {
                    // Each declared user exception goes into an exception reply instead of a
                    // normal reply, and the matching Helper marshals it there.
                    out = rh.createExceptionReply();
                    BsmsParGrpNotAvailableHelper.write(out, ex);
                } catch (BsmsIsLocked ex) {
                    out = rh.createExceptionReply();
                    BsmsIsLockedHelper.write(out, ex);
                }
            }
                break;

            case 1: {
                try {
                    String parGroup = in.read_string();
                    int bsmsKey = in.read_ulong();

                    this.unlockBsms(parGroup, bsmsKey);
                    out = rh.createReply();
                } catch (BsmsParGrpNotAvailable ex) {
                    out = rh.createExceptionReply();
                    BsmsParGrpNotAvailableHelper.write(out, ex);
                } catch (BsmsIsLocked ex) {
                    out = rh.createExceptionReply();
                    BsmsIsLockedHelper.write(out, ex);
                }
            }
                break;

            case 2: {
                try {
                    String parGroup = in.read_string();
                    // The out parameters are fresh holders that isLocked fills in. Their values
                    // follow the boolean result in the reply.
                    org.omg.CORBA.StringHolder keyOwner = new org.omg.CORBA.StringHolder();
                    org.omg.CORBA.IntHolder lockDuration = new org.omg.CORBA.IntHolder();
                    boolean _result = false;

                    _result = this.isLocked(parGroup, keyOwner, lockDuration);
                    out = rh.createReply();
                    // The reply order is result, keyOwner, then lockDuration, and the client has
                    // to read them back in that same order.
                    out.write_boolean(_result);
                    out.write_string(keyOwner.value);
                    out.write_long(lockDuration.value);
                } catch (BsmsParGrpNotAvailable ex) {
                    out = rh.createExceptionReply();
                    BsmsParGrpNotAvailableHelper.write(out, ex);
                }
            }
                break;

            case 3: {
                // releaseBsms takes no arguments and declares no user exceptions, so it has no try
                // block and always gets a plain reply.
                this.releaseBsms();
                out = rh.createReply();
            }
                break;

            case 4: {
                try {
                    // The parameter IDs arrive as a sequence, which its own helper reads as a
                    // String array.
                    String[] bsmsParam = de.lorneno.nmr.sc.bsms.BsmsControlPackage.BsmsParameterIDSeqHelper
                            .read(in);
                    de.lorneno.nmr.sc.bsms.BsmsControlPackage.BsmsPropertyExt[] _result = null;

                    _result = this.getParameters(bsmsParam);
                    out = rh.createReply();
                    de.lorneno.nmr.sc.bsms.BsmsControlPackage.BsmsPropertyExtSeqHelper.write(out,
                            _result);
                } catch (BsmsParamNotAvailable ex) {
                    out = rh.createExceptionReply();
                    BsmsParamNotAvailableHelper.write(out, ex);
                }
            }
                break;

            case 5: {
                try {
                    // The key is read before the property sequence, matching the order the
                    // arguments were marshalled in.
                    int bsmsKey = in.read_ulong();
                    de.lorneno.nmr.sc.bsmsCommon.BsmsProperty[] bsmsPars = de.lorneno.nmr.sc.bsmsCommon.BsmsPropertySeqHelper
                            .read(in);

                    this.pushParameters(bsmsKey, bsmsPars);
                    out = rh.createReply();
                } catch (BsmsParamNotAvailable ex) {
                    out = rh.createExceptionReply();
                    BsmsParamNotAvailableHelper.write(out, ex);
                } catch (BsmsIsLocked ex) {
                    out = rh.createExceptionReply();
                    BsmsIsLockedHelper.write(out, ex);
                }
            }
                break;

            case 6: {
                try {
                    String parGroup = in.read_string();
                    String[] parIds = de.lorneno.nmr.sc.bsms.BsmsControlPackage.BsmsParameterIDSeqHelper
                            .read(in);

                    this.defineParameterGroup(parGroup, parIds);
                    out = rh.createReply();
                } catch (BsmsParGrpNotAvailable ex) {
                    out = rh.createExceptionReply();
                    BsmsParGrpNotAvailableHelper.write(out, ex);
                } catch (BsmsParamNotAvailable ex) {
                    out = rh.createExceptionReply();
                    BsmsParamNotAvailableHelper.write(out, ex);
                }
            }
                break;

            case 7: {
                try {
                    String parGroup = in.read_string();

                    this.undefineParameterGroup(parGroup);
                    out = rh.createReply();
                } catch (BsmsParGrpNotAvailable ex) {
                    out = rh.createExceptionReply();
                    BsmsParGrpNotAvailableHelper.write(out, ex);
                }
            }
                break;

            // Every index stored in _methods has a case, so this branch is only reached if the
            // table and the switch no longer match.
            default:
                throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
        }

        // Returns the reply stream built in the chosen case. Exceptions that are not caught above
        // leave _invoke without producing any reply stream.
        return out;
    }

    /**
     * Lists the repository ids this servant supports. _all_interfaces returns a clone, so callers
     * cannot change the shared array.
     */
    private static String[] ids = { "IDL:sc.nmr.lorneno.de/bsms/BsmsControl:1.0" };

    public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId) {
        return ids.clone();
    }

}
