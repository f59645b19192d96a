/*
 * Configures a BisParameter so that it is stored only in internal flash.
 */
package ch.bruker.jac.config;

public class JacBisParameter extends BisParameter {
	public JacBisParameter() {
		this.setStoreToInternalFlashOnly();
	}
}
