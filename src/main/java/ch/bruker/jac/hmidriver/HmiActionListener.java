package ch.bruker.jac.hmidriver;

/**
 * This interface add an event handler to push buttons. The listener is only
 * informed about the single event, no other context information about button
 * type in the event is provided.
 * 
 */

public interface HmiActionListener {

	/**
	 * Method is called, when the action is triggered.
	 */
	public void actionPerformed();
	
}
