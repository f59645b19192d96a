package ch.bruker.cu5.logic.feature.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.bruker.bfb.nodetree.node.SpecificCu5IoNodeIfc;
import ch.bruker.cu5.config.CuPublicCommon.CompressorState;
import ch.bruker.cu5.hal.Cu5IoCompressorCommandParameter;
import ch.bruker.cu5.logic.feature.Cu5FeatureOnSimulators;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.JacPublicDefinitions.SystemType;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;

/**
 * The compressor's Sumitomo answers, tunnelled through the CU5 IO board, into the COMPRESSOR_ and CU5_COMPRESSOR_
 * parameters: the CU5 control feature queues the cyclic reads, COMPRESSOR_COMMAND sends them after each loop as
 * Cu5Controller does, and a compressor stand-in answers each frame.
 */
public class CompressorCommTest {

	private final Deque<String> sent = new ArrayDeque<String>();

	@Test
	public void statusAnswerSetsTheCompressorState() {
		Cu5FeatureOnSimulators unit = new Cu5FeatureOnSimulators(SystemType.CU5);
		unit.hal.cu5IoBoardAdded(cu5IoBoard());
		Cu5IoCompressorCommandParameter compressorCommand = (Cu5IoCompressorCommandParameter) unit.config.getParameter("COMPRESSOR_COMMAND");

		for (int i = 0; i < 10; i++) {
			unit.tick();
			compressorCommand.sendCommand();
			for (String frame; (frame = sent.poll()) != null;) {
				unit.hal.cu5IoCprAnswerReceived(chars(answer(frame))); // handled, it sends the next command
			}
		}

		assertEquals(CompressorState.COLDHEAD_RUN.value, unit.enumValue("COMPRESSOR_STATE_DIG"));
		assertTrue(unit.booleanValue("COMPRESSOR_ON_STATE_DIG"));
		assertTrue(unit.booleanValue("COMPRESSOR_SOLENOID_ON_STATE_DIG"));
		assertEquals(1, ((Int32Parameter) unit.config.getParameter("COMPRESSOR_ALARM_DIG")).getValue());
		assertEquals(CompressorState.COLDHEAD_RUN.value, unit.enumValue("CU5_COMPRESSOR_STATE"));
	}

	/** A Sumitomo compressor: status 0x0903 (on, alarm 1, solenoid on, cold head run), the error answer to the other reads. */
	private static String answer(String command) {
		return command.startsWith("$STA") ? "$STA,0903,96D3\r" : "$???,3278\r";
	}

	/** The CU5 IO board; its serial tunnel to the compressor takes every frame. */
	private SpecificCu5IoNodeIfc cu5IoBoard() {
		return (SpecificCu5IoNodeIfc) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SpecificCu5IoNodeIfc.class },
				(proxy, method, args) -> {
					if (method.getName().equals("sendCompressorCommand")) {
						int[] frame = (int[]) args[0];
						return sent.add(new String(frame, 0, frame.length));
					}
					return method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == String.class ? "" : null;
				});
	}

	private static int[] chars(String text) {
		return text.chars().toArray();
	}
}
