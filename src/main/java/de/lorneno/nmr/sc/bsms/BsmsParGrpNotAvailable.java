/*
 * CORBA user exception that carries a parGroup name and a statement. Each constructor builds its
 * message from BsmsParGrpNotAvailableHelper's repository id.
 */
package de.lorneno.nmr.sc.bsms;

final public class BsmsParGrpNotAvailable extends org.omg.CORBA.UserException {
    public String parGroup = null;
    public String statement = null;

    public BsmsParGrpNotAvailable() {
        super(BsmsParGrpNotAvailableHelper.id());
    }

    public BsmsParGrpNotAvailable(String _parGroup, String _statement) {
        super(BsmsParGrpNotAvailableHelper.id());
        parGroup = _parGroup;
        statement = _statement;
    }

    public BsmsParGrpNotAvailable(String reason, String _parGroup, String _statement) {
        // When a reason is given, it is appended to the repository id after two spaces.
        super(BsmsParGrpNotAvailableHelper.id() + "  " + reason);
        parGroup = _parGroup;
        statement = _statement;
    }
}
