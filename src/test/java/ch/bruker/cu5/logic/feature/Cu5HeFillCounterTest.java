package ch.bruker.cu5.logic.feature;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Cu5HeFillCounter.main: the He refill amount per day (bar) over its sample week of 0.5 bar refills, printed every
 * half hour; a refill weighs in rising over the day after it and falling over the next.
 */
public class Cu5HeFillCounterTest {

	@Test
	public void mainPrintsTheRefillAmountPerDay() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Cu5HeFillCounter.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		List<Float> perDay = new ArrayList<Float>();
		for (String line : printed.toString("UTF-8").split("\n")) {
			if (line.matches("[0-9.E-]+")) {
				perDay.add(Float.parseFloat(line));
			}
		}

		// after a day: the refills at 0, 4, 10 and 22 h, now 24, 20, 14 and 2 h old
		assertEquals(0.5f * (24 + 20 + 14 + 2) / 24, perDay.get(48), 0.0001f);
	}
}
