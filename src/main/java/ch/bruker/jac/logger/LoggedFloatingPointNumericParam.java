/*
 * Describes a logged numeric parameter whose raw value is stored as a single- or double-precision
 * float. The precision sets both the byte size and the bit encoding: SINGLE uses 4 bytes and float
 * bits, and any other value uses 8 bytes and double bits. generateXml adds a numeric_parameter
 * element after the superclass output, then ends two elements.
 */
package ch.bruker.jac.logger;

import ch.bruker.jac.config.FloatPrecision;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Contains attributes and information on how to interpret a logging parameter that is stored
 * as single or double precision float.
 * 
 * <p>Thread-Safety: Instances are immutable and thus inherently thread-safe.</p>
 */
public class LoggedFloatingPointNumericParam extends LoggedNumericParam {
	private static final long serialVersionUID = 1404083606680013976L;
	
	private final FloatPrecision precision;
	
	public static final String PRECISION_XML_TAG = "floating_point";
	

	public LoggedFloatingPointNumericParam(String id, String name, int positionInByteSequence, boolean isLoggedEventBased, String unit, ValueRange range, String format, FloatPrecision precision) {
		// Passes no GUI group, order -1, no GUI default range, not selected by default and no
		// color.
		this(id, name, positionInByteSequence, isLoggedEventBased, unit, range, format, precision, null, -1, null, false, null);
	}
	
	public LoggedFloatingPointNumericParam(String id, String name, int positionInByteSequence, boolean isLoggedEventBased, String unit, ValueRange range, String format, FloatPrecision precision, String guiGroup, int guiOrder, ValueRange guiDefaultRange, boolean isDefaultSelectedOnGui, String guiColor) {
		super(id, name, positionInByteSequence, isLoggedEventBased, unit, range, format, guiGroup, guiOrder, guiDefaultRange, isDefaultSelectedOnGui, guiColor);
		
		this.precision = precision;
	}

	@Override
	public int getByteSize() {
		// SINGLE gives 32/8 = 4 bytes; anything else, null included, gives 64/8 = 8.
		return precision == FloatPrecision.SINGLE ? Float.SIZE / Byte.SIZE : Double.SIZE / Byte.SIZE;
	}

	@Override
	public long valueToLong(double value) {
		if(precision == FloatPrecision.SINGLE) {
			// The cast rounds to the nearest float, and the int is sign-extended, so a value with
			// the sign bit set yields a negative long.
			return Float.floatToRawIntBits((float) value);
		}
		else {
			// Raw bits keep NaN payloads as they are instead of collapsing them.
			return Double.doubleToRawLongBits(value);
		}
	}

	private String getPrecisionString() {
		return precision == FloatPrecision.SINGLE ? "single" : "double";
	}
	
	@Override
	public void generateXml(XMLStreamWriter writer) throws XMLStreamException {
		super.generateXml(writer);
		
		writer.writeStartElement(NUM_PARAM_XML_TAG);
		writer.writeCharacters(XmlHeader.XML_NEWLINE);
		
		writeXmlElementLine(writer, UNIT_XML_TAG, unit);
		writeXmlElementLine(writer, MIN_VALUE_XML_TAG, range.min);
		writeXmlElementLine(writer, MAX_VALUE_XML_TAG, range.max);

		writeXmlElementLine(writer, PRECISION_XML_TAG, getPrecisionString());
		writeXmlElementLine(writer, FORMAT_XML_TAG, format);
		// GUI min and max lines are written only when a GUI default range was given.
		if(getGuiDefaultRange() != null) {
			writeXmlElementLine(writer, GUI_MIN_VALUE_XML_TAG, guiDefaultRange.min);
			writeXmlElementLine(writer, GUI_MAX_VALUE_XML_TAG, guiDefaultRange.max);
		}

		writer.writeEndElement(); writer.writeCharacters(XmlHeader.XML_NEWLINE);	// close numeric_parameter
		// Ends an element that was opened before this method began.
		writer.writeEndElement(); writer.writeCharacters(XmlHeader.XML_NEWLINE);	// close parameter
	}

}
