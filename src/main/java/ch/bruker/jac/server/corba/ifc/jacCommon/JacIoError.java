/*
 * CORBA user exception carrying a statement number and statement text. Every constructor passes
 * the repository id from JacIoErrorHelper to UserException, and the three-argument form appends a
 * space and the reason to that id.
 */
package ch.bruker.jac.server.corba.ifc.jacCommon;

import org.omg.CORBA.UserException;

public final class JacIoError extends UserException {

    public int statementId;
    public String statement;

    public JacIoError() {
        super(JacIoErrorHelper.id());
    }

    public JacIoError(int statementId, String statement) {
        super(JacIoErrorHelper.id());
        this.statementId = statementId;
        this.statement = statement;
    }

    public JacIoError(String $reason, int statementId, String statement) {
        super(JacIoErrorHelper.id() + " " + $reason);
        this.statementId = statementId;
        this.statement = statement;
    }

}
