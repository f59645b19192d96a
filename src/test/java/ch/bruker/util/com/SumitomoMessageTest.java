package ch.bruker.util.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ch.bruker.util.com.SumitomoComProtocol.SumitomoCommandEnum;

/**
 * Sumitomo compressor frames: '$' + command + data + CRC-16/MODBUS (4 hex characters) + '\r'.
 */
public class SumitomoMessageTest {

	private static int[] frame(String text) {
		int[] frame = new int[text.length()];
		for (int i = 0; i < frame.length; i++) {
			frame[i] = text.charAt(i);
		}
		return frame;
	}

	@Test
	public void commandsGetTheCrcOfTheCompressorProtocol() throws Exception {
		assertEquals("$TEAA4B9\r", new SumitomoMessage(
				SumitomoComProtocol.getCommand(SumitomoCommandEnum.READ_ALL_TEMP)).getCompleteCommand());
	}

	@Test
	public void answerWithRightCrcIsAcceptedAndBadOneRefused() {
		int[] answer = frame("$TEA,070,076,045,000,2A49\r");
		int[] buffer = new int[40];
		System.arraycopy(answer, 0, buffer, 0, answer.length);
		assertEquals(answer.length, SumitomoMessage.messageComplete(buffer, answer.length));
		assertEquals(0, SumitomoMessage.messageComplete(buffer, answer.length - 1));
		assertTrue(SumitomoMessage.checkChecksum(answer));
		assertEquals(",070,076,045,000,", new SumitomoAnswer(answer).getData());

		answer[6] = '8';
		assertFalse(SumitomoMessage.checkChecksum(answer));
		assertFalse(SumitomoMessage.checkChecksum(frame("$???\r")));
	}
}
