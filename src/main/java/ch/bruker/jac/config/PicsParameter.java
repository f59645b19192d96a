/*
 * Holds a text parameter whose value is parsed into a Pics object. Parsing happens only in
 * updateRelatedObjects, and only from the second call on, because the first call merely marks the
 * parameter as initialized. The parsed result is then read through getPics, which returns null
 * until a parse has succeeded.
 */
package ch.bruker.jac.config;

import ch.bruker.util.BUtil;
import ch.bruker.util.Pics;

public class PicsParameter extends StringParameter {

	/**
	 * Stays false until the first updateRelatedObjects call, so the first update is skipped
	 * without parsing.
	 */
	private boolean initialized = false;
	private static final long serialVersionUID = -3996415579011635707L;
	private Pics pics = null;

	public Pics getPics() {
		return pics;
	}

	public PicsParameter(ParameterStorageClass storageClass) {
		super("", storageClass, ParameterAccessLevel.PAR_PUBLIC);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ch.bruker.jac.config.StringParameter#setValue(java.lang.String)
	 */
	public synchronized void setValue(String value) {
		// Goes through setValueKeepCarriageReturn rather than the base setValue.
		setValueKeepCarriageReturn(value);
		
	}
	

	public JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
		JacPublicDefinitions.ConfigurationError status = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
		if (initialized) {
			try {
				// Parses the value's bytes in the platform default charset; on failure pics keeps
				// its previous object.
				pics = new Pics(getValue().getBytes());
			} catch (Exception e) {
				BUtil.println(getName() + ": Bis write update checksum error");
				e.printStackTrace();
				status = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;
			}
		} else {
			// The first call only sets the flag and returns JAC_DEF_OK, leaving pics unchanged.
			initialized = true;
		}
		return status;
	}
}
