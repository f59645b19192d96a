/*
 * Starts two threads on construction that take the same two locks in opposite order, pausing
 * between the first and second lock, so each normally ends up waiting on the other forever. Both
 * threads register with ApplicationSupervision before locking, and unregister only after leaving
 * both locks.
 */
package ch.bruker.jac.logic;

public final class DeadLockTest {
	public DeadLockTest() {
		// Field initializers have already built t1 and t2 before this constructor body runs, so
		// both threads exist when they are started here.
		t1.start();
		t2.start();
	}

	final Object resource1 = new Object();
	final Object resource2 = new Object();
	Thread t1 = new Thread() {
		@Override
		public void run() {
			setName("locker1");
			ApplicationSupervision.registerThread(Thread.currentThread());
			synchronized (resource1) {
				System.out.println("Thread 1: locked resource 1");
				try {
					// The pause gives the other thread time to take its first lock, which makes
					// the opposite-order wait likely.
					Thread.sleep(50);
				} catch (InterruptedException e) {
				} // Do nothing
				synchronized (resource2) {
					System.out.println("Thread 1: locked resource 2");				
				}
			}
			ApplicationSupervision.unregisterThread(Thread.currentThread());
		}
	};
	Thread t2 = new Thread() {
		@Override
		public void run() {
			setName("locker2");
			ApplicationSupervision.registerThread(Thread.currentThread());
			synchronized (resource2) {
				System.out.println("Thread 2: locked resource 2");
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				} // Do nothing
				synchronized (resource1) {
					System.out.println("Thread 2: locked resource 1");				
				}
			}
			ApplicationSupervision.unregisterThread(Thread.currentThread());
		}
	};
		
}
