package ch.bruker.jac.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Start: an unknown mode prints the usage text naming the modes, and starts nothing.
 */
public class JFrameworkTest {

	@Test
	public void unknownModePrintsUsage() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream systemOut = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		String usage;
		try {
			JFramework.main(new String[] { "foo" });
			// once a Configuration exists, the JacLogger thread prints later
			long deadline = System.currentTimeMillis() + 5000;
			while (!(usage = out.toString("UTF-8")).matches("(?s).* > java JFramework\\R.*") && System.currentTimeMillis() < deadline) {
				Thread.sleep(10);
			}
		} finally {
			System.setOut(systemOut);
		}

		assertTrue(usage, usage.contains("Usage of JFramework"));
		assertTrue(usage, usage.contains(" > java JFramework local"));
		assertTrue(usage, usage.contains(" > java JFramework server"));
		assertTrue(usage, usage.matches("(?s).* > java JFramework\\R.*")); // the client mode: no argument
		assertFalse(usage, usage.contains("starting as"));
	}
}
