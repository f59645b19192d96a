package ch.bruker.bfb.message;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * The generic control commands share message 131 with the node specific ones.
 */
public class BfbCommandTest {

	/** node specific 131 commands: HMI user input on/off, calibrations, get input/output/configuration, reset cause, 5V reset */
	private static final List<Integer> NODE_SPECIFIC = Arrays.asList(4, 5, 40, 41, 50, 51, 52, 53, 54, 55);

	@Test
	public void commandValuesAreDistinctBytesAndClashWithNoNodeSpecificCommand() {
		Set<Integer> seen = new HashSet<Integer>();
		for (BfbCommand command : BfbCommand.values()) {
			int value = command.getValue();
			assertTrue(command.name(), value >= 0 && value <= 255);
			assertTrue(command.name() + " used twice", seen.add(value));
			assertTrue(command.name() + " clashes", !NODE_SPECIFIC.contains(value));
		}
	}
}
