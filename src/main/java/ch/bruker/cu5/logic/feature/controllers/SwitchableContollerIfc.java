/*
 * Contract for controllers that can be suspended and later resumed.
 */
package ch.bruker.cu5.logic.feature.controllers;

public interface SwitchableContollerIfc
{
	
	void suspend();

	void resume();

}
