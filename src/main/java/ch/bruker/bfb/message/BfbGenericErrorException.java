package ch.bruker.bfb.message;

/**
 * Error reported by a BFB device without a device specific error table; it uses the generic
 * error codes 0-4, the table of {@link BfbMmsIoErrorException}.
 */
public class BfbGenericErrorException extends BfbMmsIoErrorException {

	private static final long serialVersionUID = 4130566187043795731L;

	/**
	 * Constructor which takes the general error exception and sets the matching ErrorCode.
	 * @param errorException the general error exception
	 */
	public BfbGenericErrorException(BfbErrorException errorException) {
		super(errorException);
	}
}
