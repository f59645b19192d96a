package ch.bruker.util.com;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ch.bruker.util.com.SumitomoComProtocol.SumitomoCommandEnum;

/**
 * The compressor's error answer to a command it does not take.
 */
public class SumitomoComProtocolCuTest {

	@Test
	public void errorAnswerWithCrcIsRecognisedAndTheCommandHandled() throws Exception {
		int[] sent = SumitomoComProtocol.getCommand(SumitomoCommandEnum.READ_ALL_TEMP);
		String errorAnswer = "$???,3278\r";
		int[] answer = new int[errorAnswer.length()];
		for (int i = 0; i < answer.length; i++) {
			answer[i] = errorAnswer.charAt(i);
		}

		assertTrue(new SumitomoComProtocolCu(null).handleMessageReceived(
				new ComCommandDirected(sent, ComCommandDirection.GET), answer, ComDeviceEnum.FIRST));
	}
}
