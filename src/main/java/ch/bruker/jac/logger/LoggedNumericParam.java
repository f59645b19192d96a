package ch.bruker.jac.logger;

/**
 * Contains attributes and information on how to interpret a logging parameter that can have different
 * values and associated semantics, which is written into a JAC log file.
 * 
 * <p>Thread-Safety: Instances are immutable and thus inherently thread-safe.</p>
 */
public abstract class LoggedNumericParam extends AbstractLoggedParam {
	private static final long serialVersionUID = -8152128283825842546L;

	public static final String NUM_PARAM_XML_TAG = "numeric_parameter";
	public static final String UNIT_XML_TAG = "unit";
	public static final String MIN_VALUE_XML_TAG = "min_value";
	public static final String MAX_VALUE_XML_TAG = "max_value";
	public static final String GUI_MIN_VALUE_XML_TAG = "gui_default_min";
	public static final String GUI_MAX_VALUE_XML_TAG = "gui_default_max";
	public static final String FORMAT_XML_TAG = "format";
	public static final String TYPE = "NUMERIC";
	
	protected final String unit;
	protected final ValueRange range;
	protected final String format;
	protected final ValueRange guiDefaultRange;		// gui-specific

	
	public LoggedNumericParam(String id, String name, int positionInByteSequence, boolean isLoggedEventBased, String unit, ValueRange range, String format, String guiGroup, int guiOrder, ValueRange guiDefaultRange, boolean isDefaultSelectedOnGui, String guiColor) {
		super(id, name, positionInByteSequence, isLoggedEventBased, guiGroup, guiOrder, isDefaultSelectedOnGui, guiColor);
		this.unit = unit != null ? unit : "";
		this.range = range;
		this.format = format != null ? format : "";
		this.guiDefaultRange = guiDefaultRange;
	}
	
	/**
	 * @return true if this is a float param with custom format; false otherwise
	 */
	public boolean hasSpecialFloatFormat() {
		if(format == null || format.isEmpty()) {
			return false;
		}
		
		char c = format.charAt(format.length() - 1);
		if(c >= '0' && c <= '9') {
			return false;
		}
		else {
			return true;
		}
	}

	@Override
	public String getType() {
		return TYPE;
	}
	
	/**
	 * @return the value range to be initialized in GUIs; null if no value range defined
	 */
	public ValueRange getGuiDefaultRange() {
		return guiDefaultRange;
	}

}
