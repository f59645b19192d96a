/*
 * Runs as a daemon thread that touches a watchdog file five times per PERIODICAL_CHECK_TIME cycle,
 * then checks for deadlocks and for dead timer threads, escalating from a background
 * JFramework.shutdown() to System.exit(0) when a problem persists. Other threads register timer
 * threads by name through the static methods, which share the registries with the supervision loop
 * under lockObject. Once shutdownRequested() has been called, the loop forces an exit if it is
 * still running about fifty seconds later. Deadlock checks run only after findDeadLocks() has
 * requested one, and each request covers a single cycle.
 */
package ch.bruker.jac.logic;

import ch.bruker.jac.JacUtil;
import ch.bruker.jac.ThreadPriority;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.BUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

//the purpose of this class is to do supervision of the application threads and timers

public class ApplicationSupervision extends Thread {
	
	/**
	 * Guards both static registries; every reader and writer of them synchronizes on it.
	 */
	private static Object lockObject = new Object();
	
	public static final long PERIODICAL_CHECK_TIME = 5000;
	
	private final ThreadMonitor monitor = new ThreadMonitor();
	
	private final File watchdogFile = new File(JacUtil.JAC_CMD_RAM_TEMP_PATH + "applicationOk");
	
	int deadlockCounter = 0;
	int deadThreadCounter = 0;
	
	int shutdownCounter = 0;
	
	/**
	 * Shared by the deadlock and dead-thread checks, so at most one shutdown thread is started
	 * between them.
	 */
	boolean tryingToShutdown = false;
	
	private static volatile boolean sutdownRequested = false;
	
	/**
	 * Keyed by timer name; a dead thread in here is what triggers the dead-thread escalation.
	 */
	private static final HashMap<String, Thread> aliveTimerThreads = new HashMap<String, Thread>();
	private static final Vector<Thread> aliveThreads = new Vector<Thread>();
	

	private volatile boolean findDeadLocks = false;

	
	/**
	 * Daemon, so this thread alone never keeps the JVM running.
	 */
	public ApplicationSupervision() {
		setName("ApplicationSupervision");
		setPriority(ThreadPriority.APPLCATION_SUPERVIOSION.priority);
		setDaemon(true);	
	}
	
	
	
