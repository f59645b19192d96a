/*
 * Base class for FeatureIfc features; the constructor accepts a Configuration and ignores it.
 */
package ch.bruker.cu5.logic.feature;

import ch.bruker.jac.config.Configuration;

public abstract class AbstractFeature implements FeatureIfc {
	// nothing to do
	public AbstractFeature(Configuration config) {
	}
}
