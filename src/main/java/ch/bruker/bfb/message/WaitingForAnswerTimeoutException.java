/*
 * Unchecked exception carrying no message or cause; callers need not declare it.
 */
package ch.bruker.bfb.message;

public class WaitingForAnswerTimeoutException extends RuntimeException {
	private static final long serialVersionUID = -265816875402999634L;

	public WaitingForAnswerTimeoutException() {
		super();
	}

}