	/**
	 * Synchronized so that wait() may be called on this object; each pass takes about
	 * PERIODICAL_CHECK_TIME, 1000 ms per wait, and exceptions are only printed so the loop keeps
	 * running.
	 */
	@Override
	public synchronized void run() {
		
		while (true) {
			try {
				// Counted once per pass, so the eleventh pass after the request, roughly 50 s
				// later, exits.
				if (sutdownRequested) {
					shutdownCounter++;
					// the shutdown has hanged, force termination
					if (shutdownCounter > 10) {
						BUtil.println("Shutdown did not complete withing reasonable time, forced exit!");
						System.exit(0);
					}
				}
				this.wait(PERIODICAL_CHECK_TIME / 5);
				writeWatchdogFile();
				this.wait(PERIODICAL_CHECK_TIME / 5);
				writeWatchdogFile();
				this.wait(PERIODICAL_CHECK_TIME / 5);
				writeWatchdogFile();
				this.wait(PERIODICAL_CHECK_TIME / 5);
				writeWatchdogFile();
				this.wait(PERIODICAL_CHECK_TIME / 5);
				writeWatchdogFile();
				// The flag is cleared after one check, so a deadlock only counts as persisting if
				// findDeadLocks() is called again before each pass.
				if (findDeadLocks) {
					findDeadlock();
					findDeadLocks = false;
				}
				
				findDeadThread();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * createNewFile() creates the file only when it is absent, so an existing file is left
	 * untouched.
	 */
	private void writeWatchdogFile() {
		try {
			watchdogFile.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void printCpuUsage() {
		monitor.printCpuUsage();
	}
	
	/**
	 * Escalates on consecutive detections: the first starts a shutdown thread and sets the counter
	 * to 1, the second only counts, the third exits; one clean check resets the count.
	 */
	private void findDeadlock() {
		if (monitor.findDeadlock()) {
			if (deadlockCounter==0) {
				if (!tryingToShutdown) {
					BUtil.println("Deadlock found, trying to shutdown");
					tryingToShutdown=true;
					new Thread() {
						public void run() {
							JFramework.shutdown();
						}
					}.start();
				}
			}
			// call termination if deadlock persists
			else if (deadlockCounter > 1) {
				System.exit(0);
			}
			deadlockCounter++;
		} else {
			deadlockCounter = 0;
		}
	}
	
	/**
	 * Reports only the first dead timer per pass. Over consecutive passes with a dead timer,
	 * counter 0 only counts, 1 starts the shutdown, 2 counts again and 3 exits, so the exit comes
	 * on the fourth pass, about 10 s after the shutdown began.
	 */
	private void findDeadThread() {
		synchronized (lockObject) {
			boolean  deadThread = false;
			for (Thread t : aliveTimerThreads.values()) {
				if (!t.isAlive()) {
					BUtil.println("Dead thread: \"" + t.getName() + "\"");
					deadThread = true;
					break;
				}
			}
			
			if (deadThread) {
				if (deadThreadCounter==1) {
					if (!tryingToShutdown) {
						tryingToShutdown = true;
						BUtil.println("Dead thread found, trying to shutdown");
						new Thread() {
							public void run() {
								JFramework.shutdown();
							}
						}.start();
					}
				}
				// call termination if the dead thread persists
				else if (deadThreadCounter > 2) {
					System.exit(0);
				}
				deadThreadCounter++;
			} else {
				deadThreadCounter = 0;
			}
		}
	}

	
	/**
	 * Plain threads appear only in the logged count; the dead-thread check looks at timer threads
	 * alone.
	 */
	public static void registerThread(Thread t) {
		synchronized (lockObject) {
			aliveThreads.add(t);
			BUtil.println("ApplicationSupervision.registerThread(): registered thread \"" + t.getName() + "\", currently registered: " + (aliveThreads.size() + aliveTimerThreads.size()));
		}
	}
	
	public static void unregisterThread(Thread t) {
		synchronized (lockObject) {
			aliveThreads.remove(t);
			BUtil.println("ApplicationSupervision.unregisterThread(): unregistered thread \"" + t.getName() + "\"");
		}
	}

	static int aNumber = 0;
	/**
	 * Finds the timer's thread by name in the caller's thread group, preferring a live one and
	 * falling back to a dead thread of that name; a second registration under the same name
	 * replaces the first.
	 */
	public static void registerTimer(String name) {
		synchronized (lockObject) {
			boolean found = false;
			ThreadGroup group = Thread.currentThread().getThreadGroup();
			int numThreads = group.activeCount(); 
			// activeCount() is only an estimate, so the array is doubled to leave room for threads
			// started meanwhile; enumerate() returns how many were actually stored.
			Thread threads[] = new Thread[numThreads*2]; 
			numThreads = group.enumerate(threads, false);
			Thread possibility = null;
			for (int i = 0; i < numThreads; i++) { 
				Thread thread = threads[i];
				if (thread.getName().equals(name)) {
					if (thread.isAlive()) {
						aliveTimerThreads.put(name, thread);
						BUtil.println("ApplicationSupervision.registerTimer(): registered timer \"" + name + "\", currently registered: " + (aliveThreads.size() + aliveTimerThreads.size()));
						found = true;
						break;
					} else {
						aNumber++;
						possibility = thread;
					}
				}
			}
			if (!found) {
				if (possibility != null) {
					aliveTimerThreads.put(name, possibility);
					BUtil.println("ApplicationSupervision.registerTimer(): registered timer \"" + name + "\", currently registered: " + (aliveThreads.size() + aliveTimerThreads.size()));
					BUtil.println("ApplicationSupervision.registerTimer(): warning, thread already dead at insertion time!?!");
				} else {
					BUtil.println("ApplicationSupervision.registerTimer(): timer thread not found " + name);				
				}
			}
		}
	}

	public static void unregisterTimer(String name) {
		synchronized (lockObject) {
			BUtil.println("ApplicationSupervision.unregisterTimer(): unregistered timer \"" + name + "\"");
			aliveTimerThreads.remove(name);
		}
	}


	/**
	 * Only sets the flag; the supervision loop does the counting and the forced exit.
	 */
	public static void shutdownRequested() {
		sutdownRequested  = true;
	}

	public void findDeadLocks() {
		findDeadLocks = true;	
	}
}
