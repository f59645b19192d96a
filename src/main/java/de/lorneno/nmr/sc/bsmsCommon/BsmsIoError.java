/*
 * CORBA user exception carrying an integer statement id and its statement text; the no-argument
 * constructor leaves them at 0 and null.
 */
package de.lorneno.nmr.sc.bsmsCommon;

public final class BsmsIoError
  extends org.omg.CORBA.UserException {

public /* long */ int statementId = 0;
public /* string */ String statement = null;

public BsmsIoError() {
	super(BsmsIoErrorHelper.id());
}

public BsmsIoError(/* long */ int _statementId, /* string */ String _statement) {
	super(BsmsIoErrorHelper.id());
		statementId = _statementId;
		statement = _statement;
}

public BsmsIoError(String s, /* long */ int _statementId, /* string */ String _statement) {
	// The reason string becomes the helper's id, then two spaces, then s.
	super(BsmsIoErrorHelper.id() + "  " + s);
		statementId = _statementId;
		statement = _statement;
}

} // class BsmsIoError
