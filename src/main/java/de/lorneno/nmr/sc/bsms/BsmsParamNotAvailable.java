/*
 * CORBA user exception that carries a parId and a statement. Each constructor builds its message
 * from BsmsParamNotAvailableHelper's repository id.
 */
package de.lorneno.nmr.sc.bsms;

final public class BsmsParamNotAvailable extends org.omg.CORBA.UserException {
    public String parId = null;
    public String statement = null;

    public BsmsParamNotAvailable() {
        super(BsmsParamNotAvailableHelper.id());
    }

    public BsmsParamNotAvailable(String _parId, String _statement) {
        super(BsmsParamNotAvailableHelper.id());
        parId = _parId;
        statement = _statement;
    }

    public BsmsParamNotAvailable(String reason, String _parId, String _statement) {
        // When a reason is given, it is appended to the repository id after two spaces.
        super(BsmsParamNotAvailableHelper.id() + "  " + reason);
        parId = _parId;
        statement = _statement;
    }
}
