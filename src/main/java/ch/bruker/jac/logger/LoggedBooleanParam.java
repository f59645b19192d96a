/*
 * Describes a one-byte boolean log parameter: labels for the cleared and set states, plus the mask
 * that marks its bit within the byte. valueToLong turns a value into that raw byte. generateXml
 * adds the boolean description inside the parameter element that super.generateXml leaves open,
 * then closes both.
 */
package ch.bruker.jac.logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Contains attributes and information on how to interpret a boolean logging parameter in a JAC log file.
 *
 * <p>Thread-Safety: Instances are immutable and thus inherently thread-safe.</p>
 */
public class LoggedBooleanParam extends AbstractLoggedParam {
	private static final long serialVersionUID = -2611614634881518783L;

	public static final String BOOL_PARAM_XML_TAG = "boolean_parameter";
	public static final String BIT_MASK_XML_TAG = "bit_mask";
	public static final String ENTRY_1_XML_TAG = "entry_1";
	public static final String ENTRY_0_XML_TAG = "entry_0";
	public static final String TYPE = "BOOLEAN";
	
	/**
	 * entry0 labels the cleared state and entry1 the set state; they are only stored and written
	 * to XML.
	 */
	private String entry0;	private String entry1;
	/**
	 * The mask picks the bit inside the single logged byte and is also the raw value for the set
	 * state.
	 */
	private byte bitmask;

	
	public LoggedBooleanParam(String id, String name, int positionInByteSequence, boolean isLoggedEventBased, String entry0, String entry1, byte bitmask)
	{
		// Uses default GUI settings: no group, order -1, not selected by default and no colour.
		this(id, name, positionInByteSequence, isLoggedEventBased, entry0, entry1, bitmask, null, -1, false, null);
	}
	
	public LoggedBooleanParam(String id, String name, int positionInByteSequence, boolean isLoggedEventBased, String entry0, String entry1, byte bitmask, String guiGroup, int guiOrder, boolean isDefaultSelectedOnGui, String guiColor) {
		super(id, name, positionInByteSequence, isLoggedEventBased, guiGroup, guiOrder, isDefaultSelectedOnGui, guiColor);
		
		this.entry0 = entry0;
		this.entry1 = entry1;
		this.bitmask = bitmask;
	}
	
	public String getEntry0() {
		return entry0;
	}
	
	public String getEntry1() {
		return entry1;
	}
	
	public byte getBitmask() {
		return bitmask;
	}
	
	@Override
	public int getByteSize() {
		return 1;
	}
	
	@Override
	public long valueToLong(double value) {
		// Values below 0.5 give 0 and all others give the mask itself; with mask 0x04, 1.0 yields
		// 4. NaN fails the comparison, so it yields the mask.
		return value < 0.5 ? (byte) 0 : bitmask;
	}

	@Override
	public String getType() {
		return TYPE;
	}
	
	@Override
	public void generateXml(XMLStreamWriter writer) throws XMLStreamException {
		super.generateXml(writer);
		
		writer.writeStartElement(BOOL_PARAM_XML_TAG);
		writer.writeCharacters(XmlHeader.XML_NEWLINE);
		
		writeXmlElementLine(writer, ENTRY_0_XML_TAG, getEntry0());
		writeXmlElementLine(writer, ENTRY_1_XML_TAG, getEntry1());
		// %02X prints a byte as two uppercase hex digits, taking negatives as unsigned, so (byte)
		// 0x80 is written as 0x80.
		writeXmlElementLine(writer, BIT_MASK_XML_TAG, String.format("0x%02X", getBitmask()));

		writer.writeEndElement();
		writer.writeCharacters(XmlHeader.XML_NEWLINE);	// close boolean_parameter
		
		// This second end element closes the enclosing parameter element, which this method never
		// opened. super.generateXml must therefore run first and leave it open.
		writer.writeEndElement();
		writer.writeCharacters(XmlHeader.XML_NEWLINE);	// close parameter
	}

}
