package ch.bruker.jac.logger;

import java.io.Serializable;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public abstract class AbstractLoggedParam implements Comparable<AbstractLoggedParam>, Serializable {
	public static final String PARAM_XML_TAG = "parameter";
	public static final String TYPE_XML_ATT = "type";

	public static final String ID_XML_TAG = "id";
	public static final String NAME_XML_TAG = "name";
	public static final String POS_IN_BYTE_SEQ_XML_TAG = "position_in_byte_sequence";
	public static final String IS_LOGGED_EVENT_BASED = "is_logged_event_based";
	public static final String GUI_GROUP_XML_TAG = "gui_group";
	public static final String GUI_ORDER_XML_TAG = "gui_order";
	public static final String IS_DEFAULT_SELECTED_ON_GUI = "is_default_selected_on_gui";
	public static final String GUI_COLOR_XML_TAG = "gui_color";

	protected static final String XML_NEWLINE = "\n";
	
	private static final long serialVersionUID = 388666498513327184L;

	public static final int ORDER_UNSPECIFIED = -1;

	private final String id;
	private final String name;
	private final int positionInByteSequence;
	private final boolean isLoggedEventBased;
	private final String guiGroup;
	private final int guiOrder;
	private final boolean isDefaultSelectedOnGui;
	private final String guiColor;

	public AbstractLoggedParam(String id, String name, int positionInByteSequence, boolean isLoggedEventBased) {
		this(id, name, positionInByteSequence, isLoggedEventBased, null, ORDER_UNSPECIFIED, false, null);
	}

	// TODO: Use object or builder instead of this monster constructor.
	public AbstractLoggedParam(String id, String name, int positionInByteSequence, boolean isLoggedEventBased,
			String guiGroup, int guiOrder, boolean isDefaultSelectedOnGui, String color) {
		this.id = id;
		this.name = name;
		this.positionInByteSequence = positionInByteSequence;
		this.isLoggedEventBased = isLoggedEventBased;
		this.guiGroup = guiGroup;
		this.guiOrder = guiOrder;
		this.isDefaultSelectedOnGui = isDefaultSelectedOnGui;
		this.guiColor = color;
	}

	public String getName() {
		return name;
	}

	public String getID() {
		return id;
	}

	public int getPositionInByteSequence() {
		return positionInByteSequence;
	}

	public boolean isLoggedEventBased() {
		return isLoggedEventBased;
	}

	abstract public int getByteSize();

	abstract public long valueToLong(double value);

	abstract public String getType();

	// optional
	/**
	 * @return string defining a group of LoggedParams, where each group can be rendered as a row in the displayed list
	 */
	public String getGuiGroup() {
		return guiGroup;
	}

	// optional
	/**
	 * Used to order LoggedParams for display; ORDER_UNSPECIFIED if not set.
	 */
	public int getGuiOrder() {
		return guiOrder;
	}

	// optional
	public boolean isDefaultSelectedOnGui() {
		return isDefaultSelectedOnGui;
	}

	// optional
	public String getGuiColor() {
		return guiColor;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof AbstractLoggedParam) || !((AbstractLoggedParam) other).getID().equals(getID())) {
			return false;
		}
		return true;
	}

	@Override
	public int compareTo(AbstractLoggedParam other) {
		final int diff = positionInByteSequence - other.positionInByteSequence;

		return (diff != 0 ? diff : getID().compareTo(other.getID())); // Compare IDs, if same position
	}

	@Override
	public String toString() {
		String className = this.getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1);
		return name + " (" + className + ")";
	}

	public void generateXml(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement(PARAM_XML_TAG);
		writer.writeAttribute(TYPE_XML_ATT, getType());
		writer.writeCharacters(XML_NEWLINE);

		writeXmlElementLine(writer, ID_XML_TAG, getID());
		writeXmlElementLine(writer, NAME_XML_TAG, getName());
		writeXmlElementLine(writer, POS_IN_BYTE_SEQ_XML_TAG, getPositionInByteSequence());
		writeXmlElementLine(writer, IS_LOGGED_EVENT_BASED, isLoggedEventBased());
		
		if (getGuiGroup() != null) {
			writeXmlElementLine(writer, GUI_GROUP_XML_TAG, getGuiGroup());
		}

		if (getGuiOrder() != ORDER_UNSPECIFIED) {
			writeXmlElementLine(writer, GUI_ORDER_XML_TAG, getGuiOrder());
		}

		if (getGuiColor() != null) {
			writeXmlElementLine(writer, GUI_COLOR_XML_TAG, getGuiColor());
		}
		
		writeXmlElementLine(writer, IS_DEFAULT_SELECTED_ON_GUI, isDefaultSelectedOnGui());
	}

	protected static void writeXmlElementLine(XMLStreamWriter writer, String tag, Object content) throws XMLStreamException {
		XmlHeader.writeXmlElementLine(writer, tag, content);
	}
}
