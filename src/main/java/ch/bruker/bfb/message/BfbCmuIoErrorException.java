package ch.bruker.bfb.message;

/**
 * Error reported by the CMU IO board; it uses the generic BFB error code table.
 */
public class BfbCmuIoErrorException extends BfbGenericErrorException {

	private static final long serialVersionUID = -6620193519414860385L;

	/**
	 * Constructor which takes the general error exception and sets the matching ErrorCode.
	 * @param errorException the general error exception
	 */
	public BfbCmuIoErrorException(BfbErrorException errorException) {
		super(errorException);
	}
}
