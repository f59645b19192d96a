package ch.bruker.jac.logger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Represents the XML header of a JAC log file, containing the metadata required to interpret the binary data following this header.
 * The header contains the following information:
 * <ul>
 * 	<li>General information, such as the hardware ID and which component created the log file
 * 	<li>Specific information for each logged parameter (including an interpretation guide for the binary data)
 * </ul>
 * The XML information is divided into two data blocks (for event-based and periodically
 * logged parameters). The order of the parameters  within each block is defined by their byte positions in each data record, which guarantees a compact
 * storage of the relevant data.
 * 
 * <p>Thread-Safety: Instances are immutable and thus inherently thread-safe.</p>
 */
public class XmlHeader {
	private final static String JAC_LOGFILE_XML_TAG = "jac_logfiles";
	private final static String GENERATOR_XML_TAG = "generator";
	private final static String HW_ID_XML_TAG = "hardware_id";
	private final static String VERSION_XML_TAG = "version";
	private final static String LOGLINE_LENGTH_XML_TAG = "logline_length";
	private final static String GUI_GROUPS_XML_TAG = "gui_groups"; 
	private final static String ENTRY_XML_TAG = "entry";
	private final static String NR_XML_ATT = "nr";
	
	public final static String XML_NEWLINE = "\n";

	private final String generator;
	private final String hardwareId;
	private final String version;
	private final int loglineLength;
	private final int eventBasedLoglineLength;
	private final String[] guiGroups;

	private final List<AbstractLoggedParam> periodicallyLoggedParams;
	private final List<AbstractLoggedParam> eventBasedLoggedParams;
	
	
	public XmlHeader(String generator, String hardwareID, String version, String[] guiGroups, List<AbstractLoggedParam> periodicallyLoggedParams, List<AbstractLoggedParam> eventBasedLoggedParams) {
		this.generator = generator;
		this.hardwareId = hardwareID;
		this.version = version;
		this.guiGroups = guiGroups;

		this.periodicallyLoggedParams = periodicallyLoggedParams;
		this.eventBasedLoggedParams = eventBasedLoggedParams;
		this.loglineLength = determineLoglineLength(periodicallyLoggedParams);
		this.eventBasedLoglineLength = determineLoglineLength(eventBasedLoggedParams);
	}
	
	/**
	 * Determine the length of a logline in bytes.
	 * 
	 * @param loggedParams a List of AbstractLoggedParams
	 * @return the number of bytes of a logline
	 */
	private static int determineLoglineLength(List<AbstractLoggedParam> loggedParams) {
		if(loggedParams.isEmpty()) {
			return 5;									// minimum for a logline with no logged parameters
		}
		else {
			Collections.sort(loggedParams);
			
			// since the loggedParams are ordered ascending by their position, the length is given by  
			// the last element's position plus byte size
			AbstractLoggedParam lastELoggedParam = loggedParams.get(loggedParams.size() - 1);
			return lastELoggedParam.getPositionInByteSequence() + lastELoggedParam.getByteSize();
		}
	}

	/**
	 * Generate the complete XML header data block in the specified order and store it on the specified XML Stream.
	 * 
	 * @param xmlStream the XML stream to write to
	 * @throws IOException
	 */
	public void store(OutputStream xmlStream) throws IOException {
		try {
			XMLOutputFactory output = XMLOutputFactory.newInstance();
			XMLStreamWriter writer = output.createXMLStreamWriter(xmlStream, "UTF-8");
			
	    generateGeneralXml(writer);
		    
    	for(AbstractLoggedParam param : periodicallyLoggedParams) {
				param.generateXml(writer);
    	}
	    
    	for(AbstractLoggedParam param : eventBasedLoggedParams) {
				param.generateXml(writer);
    	}
    	
    	writer.writeEndElement(); writer.writeCharacters(XML_NEWLINE);	// close jac_logfiles
			writer.writeEndDocument();
			writer.close();
			xmlStream.close();
		}
		catch (XMLStreamException xmlStreamException) {
			throw new IOException(xmlStreamException);
		}
	}
	
	/**
	 * Build the basic log file header.
	 * 
	 * @param writer the XML stream writer
	 * @throws XMLStreamException
	 */
	private void generateGeneralXml(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartDocument("UTF-8", "1.0");
    writer.writeCharacters(XML_NEWLINE);
    
		writer.writeStartElement(JAC_LOGFILE_XML_TAG);
		writer.writeCharacters(XML_NEWLINE);

		writeXmlElementLine(writer, "author", "Example Instruments Corp");
		writeXmlElementLine(writer, "description", "JAC system log header describing compact binary data format.");
		writeXmlElementLine(writer, GENERATOR_XML_TAG, getGenerator());
		writeXmlElementLine(writer, HW_ID_XML_TAG, getHardwareID());
		writeXmlElementLine(writer, VERSION_XML_TAG, getVersion());
		writeXmlElementLine(writer, LOGLINE_LENGTH_XML_TAG, getLoglineLength());		
		
		writer.writeStartElement(GUI_GROUPS_XML_TAG);
		writer.writeCharacters(XML_NEWLINE);
		for(int i = 0; i < guiGroups.length; i++) {
			writer.writeStartElement(ENTRY_XML_TAG);
			writer.writeAttribute(NR_XML_ATT, "" + i);
			writer.writeCharacters(guiGroups[i]);
			writer.writeEndElement();
			writer.writeCharacters(XML_NEWLINE);
		}
		writer.writeEndElement(); writer.writeCharacters(XML_NEWLINE);	// close gui_groups
	}
	
	/**
	 * Helper method to generate a line in the XML header.
	 * 
	 * @param writer the XML stream writer
	 * @param tag the XML tag to be used
	 * @param content the content of the line about to be written
	 * @throws XMLStreamException
	 */
	public static void writeXmlElementLine(XMLStreamWriter writer, String tag, Object content) throws XMLStreamException {
		writer.writeStartElement(tag);
		writer.writeCharacters(content.toString());
		writer.writeEndElement();
		writer.writeCharacters(XML_NEWLINE);
	}

	public String getGenerator() {
		return generator;
	}

	public String getHardwareID() {
		return hardwareId;
	}

	public String getVersion() {
		return version;
	}
	
	/**
	 * @return the logline_length value in bytes
	 */
	public int getLoglineLength() {
		return loglineLength;
	}

	public int getEventBasedLoglineLength() {
		return eventBasedLoglineLength;
	}
	
	public String[] getGuiGroups() {
		return guiGroups;
	}
	
	/**
	 * @return a List of all logged parameters that are based on events
	 */
	public List<AbstractLoggedParam> getEventBasedLoggedParams() {
		return eventBasedLoggedParams;
	}

	/**
	 * @return a List of all parameters logged periodically
	 */
	public List<AbstractLoggedParam> getPeriodicallyLoggedParams() {
		return periodicallyLoggedParams;
	}
	
	/**
	 * @return a List of all logged parameters (both periodically and event-based)
	 */
	public List<AbstractLoggedParam> getAllLoggedParams() {
		Vector<AbstractLoggedParam> allParams = new Vector<AbstractLoggedParam>(periodicallyLoggedParams);
		allParams.addAll(eventBasedLoggedParams);
		
		return allParams;
	}
}
