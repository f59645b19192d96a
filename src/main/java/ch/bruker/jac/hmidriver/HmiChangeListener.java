/*
 * Defines a one-method callback interface that implementers provide to receive an HmiPanel
 * argument.
 */
package ch.bruker.jac.hmidriver;

public interface HmiChangeListener {
	public void selectedTabChanged(HmiPanel tab);
}
