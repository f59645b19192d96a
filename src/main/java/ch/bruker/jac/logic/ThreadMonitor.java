package ch.bruker.jac.logic;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

import ch.bruker.util.BUtil;

/**
 * Looks at the threads of the VM: deadlocks and CPU time.
 */
public class ThreadMonitor {

	private final ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();

	/**
	 * Searches for threads that are deadlocked on monitors or ownable synchronizers
	 * and logs each of them with its stack.
	 * @return true if a deadlock was found
	 */
	public boolean findDeadlock() {
		long[] ids = threadBean.findDeadlockedThreads();
		if (ids == null) {
			return false;
		}
		BUtil.println("ThreadMonitor: deadlock found, " + ids.length + " threads:");
		for (ThreadInfo info : threadBean.getThreadInfo(ids, true, true)) {
			if (info != null) {
				StringBuilder s = new StringBuilder("\"" + info.getThreadName() + "\" " + info.getThreadState()
						+ " on " + info.getLockName() + " owned by \"" + info.getLockOwnerName() + "\"");
				for (StackTraceElement element : info.getStackTrace()) {
					s.append("\n\tat ").append(element);
				}
				BUtil.println(s.toString());
			}
		}
		return true;
	}

	/**
	 * Logs the CPU time used so far by each live thread.
	 */
	public void printCpuUsage() {
		if (!threadBean.isThreadCpuTimeSupported()) {
			BUtil.println("ThreadMonitor: thread CPU time not supported");
			return;
		}
		for (ThreadInfo info : threadBean.getThreadInfo(threadBean.getAllThreadIds())) {
			if (info != null) {
				long cpuTime = threadBean.getThreadCpuTime(info.getThreadId());
				BUtil.println("ThreadMonitor: \"" + info.getThreadName() + "\" CPU time " + cpuTime / 1000000 + " ms");
			}
		}
	}
}
