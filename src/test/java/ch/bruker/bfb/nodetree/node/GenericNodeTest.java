package ch.bruker.bfb.nodetree.node;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ch.bruker.bfb.BfbPackageTransmitterIfc;
import ch.bruker.bfb.message.BfbCmuIoErrorException;
import ch.bruker.bfb.message.BfbCommand;
import ch.bruker.bfb.message.BfbCu5IoErrorException;
import ch.bruker.bfb.message.BfbErrorException;
import ch.bruker.bfb.message.BfbGenericErrorException;
import ch.bruker.bfb.message.BfbHeLmErrorException;
import ch.bruker.bfb.message.BfbHmiErrorException;
import ch.bruker.bfb.message.BfbHubJac0ErrorException;
import ch.bruker.bfb.message.BfbHubJac1ErrorException;
import ch.bruker.bfb.message.BfbLmcbErrorException;
import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.message.BfbMmsIoErrorException;
import ch.bruker.bfb.message.BfbPcuIoErrorException;
import ch.bruker.bfb.message.BfbSmcbErrorException;
import ch.bruker.bfb.nodetree.BfbNodeEventHandlerIfc;
import ch.bruker.bfb.nodetree.BfbTreePosition;
import ch.bruker.serial.FixComPortDevice;
import ch.bruker.util.BWaitObject;

/**
 * A root node on a stand-in line: what it puts on the line and what it makes of an error message (id 5).
 */
public class GenericNodeTest {

	/** frames the node put on the line */
	private final List<byte[]> line = new CopyOnWriteArrayList<byte[]>();
	/** the error exceptions the node reported (EVENT_BFB_ERROR) */
	private final List<BfbErrorException> bfbErrors = new ArrayList<BfbErrorException>();
	/** the answer the device gives to whatever it receives */
	private volatile BfbMessageData answer;
	private GenericNode node;

	@Before
	public void setUp() {
		BfbPackageTransmitterIfc transmitter = new BfbPackageTransmitterIfc() {
			public void send(BfbMessage message, BfbTreePosition position) {
				line.add(message.getCompleteByteArray());
				if (answer != null) {
					node.messageReceived(answer);
				}
			}
			public void releaseMessage(BfbMessage message, BfbTreePosition position) { }
			public void startWatchDogTrigger(long intervalMs) { }
			public void stopWatchDogTrigger() { }
			public boolean isWatchDogTriggerRunning() { return false; }
		};
		BfbNodeEventHandlerIfc events = new BfbNodeEventHandlerIfc() {
			public void handleNodeEvent(BfbNodeEvent event, BfbTreePosition nodePosition, Object parameter) {
				if (event == BfbNodeEvent.EVENT_BFB_ERROR) {
					bfbErrors.add((BfbErrorException) parameter);
				}
			}
			public void handleWaitingNodeEvent(BfbNodeEvent event, BfbTreePosition nodePosition, Object parameter, BWaitObject treeWaitObject) { }
			public void handleNodeEvent(BfbNodeEvent event, BfbTreePosition nodePosition) { }
		};
		node = new GenericNode(new BfbTreePosition(new FixComPortDevice("ttyTEST0")), transmitter, null, events);
	}

	@After
	public void tearDown() {
		node.remove();
	}

	@Test
	public void bfbCommandLeavesAsControlMessage131WithItsValue() {
		answer = new BfbMessageData(2, new int[] { '1', '.', '0', ' ', '2', '0', '0', '1', '0', '1', 0 });

		assertTrue(node.testConnection()); // asks for the firmware version

		int value = BfbCommand.GET_FIRMWARE_VERSION.getValue();
		byte[] expected = { 2, (byte) 131, (byte) value, (byte) ((2 + 131 + value) % 256) };
		assertArrayEquals(expected, line.get(0));
		assertEquals("1.0 200101", node.getFirmwareVersion());
	}

	@Test
	public void errorMessageFromEachBoardFamilyMapsToItsExceptionAndText() {
		Object[][] families = {
			// specific node, error message data [code, text...], exception, text
			{ new NotImplementedSpecificNode(node), new int[] { 4 }, BfbGenericErrorException.class, "4: BIS missing" },
			{ new SpecificCmuIoNode(node), new int[] { 3 }, BfbCmuIoErrorException.class, "3: ADC init error" },
			{ new SpecificCu5IoNode(node), new int[] { 0x15 }, BfbCu5IoErrorException.class, "21: port 0 checksum error" },
			{ new SpecificCu5IoNode(node), new int[] { 7, 'S', 'D', 'A', 0 }, BfbCu5IoErrorException.class, "7: SDA" },
			{ new SpecificJac0Node(node), new int[] { 0x13 }, BfbHubJac0ErrorException.class, "19: usb disconnected" },
			{ new SpecificJac1Node(node), new int[] { 0x1E }, BfbHubJac1ErrorException.class, "30: uplink tx fifo overflow" },
			{ new SpecificBfbHmiNode(node), new int[] { 0x18 }, BfbHmiErrorException.class, "24: BFB HMI graphical cell id out of order" },
			{ new SpecificMmsIoNode(node), new int[] { 2 }, BfbMmsIoErrorException.class, "2: value out of range" },
			{ new SpecificPcuIoNode(node), new int[] { 5 }, BfbPcuIoErrorException.class, "5: turbopump buffer overrun" },
			{ new SpecificHeLmNode(node), new int[] { 0x0B }, BfbHeLmErrorException.class, "11: no resistor connected" },
			{ new SpecificLMCBNode(node), new int[] { 6 }, BfbLmcbErrorException.class, "6: I2C error" },
			{ new SpecificSmcbNode(node), new int[] { 1 }, BfbSmcbErrorException.class, "1: illegal parameter/command" },
			{ new SpecificBfbSensorNode(node), new int[] { 9, 'o', 'p', 'e', 'n', 0 }, BfbErrorException.class, "9: open" },
		};
		for (Object[] family : families) {
			bfbErrors.clear();
			node.messageReceived(new BfbMessageData(5, (int[]) family[1]));

			BfbErrorException e = ((AbstractSpecificNode) family[0]).getSpecificErrorException(bfbErrors.get(0));

			assertEquals((String) family[3], family[2], e.getClass());
			assertEquals(family[3], e.getMessage());
		}
	}
}
