/*
 * Gives each thread role a priority from 1 to 10, highest for application supervision and lowest
 * for debug threads.
 */
package ch.bruker.jac;

public enum ThreadPriority {
	APPLCATION_SUPERVIOSION(10),
	FIRST_NODE_WATCHDOG_TRIGGER(9),
	BFB_MANAGER_REGULAR_CHECK(9),

	NODE_EVENT_HANDLER(8),
	BFB_PACKAGE_RECEIVER(8),
	IN_QUEUE(8),
	OUT_QUEUE(7),
	ANY_CONTROLLER(7),

	RPC_RECEIVER(3),
	RPC_CLIENT_CONNECTION(2),
	DEBUG_THREADS(1),
	;
	public final int priority;
	private ThreadPriority(int proirity) {
		this.priority = proirity;
	}
	
}
