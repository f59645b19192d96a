package ch.bruker.bfb.message.builder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.nodetree.node.helm.HeLmConfiguration;
import ch.bruker.bfb.nodetree.node.helm.HeLmMessageParser;

/**
 * A BFB message built by BfbMsgBuilder, sent as bytes and read back by the parsers
 * gives the values put in.
 */
public class BfbMsgBuilderTest {

	/** the data bytes of a message after the way over the line (bytes -> BfbMessage) */
	private static byte[] overTheLine(BfbMessage sent) {
		byte[] line = sent.getCompleteByteArray();
		assertTrue(BfbMessage.checkChecksum(line));
		return new BfbMessage(line).getMessageData().getByteMessage();
	}

	@Test
	public void heLmConfigurationBuiltAsSpecificHeLmNodeDoesIsParsedBack() {
		// layout of SpecificHeLmNode.configure()
		BfbMessage sent = BfbMsgBuilder.Builder(44, 15).setByte(0, 3).setShort(1, (short) 1234).setShort(3, (short) 300)
				.setShort(5, (short) 20).setShort(7, (short) -2).setShort(9, (short) 0x7f01).setShort(11, (short) 255)
				.setByte(13, 16).setByte(14, HeLmConfiguration.MeasurementType.LVD_channel2.getValue()).build();

		HeLmConfiguration config = new HeLmMessageParser().parseConfiguration(overTheLine(sent));

		assertEquals(3, config.numberOfPreMeasurementPulses);
		assertEquals(1234, config.preMeasurementCurrentMA);
		assertEquals(300, config.measurementCurrentMA);
		assertEquals(20, config.preMeasurementPulseOnTimeMs);
		assertEquals(-2, config.preMeasurementPulseOffTimeMs);
		assertEquals(0x7f01, config.measurementDelayTimeMs);
		assertEquals(255, config.delayMeasurementPulse);
		assertEquals(16, config.averagedNumberOfMeasurements);
		assertEquals(HeLmConfiguration.MeasurementType.LVD_channel2, config.type);
	}

	@Test
	public void byteOrderIsLittleEndianUnlessNamedBigEndian() {
		int[] message = BfbMsgBuilder.Builder(1, 18).setInt(0, 0x01020304).setBigEndianInt(4, 0x01020304)
				.setShort(8, (short) 0x0102).setBigEndianShort(10, (short) 0x0102)
				.setFloat(12, 2.0f).build().getMessageData().getMessage();

		assertArrayEquals(new int[] { 4, 3, 2, 1, 1, 2, 3, 4, 2, 1, 1, 2, 0, 0, 0, 0x40, 0, 0 }, message);
	}
}
