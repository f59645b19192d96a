/*
 * Describes a one-byte log parameter whose raw values stand for named states, held as a
 * number-to-label map with a declared entry count. valueToLong truncates the value to its state
 * number. generateXml writes the count and each numbered label inside the parameter element opened
 * by super.generateXml, and then closes it.
 */
package ch.bruker.jac.logger;

import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Contains attributes and information on how to interpret a logging parameter that can have different distinct states
 * or values.
 * 
 * <p>Thread-Safety: Instances are immutable and thus inherently thread-safe.</p>
 */
public class LoggedEnumParam extends AbstractLoggedParam {
	private static final long serialVersionUID = -5633984018526627978L;

	public static final String ENUM_PARAM_XML_TAG = "enum_parameter";
	public static final String N_ENTRIES_XML_TAG = "n_entries";
	public static final String ENTRY_LIST_XML_TAG = "entry_list";
	public static final String ENTRY_XML_TAG = "entry";
	public static final String NR_XML_ATT = "nr";
	public static final String TYPE = "ENUM";
	
	/**
	 * This is the declared count. It is stored apart from the map and is not checked against the
	 * map's size.
	 */
	private final int nrOfEntries;
	/**
	 * Maps each raw state number to its label. The map is held as passed in, and its key order
	 * sets the XML order.
	 */
	private final Map<Integer, String> entries;

	
	public LoggedEnumParam(String id, String name, int positionInByteSequence, boolean isLoggedEventBased, int nrOfEntries, Map<Integer, String> entries) {
		// The GUI defaults are no group, order -1, not selected and no colour.
		this(id, name, positionInByteSequence, isLoggedEventBased, nrOfEntries, entries, null, -1, false, null);
	}
	
	public LoggedEnumParam(String id, String name, int positionInByteSequence, boolean isLoggedEventBased, int nrOfEntries, Map<Integer, String> entries, String guiGroup, int guiOrder, boolean isDefaultSelectedOnGui, String guiColor) {
		super(id, name, positionInByteSequence, isLoggedEventBased, guiGroup, guiOrder, isDefaultSelectedOnGui, guiColor);
		
		this.nrOfEntries = nrOfEntries;
		this.entries = entries;
	}
	
	public Map<Integer, String> getEntries() {
		return entries;
	}

	public int getNrOfEntries() {
		return nrOfEntries;
	}
	
	@Override
	public int getByteSize() {
		return 1;
	}
	
	@Override
	public long valueToLong(double value) {
		// A cast to long truncates toward zero, so 2.9 gives 2 and -1.7 gives -1. NaN becomes 0 by
		// Java's cast rules.
		return (long) value;
	}

	@Override
	public String getType() {
		return TYPE;
	}
	
	@Override
	public void generateXml(XMLStreamWriter writer) throws XMLStreamException {
		super.generateXml(writer);
		
		// n_entries
		writer.writeStartElement(ENUM_PARAM_XML_TAG);
		writer.writeCharacters(XmlHeader.XML_NEWLINE);
		// Writes the stored nrOfEntries rather than entries.size(), so the XML can report a count
		// that differs from the listed entries.
		writeXmlElementLine(writer, N_ENTRIES_XML_TAG, getNrOfEntries());
		
		// specific_parameter_entry_list
		writer.writeStartElement(ENTRY_LIST_XML_TAG);
		writer.writeCharacters(XmlHeader.XML_NEWLINE);
		// Entries appear in the map's key iteration order. A TreeMap lists them by number, while a
		// HashMap gives no set order.
		for(Integer nr : entries.keySet()) {
			writer.writeStartElement(ENTRY_XML_TAG);
			// The nr attribute holds the key as a decimal string, for example "3".
			writer.writeAttribute(NR_XML_ATT, "" + nr);
			writer.writeCharacters(entries.get(nr));
			writer.writeEndElement();
			writer.writeCharacters(XmlHeader.XML_NEWLINE);
		}
		writer.writeEndElement(); writer.writeCharacters(XmlHeader.XML_NEWLINE);	// close entry_list

		writer.writeEndElement(); writer.writeCharacters(XmlHeader.XML_NEWLINE);	// close enum_parameter
		// This closes the parameter element left open by super.generateXml.
		writer.writeEndElement(); writer.writeCharacters(XmlHeader.XML_NEWLINE);	// close parameter
	}

}
