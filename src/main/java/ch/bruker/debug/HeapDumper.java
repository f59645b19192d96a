package ch.bruker.debug;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

import ch.bruker.util.BUtil;

/**
 * Memory diagnostics of the Java VM.
 */
public class HeapDumper {

	private static final long MB = 1024 * 1024;

	/**
	 * Logs the heap and non-heap memory use of the VM (used, committed, max in MB).
	 */
	public static void printJavaMemoryUsage() {
		MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
		BUtil.println("Java memory usage: heap " + format(memory.getHeapMemoryUsage()) + ", non-heap "
				+ format(memory.getNonHeapMemoryUsage()));
	}

	private static String format(MemoryUsage usage) {
		return "used " + usage.getUsed() / MB + " MB, committed " + usage.getCommitted() / MB + " MB, max "
				+ ((usage.getMax() < 0) ? "undefined" : (usage.getMax() / MB + " MB"));
	}
}
