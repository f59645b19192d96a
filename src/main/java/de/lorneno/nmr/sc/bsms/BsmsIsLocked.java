/*
 * CORBA user exception that carries keyOwner, lockDuration, parId and parGroup. Every constructor
 * uses the repository id from BsmsIsLockedHelper as the base of the message.
 */
package de.lorneno.nmr.sc.bsms;

final public class BsmsIsLocked extends org.omg.CORBA.UserException {
    public String keyOwner = null;
    public int lockDuration = 0;
    public String parId = null;
    public String parGroup = null;

    public BsmsIsLocked() {
        super(BsmsIsLockedHelper.id());
    }

    public BsmsIsLocked(String _keyOwner, int _lockDuration, String _parId, String _parGroup) {
        super(BsmsIsLockedHelper.id());
        keyOwner = _keyOwner;
        lockDuration = _lockDuration;
        parId = _parId;
        parGroup = _parGroup;
    }

    public BsmsIsLocked(String reason, String _keyOwner, int _lockDuration, String _parId,
            String _parGroup) {
        // When a reason is given, the message is the repository id, then two spaces, then the
        // reason.
        super(BsmsIsLockedHelper.id() + "  " + reason);
        keyOwner = _keyOwner;
        lockDuration = _lockDuration;
        parId = _parId;
        parGroup = _parGroup;
    }
}
