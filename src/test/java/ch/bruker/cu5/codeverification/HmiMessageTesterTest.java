package ch.bruker.cu5.codeverification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.bruker.cu5.logic.feature.comm.TurboPumpComm;

import java.awt.Frame;
import java.awt.HeadlessException;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * HmiMessageTester's check that the HMI texts fit the display (3 lines of 226 px in the HMI font), run on a turbo
 * pump error text too long for it and on one that fits.
 */
public class HmiMessageTesterTest {

	private static final String TOO_LONG = "Rotor bearing temperature reading implausible, check the cable to the electronic drive unit";

	@Test
	public void reportsTheTextTooLongForTheDisplayOnly() throws Exception {
		TurboPumpComm.errorCodeMap.put("Err900", TOO_LONG);
		TurboPumpComm.errorCodeMap.put("Err901", "Short");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			HmiMessageTester.main(new String[0]);
		} catch (HeadlessException e) {
			// no display for the window it shows the texts in at the end
		} finally {
			System.setOut(out);
			TurboPumpComm.errorCodeMap.remove("Err900");
			TurboPumpComm.errorCodeMap.remove("Err901");
			for (Frame frame : Frame.getFrames()) {
				if (frame.getTitle().equals("HmiMessageTester")) {
					frame.dispose(); // the window it shows the texts in when there is a display
				}
			}
		}

		String report = printed.toString("UTF-8");
		assertTrue(report, report.contains("Err900\n" + TOO_LONG + ") exeeds the MAXIMAL HMI MESSAGE SIZE!"));
		assertFalse(report, report.contains("Err901"));
	}
}
