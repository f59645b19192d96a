package ch.bruker.jac.logic;

import static org.junit.Assert.assertTrue;

import ch.bruker.jac.JacUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Application supervision as JFramework starts it in server mode: it keeps the watchdog file for the OS,
 * and it reports a registered timer whose thread has died (checked every 5 s).
 */
public class ApplicationSupervisionTest {

	private static final File WATCHDOG = new File(JacUtil.JAC_CMD_RAM_TEMP_PATH, "applicationOk");
	private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private static final PrintStream stdout = System.out;
	private static ApplicationSupervision supervision;

	@BeforeClass
	public static void startSupervision() {
		WATCHDOG.getParentFile().mkdirs();
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				stdout.write(b);
				synchronized (log) {
					log.write(b);
				}
			}
		}, true));
		supervision = new ApplicationSupervision();
		supervision.start();
	}

	@SuppressWarnings("deprecation")
	@AfterClass
	public static void stopSupervision() {
		// it has no end of its own: a later test's dead timer would make it shut down and exit the test VM
		supervision.stop();
		System.setOut(stdout);
		WATCHDOG.delete();
	}

	@Test
	public void watchdogFileIsCreatedAgainAfterDeletion() throws Exception {
		WATCHDOG.delete();
		assertTrue("watchdog file not written again", waitFor(WATCHDOG::exists, 3000));
	}

	@Test
	public void deadTimerThreadIsReported() throws Exception {
		BTimer timer = new BTimer("Supervised test timer", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				throw new IllegalStateException("the task fails and its timer thread dies");
			}
		}, 0);
		try {
			assertTrue("dead timer thread not reported", waitFor(() -> {
				synchronized (log) {
					return log.toString().contains("Dead thread: \"Supervised test timer\"");
				}
			}, 7000));
		} finally {
			timer.cancel();
		}
	}

	private static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}
}
