package ch.bruker.util;

/**
 * Wait and notify helper that uses a waiting flag, so that a bNotify()
 * issued before bWaitOnly() is not lost.
 */
public class BWaitObject {
    /**
     * The flag records a bNotify() even when no thread is waiting yet. bWait() clears that record,
     * while the bWaitOnly variants honour it.
     */
    private volatile boolean waiting = true;
    
    public synchronized void bNotifyAll() {
        waiting = false;
        super.notifyAll();
    }
    
    /**
     * Wakes max. one waiter that waits with the command bWait().
     */
    public synchronized void bNotify () {
        waiting = false;
        super.notify();
    }
    
    /**
     * Use this method if you use bWaitOnly() instead of bWait() in your
     * thread.
     *
     */
    public synchronized void bSetWaiting() {
        waiting = true;
    }
    
    /**
     * Pauses the thread until bNotify() has been called.
     * 
     * @exception java.lang.InterruptedException
     *                if the thread is interrupted while waiting
     */
    public synchronized void bWait() throws InterruptedException {
        waiting = true;
        while (waiting)
            super.wait();
    }
    
    /**
     * Same function as bWait() but it first checks if someone called bNotify()
     * before. Only use this function if you are sure that you also use the
     * bSetWaiting() method somewhere in your thread.
     * 
     * @exception java.lang.InterruptedException
     *                if the thread is interrupted while waiting
     */
    public synchronized void bWaitOnly() throws InterruptedException {
        while (waiting)
            super.wait();
    }
    
    /**
     * Pauses the thread until bNotify() has been called or a timeout period has
     * elapsed.
     * 
     * @param millis
     *                Maximum time to stay in the wait state.
     * @return true if bNotify() has been called
     * @exception java.lang.InterruptedException
     *                if the thread is interrupted while waiting
     */
    public synchronized boolean bWait(long millis) throws InterruptedException {
        long startMilis = System.currentTimeMillis();
        long endMilis = startMilis + millis;
        // With millis 0, wait(0) has no time limit and the deadline has already passed, so the
        // method returns after the first wakeup.
        waiting = true;
        do {
            super.wait(millis);
        } while ((System.currentTimeMillis() < endMilis) && waiting);
        // A false result means the deadline passed without a notify.
        return !waiting;
    }
    
    /**
     * Same function as bWait(long) but it does not reset the waiting flag, so
     * a bNotify() called before is not lost. Only use this function if you
     * are sure that you also use the bSetWaiting() method somewhere in your
     * thread.
     * 
     * @param millis
     *                Maximum time to stay in the wait state.
     * @return true if bNotify() has been called
     * @exception java.lang.InterruptedException
     *                if the thread is interrupted while waiting
     */
    public synchronized boolean bWaitOnly(long millis) throws InterruptedException {
        long startMilis = System.currentTimeMillis();
        long endMilis = startMilis + millis;
        do {
            super.wait(millis);
        } while ((System.currentTimeMillis() < endMilis) && waiting);
        return !waiting;
    }
    
    /**
     * Waits only while the waiting flag is set; a timeout of 0 waits without
     * time limit.
     * 
     * @return true if bNotify() has been called
     */
    public synchronized boolean bWaitOnlyIfWaiting(long millis) throws InterruptedException {
		// This branch is needed because with 0 the deadline would equal the start time and the
		// timed loop would never wait. Here 0 means waiting without a limit.
		if (millis == 0) {
			while (waiting) {
				super.wait(millis);
			}
			return !waiting;
		}
		else {
			long startMilis = System.currentTimeMillis();
			long endMilis = startMilis + millis;
			// A negative millis skips the loop and just reports the current flag. A notify issued
			// earlier makes this return true without waiting.
			while ((System.currentTimeMillis() < endMilis) && waiting) {
				super.wait(millis);
			}
			return !waiting;
		}
	}
}
