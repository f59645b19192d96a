package ch.bruker.cu5.logic.feature.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.bruker.bfb.nodetree.node.SpecificCu5IoNodeIfc;
import ch.bruker.bfb.nodetree.node.pcuio.TpCommand;
import ch.bruker.cu5.hal.Cu5IoTurbopumpCommandParameter;
import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.Cu5FeatureOnSimulators;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.JacPublicDefinitions.SystemType;
import ch.bruker.jac.config.StringParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;

/**
 * The turbo pump's answers, tunnelled through the CU5 IO board, into the TURBOPUMP_ parameters: the CU5 control
 * feature queues the pump's set-up writes and its reads, TURBOPUMP_COMMAND sends them after each loop as Cu5Controller
 * does, and a pump stand-in answers each frame; a pump error code reaches the unit's error.
 */
public class TurboPumpCommTest {

	private final Deque<TpCommand> sent = new ArrayDeque<TpCommand>();

	@Test
	public void errorCodeAnswerSetsTheTurboPumpParametersAndRaisesTheAlert() throws Exception {
		Cu5FeatureOnSimulators unit = new Cu5FeatureOnSimulators(SystemType.CU5);
		unit.hal.cu5IoBoardAdded(cu5IoBoard());
		Cu5IoTurbopumpCommandParameter turbopumpCommand = (Cu5IoTurbopumpCommandParameter) unit.config.getParameter("TURBOPUMP_COMMAND");

		for (int i = 0; i < 10; i++) {
			unit.tick();
			turbopumpCommand.sendCommand();
			for (TpCommand command; (command = sent.poll()) != null;) {
				unit.hal.cu5IoTpAnswerReceived(answer(command)); // handled, it sends the next command
			}
		}

		assertEquals("Err001", ((StringParameter) unit.config.getParameter("TURBOPUMP_ERROR_CODE")).getValue());
		assertEquals(820, ((Int32Parameter) unit.config.getParameter("TURBOPUMP_ACTUAL_SPEED")).getValue());
		assertTrue(unit.error(), unit.error().startsWith(Cu5Err.TurboPump_Error.errorCode) && unit.error().contains("Err001"));
	}

	/** A turbo pump with error Err001 at 820 Hz: it echoes writes and answers reads. */
	private static TpCommand answer(TpCommand command) throws Exception {
		if (!command.getCommand().equals("00")) {
			return new TpCommand(command.getCompleteCommandAsArray());
		}
		String parameter = command.getParameter();
		String value = parameter.equals("303") ? "Err001" : parameter.equals("309") ? "000820" : "000000";
		return new TpCommand("001", "10", parameter, value);
	}

	/** The CU5 IO board; its serial tunnel to the turbo pump takes every frame. */
	private SpecificCu5IoNodeIfc cu5IoBoard() {
		return (SpecificCu5IoNodeIfc) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SpecificCu5IoNodeIfc.class },
				(proxy, method, args) -> {
					if (method.getName().equals("sendTurbopumpCommand")) {
						return sent.add((TpCommand) args[0]);
					}
					return method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == String.class ? "" : null;
				});
	}
}
