/*
 * Describes a fixed-point numeric log parameter stored as a given number of bits inside whole
 * bytes. The constructor derives the byte size from the bit resolution, or the bit resolution from
 * the byte size, when only one of them is given. valueToLong rounds a value to the step size and
 * scales it linearly into the code space between the range limits. It keeps the lowest codes and
 * the top code for missing and overflow values, then left-aligns the result within the bytes.
 * generateXml writes these settings inside the parameter element opened by super.generateXml.
 */
package ch.bruker.jac.logger;

import ch.bruker.util.BUtil;

import java.math.BigDecimal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Contains attributes and information on how to interpret a logging parameter with a defined bit resolution.
 * 
 * <p>Thread-Safety: Instances are immutable and thus inherently thread-safe.</p>
 */
public class LoggedFixPointNumericParam extends LoggedNumericParam {
	private static final long serialVersionUID = 2009379159348201169L;

	public static final String BYTE_SIZE_XML_TAG = "byte_size";
	public static final String BIT_RESOLUTION_XML_TAG = "bit_resolution";
	public static final String STEP_SIZE_XML_TAG = "step_size";

	private final int byteSize;
	private final int bitResolution;
	private final double stepSize;
	
	
	public LoggedFixPointNumericParam(String id, String name, int positionInByteSequence, boolean isLoggedEventBased, String unit, ValueRange range, int byteSize, double stepSize, String format) {
		// Passing 0 as bitResolution makes the constructor derive it as byteSize * 8.
		this(id, name, positionInByteSequence, isLoggedEventBased, unit, range, byteSize, 0, stepSize, format, null, -1, null, false, null);
	}
	
	public LoggedFixPointNumericParam(String id, String name, int positionInByteSequence, boolean isLoggedEventBased, String unit, ValueRange range, int byteSize, int bitResolution, double stepSize, String format, String guiGroup, int guiOrder, ValueRange guiDefaultRange, boolean isDefaultSelectedOnGui, String guiColor) {
		super(id, name, positionInByteSequence, isLoggedEventBased, unit, range, format, guiGroup, guiOrder, guiDefaultRange, isDefaultSelectedOnGui, guiColor);
		
		this.stepSize = stepSize;
		
		// Runs when at least one of the two sizes is missing. The non-zero size decides the other.
		if(bitResolution == 0 || byteSize == 0) {			
			if(bitResolution != 0) {								// bitResolution set
				this.bitResolution = bitResolution;
				// Rounds bits up to whole bytes: 16 bits give 2 bytes, and 12 bits give 12 / 8 = 1
				// plus 1, so 2 bytes.
				if(this.bitResolution % 8 == 0) {
					this.byteSize = this.bitResolution / 8;
				}
				else {
					this.byteSize = (this.bitResolution / 8) + 1;
				}
			}
			else {													// byteSize set												
				if(byteSize != 0) {										
					this.byteSize = byteSize;
					// With only byteSize given, all of its bits are used, so 2 bytes give 16 bits.
					this.bitResolution = this.byteSize * 8;
				}
				else  {												// both bitResolution and byteSize are 0: a bug
					BUtil.println("Error: Logged byteSize and bitResolution are 0 for " + name + ", " + id);
					
					this.byteSize = byteSize;
					this.bitResolution = bitResolution;
				}
			}
		}
		
		else {														// both byteSize and bitResolution are provided
			// When both sizes are given they are kept as passed, with no check that the bits fit
			// in the bytes.
			this.bitResolution = bitResolution;
			this.byteSize = byteSize;
		}
	}

	public int getByteSize() {
		return byteSize;
	}

	@Override
	public long valueToLong(double value) {
	  // res is the number of codes the bits can hold: 12 bits give 4096. Codes 0, 1 and res - 1
	  // are reserved below.
	  final long res = 1L << bitResolution;
	  long longRepres = 0;

		if(BUtil.isReal((float) value)) {
			// The scale is minus the rounded log10 of stepSize, with ties rounded half up. A
			// stepSize of 0.01 rounds to 2 decimals, and a stepSize of 5 (log10 about 0.7, so 1)
			// rounds to tens.
			BigDecimal bd = new BigDecimal(value).setScale(-1 * (int)Math.round(Math.log10(stepSize)), BigDecimal.ROUND_HALF_UP);
	  	// Maps min to 2 and max to res - 2. With range 0..100 and 12 bits, 50 gives 50 * 4092 /
	  	// 100 + 2 = 2048.
	  	longRepres = Math.round((bd.doubleValue() - range.min) * (res - 4) / (range.max - range.min) + 2);
			// Clamps into 2..res - 2 so rounding never reaches the reserved codes.
			if (longRepres < 2) longRepres = 2;
			if (longRepres > res - 2) longRepres = res - 2;
		} 

		// NaN fails both range tests below, so it stays at code 0.
		if(Double.isNaN(value)) {
			longRepres = 0;						// MISSING_VALUE
		}
	
		// These checks run after the scaling and override it, so any value below min becomes code
		// 1.
		if(value == Double.NEGATIVE_INFINITY || value < range.min) {
	  	longRepres = 1;						// NEGATIVE_OVERFLOW
		} 

		// A value above max, or positive infinity, becomes the top code res - 1, which is 4095 for
		// 12 bits.
		if(value == Double.POSITIVE_INFINITY || value > range.max) {
	  	longRepres = res - 1;			// POSITIVE_OVERFLOW
		}
		
		// This puts the code in the high bits of the byte field: 12 bits in 2 bytes shift left by
		// 4, so 2048 becomes 0x8000.
		longRepres <<= (8 * byteSize - bitResolution);	// shift to correct position within long (guarantees correct byte order)
		return longRepres;
	}

	@Override
	public void generateXml(XMLStreamWriter writer) throws XMLStreamException {
		super.generateXml(writer);
		
		writer.writeStartElement(NUM_PARAM_XML_TAG);
		writer.writeCharacters(XmlHeader.XML_NEWLINE);
		
		writeXmlElementLine(writer, UNIT_XML_TAG, unit);
		writeXmlElementLine(writer, MIN_VALUE_XML_TAG, range.min);
		writeXmlElementLine(writer, MAX_VALUE_XML_TAG, range.max);

		writeXmlElementLine(writer, BYTE_SIZE_XML_TAG, getByteSize());
		writeXmlElementLine(writer, BIT_RESOLUTION_XML_TAG, bitResolution);
		writeXmlElementLine(writer, STEP_SIZE_XML_TAG, stepSize);
		writeXmlElementLine(writer, FORMAT_XML_TAG, format);
		// The GUI limits are written only when a default GUI range was given.
		if(getGuiDefaultRange() != null) {
			writeXmlElementLine(writer, GUI_MIN_VALUE_XML_TAG, guiDefaultRange.min);
			writeXmlElementLine(writer, GUI_MAX_VALUE_XML_TAG, guiDefaultRange.max);
		}

		writer.writeEndElement(); writer.writeCharacters(XmlHeader.XML_NEWLINE);	// close numeric_parameter
		// This closes the parameter element left open by super.generateXml.
		writer.writeEndElement(); writer.writeCharacters(XmlHeader.XML_NEWLINE);	// close parameter
	}
}
