package ch.bruker.cu5.logic.feature.fsm.main;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * StatePrepareCooldown.main: the linear regression over a FloatHistory that the leak test of the cooldown
 * preparation rests on, for the values 0, -2, -4, -6 (slope a, offset b).
 */
public class StatePrepareCooldownTest {

	@Test
	public void mainPrintsSlopeAndOffsetOfTheRegression() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			StatePrepareCooldown.main(new String[0]);
		} finally {
			System.setOut(out);
		}

		String regression = printed.toString("UTF-8");
		assertTrue(regression, regression.contains("a: -2.0\nb: 0.0\n"));
	}
}
