package ch.bruker.jac.config;

import ch.bruker.jac.JacUtil;
import ch.bruker.jac.util.JacOsCommand;
import ch.bruker.jac.util.JacSyncUtil;
import ch.bruker.util.BConversion;
import ch.bruker.util.BFileUtil;
import ch.bruker.util.BUtil;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.LinkedList;

/** base class of all parameteres with the ability to store value to file
 *
 */
public abstract class Parameter implements Serializable{
	

	/** Enum defining the access level for the parameter.
	 */
	public enum ParameterAccessLevel {
		PAR_PUBLIC(3),
		PAR_PROTECTED(2),
		PAR_PRIVATE(1),
		PAR_READ_ONLY(0),
		PAR_UNDEFINED(-1);
		
		// access helpers
		public final int value;		
		ParameterAccessLevel(int level) {
			this.value = level;
		}
		
		/*
		 * get level corresponding to value
		 */
		public static ParameterAccessLevel getLevel(int value) {
			// This is the inverse of value. Any number outside 0..3 gives PAR_UNDEFINED.
			switch(value) {
				case 0: 
					return PAR_READ_ONLY;
				case 1:
					return PAR_PRIVATE;
				case 2:
					return PAR_PROTECTED;
				case 3:
					return PAR_PUBLIC;
				default:
					return PAR_UNDEFINED;
			}
		}
	}
	
	/** Enum defining the parameter type
	 * encapsulated in type variable,
	 * use corresponding public function
	 */
	public enum ParameterType {
		INT_PARAMETER,
		FLOAT_PARAMETER,
		DOUBLE_PARAMETER,
		STRING_PARAMETER,
		BOOL_PARAMETER,
		BYTE_ARRAY_PARAMETER
	}
	
	/**
	 * defines the location of the configuration parameter file
	 */
	public enum ParameterFileLocation {
		FLASH,
		USBSTICK
	}
	
	/**
	 * defines the storage class of the configuration parameter
	 */
	public enum ParameterStorageClass {
		NON_VOLATILE(0),
		EARLY_LOADED_NON_VOLATILE(1),
		SAVE_PERIODICALLY(2),
		VOLATILE(10),
		DERIVED(11);
		
		private int value = 0;
		
		ParameterStorageClass(int value) {
			this.value = value;
		}
		
		/**
		 * return true if parameter is stored non-volatile
		 */
		public boolean isNonVolatile() {
			// Only NON_VOLATILE (0) and EARLY_LOADED_NON_VOLATILE (1) fall below SAVE_PERIODICALLY
			// (2), so every file save and load is limited to those two. Any new constant must keep
			// its value consistent with this comparison.
			if(this.value < SAVE_PERIODICALLY.value) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * defines the logging behavior of a parameter
	 */
	public enum ParameterLogType {
		NOT_LOGGED,
		PERIODICALLY_LOGGED,
		EVENT_LOGGED
	}
	
	public interface GuiGroupIfc {
		public int ordinal();
		public String getName();
	}
	public interface GuiGroupDefinition {
		public int ordinal();
		public GuiGroup getGroup();
	}
	
	public enum IsDefaultSelected {
		YES,
		NO
	}

	private String displayedName = "Unnamed";
	private String unit = "";
	public static final String UNDEFINED = "Undefined";
	private String name = UNDEFINED;
	public final ParameterType type;
	public final ParameterStorageClass storageClass;
	protected String format;
	// from configuration point of view this is mapped to an access level (visibility), 
	// as a parameter can be read and write protected only applies for changes through the 
	// regular interface
	protected ParameterAccessLevel accessLevel;
	private ParameterAccessLevel restoreAccessLevel = ParameterAccessLevel.PAR_UNDEFINED;
	private ParameterLogType logType = ParameterLogType.NOT_LOGGED;
	private GuiGroup logGroup = null;
	private int positionInGroup = 0;  // define the position in the group
	private boolean isDefaultSelectedOnGui = false;
	private Color guiColor = null;
	protected LinkedList<Object> eventLogQueue = null;

	// flag to be used by implementations which 
	// call NotifyParameterChange.
	protected boolean hasChangedValue = false;
	
	// allows writing the parameter file to the usb stick
	private boolean usbStickWritingAllowed = false;
	private boolean hasChecksumFile = false;

	// directories of the parameter files (prefix of the full path)
	private String flashFileSystemPrefix = JacUtil.JAC_PARAM_FLASH_PATH;
	private String jacUsbFlashFileSystemPrefix = JacUtil.JAC_PARAM_USB_FLASH_PATH;
	
	private final int maxFileNameLength;
	private String fileName = null;
	
	protected transient ConfigurationParameterIfc config = null;
	
	// default: 24 h
	private long monAcqPeriod = 24*60*60*1000;

	protected boolean paramPushedLoggingEnabled = true;
	
	/**
	 * Constructor.
	 *  
	 * @param type defines the parameter type (automatically set within the class)
	 * @param storageClass defines the parameter storage class (non_volatile, ...)
	 * @param format defines the appearance on the GUI e.g. "8" or "2.3"
	 * @param accessLevel defines who can change the parameter (public, private, read-only, ...)
	 */
	public Parameter( ParameterType type, 
			          ParameterStorageClass storageClass, 
			          String format,
			          ParameterAccessLevel accessLevel )
	{
		this.type = type;
		
		// A null storage class is replaced by NON_VOLATILE instead of throwing, so the parameter
		// will still be saved to files.
		if( storageClass == null ) {
			BUtil.println( "Parameter:Parameter(): Error: storageClass == null" );
			this.storageClass = ParameterStorageClass.NON_VOLATILE;
		} else {
			this.storageClass = storageClass;
		}
		if( format != null )
		{
			this.format = format;
			validateFormatString( format );
		}
		else {
			// A null format becomes "", which validation and hasSpecialFloatFormat both treat as
			// no format.
			this.format =  "";
		}
		this.accessLevel = accessLevel;
		
		//TODO make this more intelligent?
		this.maxFileNameLength = 250;
	}
	
	private void validateFormatString( String format )
	{
		if( format.length() > 0 )
		{
			try
			{
				String[] formatParts = format.split( "\\." );
				if( formatParts.length == 2 )
				{
					// Only FloatParameter may end its fraction digits with 'e' or 'E'. For
					// example, "8.3e" is checked as "8.3".
					if( (this instanceof FloatParameter) && (formatParts[1].length() > 0) ) {
						if( formatParts[1].endsWith("e") || formatParts[1].endsWith( "E" ) ) {
							formatParts[1] = formatParts[1].substring( 0, formatParts[1].length()-1 );
						}
					}						
					int yPart = Integer.parseInt( formatParts[1] );							

					if( formatParts[0].length() > 0 ) {
						int xPart = Integer.parseInt( formatParts[0] );								

						// In "x.y" the total width x must exceed the fraction digits y: "8.3"
						// passes, while "3.3" only warns. An empty x, as in ".3", skips this
						// check.
						if( xPart <= yPart ) {
							throw new NumberFormatException();
						}	
					}
				}
				else if( formatParts.length == 1 ) {
					// A plain width such as "8" must be an integer. "8." splits to a single part,
					// is parsed as a whole and also warns.
					Integer.parseInt( format );
				}
				else if( formatParts.length == 0 ) {
					throw new NumberFormatException();
				}
				else {
					throw new NumberFormatException();
				}
			}
			catch( NumberFormatException ne )
			{
				// An invalid format only causes a warning, and the string is still stored
				// unchanged.
				System.out.println( "Warning: Invalid Parameter (Number) format \"" + format + "\" " );
				ne.printStackTrace();
			}	
		}
	}
	
	public Parameter addto(Configuration config ) {
		//TODO: check if name and or value are undefined (Name must be set already by now...)
		String myName = name;
		// The name is cleared before handing the parameter to the configuration, because setName
		// accepts a name only while the current one is UNDEFINED.
		name = UNDEFINED;
		config.addParameter( myName, this );
		return this;
	}
	
	public boolean isBoolParameter() {
		return false;
	}
	public boolean isStringParameter() {
		return false;
	}
	public boolean isIntParameter() {
		return false;
	}
	
	public boolean isFloatParameter() {
		return false;
	}
	public boolean isDoubleParameter() {
		return false;
	}
	public boolean isEnumParameter() {
		return false;
	}
	public boolean isByteArrayParameter() {
		return false;
	}

	/**
	 * The parameter's log type is changed. If the new log type is 
	 * EVENT_LOGGED the event queue is initialized. 
	 * @param logType define how often this parameter is logged
	 */
	public final synchronized void setLogType( ParameterLogType logType ) {
		// Setting EVENT_LOGGED always creates a new empty queue and drops any queued entries.
		// Switching to another type keeps the existing queue.
		if(logType == ParameterLogType.EVENT_LOGGED ) {
			eventLogQueue = new LinkedList<Object>(); 
		}
		this.logType = logType;
	}
	
	/**
	 * The parameter's log type is returned. The log type defines how often this parameter is logged
	 * @return log type
	 */
	public final synchronized ParameterLogType getLogType() {
		return logType;
	}
	
	/**
	 * Define the Group of the parameter for logging
	 * @param logGroup 
	 */
	public final synchronized void setLogGroup( GuiGroup logGroup ) {
		this.logGroup = logGroup;
	}
	
	/**
	 * get the GuiGroup of the parameter {@link GuiGroup}
	 * @return logGroup the parameters logGroup
	 */
	public final synchronized GuiGroup getLogGroup() {
		return logGroup;
	}
	
	/**
	 * get the GuiGroup Name of the parameter
	 * @return name of the logGroup
	 */
	public final synchronized String getLogGroupname() { 
		// A log group must be set first, otherwise this throws NullPointerException.
		return logGroup.getName();
	}
	
	
	/**
	 * Define the position in the group of the parameter for logging. 
	 * @param positionInGroup integer interpreted in GUI as position in the group
	 */
	public final synchronized void  setLogGroupPosition( int positionInGroup ) {
		this.positionInGroup = positionInGroup;
	}

	/**
	 * get the position of the parameter in the GuiGroup
	 * @return int position in group as defined by the developer
	 */
	public final synchronized int getLogGroupPosition() {
		return positionInGroup;
	}
	
	/**
	 * shortcut, the parameter will be logged periodically, 
	 * and is not selected on the GUI by default
	 * @param guiGroupElement {@link GuiGroupDefinition}
	 */
	public final synchronized void setLogHeaderInfo( GuiGroupDefinition guiGroupElement ){
		setLogHeaderInfo( guiGroupElement, ParameterLogType.PERIODICALLY_LOGGED, false );
	}
	
	/**
	 * Define the position in the GuiGroup of the parameter for logging. 
 	 * the parameter will be logged periodically
	 * @param guiGroupElement {@link GuiGroupDefinition}
	 * @param isDefaultSelected {@link IsDefaultSelected}
	 */
	public final synchronized void setLogHeaderInfo( GuiGroupDefinition guiGroupElement, 
													 IsDefaultSelected isDefaultSelected ) {
		setLogHeaderInfo( guiGroupElement, 
				          ParameterLogType.PERIODICALLY_LOGGED, 
				          isDefaultSelected == IsDefaultSelected.YES );  
	}
	
	/**
	 * Define the position in the GuiGroup of the parameter for logging
	 * and its log type; the parameter is not selected on the GUI by default.
	 * @param guiGroupElement {@link GuiGroupDefinition}
	 * @param logType define how often this parameter is logged
	 */
	public final synchronized void setLogHeaderInfo( GuiGroupDefinition guiGroupElement,
													 ParameterLogType logType ) {
		setLogHeaderInfo( guiGroupElement, logType, false );  
	}
	
	/**
	 * Define the position in the GuiGroup of the parameter for logging
	 * and its log type.
	 * @param guiGroupElement {@link GuiGroupDefinition}
	 * @param logType define how often this parameter is logged
	 * @param isDefaultSelectedOnGui is the parameter selected on GUI
	 */
	public final synchronized void setLogHeaderInfo( GuiGroupDefinition guiGroupElement,
													 ParameterLogType logType, 
													 boolean isDefaultSelectedOnGui )
	{
		logGroup = guiGroupElement.getGroup();
		// The position in the group is taken from the definition's ordinal.
		positionInGroup = guiGroupElement.ordinal();					

		setLogType( logType );
		this.isDefaultSelectedOnGui = isDefaultSelectedOnGui;
	}
	
	/**
	 * Define whether the parameter is displayed checked or not on GUI
	 * @param isDefaultSelectedOnGui
	 */
	public synchronized void setDefaultSelectedOnGui( boolean isDefaultSelectedOnGui ) {
		this.isDefaultSelectedOnGui = isDefaultSelectedOnGui;
	}
	
	/**
	 * is parameter selected by default on GUI
	 * @return 
	 */
	public synchronized boolean isDefaultSelectedOnGui() {
		return isDefaultSelectedOnGui;
	}
	
	public synchronized void setGuiColor( Color color ) {
		guiColor = color;
	}
	
	public synchronized String getGuiColorHex() {
		if( guiColor == null ) return null;
		// The result is six uppercase hex digits without '#', e.g. Color(255,128,0) gives
		// "FF8000". It is null when no color was set.
		return String.format("%02X%02X%02X", guiColor.getRed(), guiColor.getGreen(), guiColor.getBlue());
	}
	
	public final synchronized int getEventLogQueueSize( ) {
		// The queue exists only after EVENT_LOGGED was set, so any other type reports 0.
		if( eventLogQueue != null ) {
			return eventLogQueue.size();
		} else {
			return 0;
		}
	}
	
	public final synchronized void setDisplayedName( String name ) {
		displayedName = name;
	}
	
	/**
	 * Sets the displayed name and the unit. The unit can be appended
	 * whenever the value of the parameter is displayed.
	 * @param name
	 * @param unit
	 */
	public final synchronized void setDisplayedNameAndUnit( String name, String unit ) {
		displayedName = name;
		this.unit = unit;
	}
	
	public final synchronized String getDisplayedName( ) {
		return displayedName;
	}
	
	public final synchronized String getUnit() {
		return unit;
	}
	
	public final synchronized ParameterType getType() {
		return type;
	}
	
	public final synchronized ParameterAccessLevel getAccessLevel() {
		return accessLevel;
	}
	
	public final synchronized ParameterStorageClass getStorageClass() {
		return storageClass;
	}
	
	public final synchronized String getFormat() {
		return format;
	}
		
	public abstract void appendToLogString( StringBuffer logBuffer );
	
	/**
	 * This function is intended for Parameters which contain pointers
	 * to other components (gui components in most cases). By calling
	 * this function the Parameter shall update all the pointers to the
	 * other components. This function is called whenever a configuration
	 * is read from file, as the deserialization leads to duplication. This
	 * workaround is not generic, the derived class shall implement if necessary.
	 * @return ConfigurationError.PARAMETER_ERROR if any of the pointers could
	 * not be resolved, ConfigurationError.NO_ERROR otherwise.
	 */
	public abstract JacPublicDefinitions.ConfigurationError updateRelatedObjects();
	
	public final synchronized String getName() {
		return name;
	}
	
	public final synchronized boolean setName(String name) {
		// allow to set only if not set already
		if( this.name.equals(UNDEFINED) && (name.length() < 256) ) {
			this.name = name;
			return true;
		} else {
			return false;
		}
	}
	
	protected final synchronized void conditionalSaveToFile() throws Exception {
		// This saves only to the USB stick, and only for non-volatile parameters when USB writing
		// was allowed and the stick file is not up to date. The internal flash is not touched
		// here.
		conditionalSaveToUsbStickFile();
	}
	
	protected final synchronized void conditionalSaveToUsbStickFile() throws Exception {
		if(storageClass.isNonVolatile() && usbStickWritingAllowed) {
			// check whether file is up-to-date
			if(!usbStickFileIsUpToDate()) {
				saveToUsbStickFlashFile();
			}
		}
	}
	
	protected final synchronized  void conditionalSaveToInternalFlashFile() throws Exception {
		if(storageClass.isNonVolatile()) {
			// check whether file is up-to-date
			if(!internalFlashFileIsUpToDate()) {
				saveToInternalFlashFile();
			}
		}	
	}
	
	/** 
	 * activates copy to usb stick
	 * NOTE: only to be used for file writing on server start up to avoid everything
	 * written to the usb stick. Beware of too many writes!
	 * @param allowed
	 */
	protected final synchronized void setUsbStickWritingAllowed( boolean allowed ) {
		usbStickWritingAllowed = allowed;
	}
	
	/**
	 * The parameter is saved into the flash
	 * @throws Exception
	 */
	protected synchronized void saveToInternalFlashFile() throws Exception {
		if(storageClass.isNonVolatile()) {
			saveToFile( ParameterFileLocation.FLASH );
			// The checksum is written after the parameter file, so it covers the content just
			// saved.
			if( hasChecksumFile ) {
				createSha256SumFile( ParameterFileLocation.FLASH );
			}
		}
	}
	
	/**
	 * The parameter is saved into the USB flash
	 * @throws Exception
	 */
	protected synchronized void saveToUsbStickFlashFile() throws Exception {
		if(storageClass.isNonVolatile()) {
			saveToFile( ParameterFileLocation.USBSTICK );
			if( hasChecksumFile ) {
				createSha256SumFile( ParameterFileLocation.USBSTICK );			
			}
		}
	}
	
	/** 
	 * notify the JAC gui / jacServer about a parameter change
	 * @return true if the notification was forwarded to some other application
	 */
	public final synchronized boolean NotifyParameterChange() {
		// The result is true only when a configuration is linked. Because config is transient, a
		// deserialized parameter returns false until setLinkToConfiguration is called again.
		if( config != null ) {
			config.notifyParameterChange( getName() );
		}
		if( config != null ) {
			return true;
		} else {
			return false;
		}
	}
	
	/** protect parameter for normal users */
	public final synchronized void protectAccess() {
		// Only the first protect/private call saves the original level, and further calls are
		// ignored until restore. For example, starting from PUBLIC, protectAccess gives PROTECTED,
		// a following privateAccess leaves it PROTECTED, and restoreOriginalAccessLevel returns
		// PUBLIC.
		if(restoreAccessLevel == ParameterAccessLevel.PAR_UNDEFINED ) {
			restoreAccessLevel = accessLevel;
			accessLevel = ParameterAccessLevel.PAR_PROTECTED;
		}			
	}
	
	/** set parameter private */
	public final synchronized void privateAccess() {
		if(restoreAccessLevel == ParameterAccessLevel.PAR_UNDEFINED ) {
			restoreAccessLevel = accessLevel;
			accessLevel = ParameterAccessLevel.PAR_PRIVATE;
		}			
	}
	
	/** restore original access level */
	public synchronized void restoreOriginalAccessLevel() {
		// Restoring clears the saved level, so a second restore does nothing and the next
		// protect/private call saves the current level again.
		if(restoreAccessLevel != ParameterAccessLevel.PAR_UNDEFINED ) {
			accessLevel = restoreAccessLevel;
			restoreAccessLevel = ParameterAccessLevel.PAR_UNDEFINED;
		}			
	}
	
	/**
	 * Function to be implemented which reads the current value
	 * from "hardware" (memory, not file).
	 * While this function may also be used on restore it is intended 
	 * for getting a read-only value only.
	 */	
	public synchronized void updateFromHardware() {
		// to be implemented by derived class
	}
	
	protected final synchronized void setLinkToConfiguration( ConfigurationParameterIfc configuration ) {
		this.config = configuration;
	}
	
// from here: abstract functions to be implemented by derived type:
	
	/**
	 * @return true if the file on the usb stick is up to date, false otherwise.
	 */
	protected abstract boolean usbStickFileIsUpToDate();
	protected abstract void setUsbStickFileIsUpToDate();
	protected abstract void setInternalFlashFileIsUpToDate( FileInputStream fis );
	
	protected abstract boolean internalFlashFileIsUpToDate();
	protected abstract void setInternalFlashFileIsUpToDate();	

	/** revert parameter value to value in file */
	protected abstract boolean revert();
	
	/** reset the parameter value to default value */	
	public abstract void resetToDefault();
	
	/*
	 * suppress the update on the JAC notification
	 */
	protected synchronized boolean suppressUpdateNotification() { return false; }
	
// now some more implemented functions

	/**
	 * save the value to file
	 * @throws Exception
	 */
	protected final synchronized void saveToFile( ParameterFileLocation location ) throws Exception
	{
		FileOutputStream fos = null;
		try {
			File file = null;
			switch( location ) {
				case FLASH:
					if( flashFileSystemPrefix != null ) {
						file = new File( flashFileSystemPrefix+getFileName() );
						BUtil.println( "Saving " + name + " to flash" );
						if( file != null ) {
							// FileOutputStream truncates any existing file, so a failed
							// appendToStream leaves a partial or empty parameter file behind.
							fos = new FileOutputStream( file );
							appendToStream( fos );
							// The up-to-date flag is set only when the write did not throw.
							setInternalFlashFileIsUpToDate();
						}
					}
				break;
				case USBSTICK:
					if( jacUsbFlashFileSystemPrefix != null ) {
						file = new File( jacUsbFlashFileSystemPrefix+getFileName() );
						BUtil.println( "Saving " + name + " to usb flash" );
						if( file != null ) {
							fos = new FileOutputStream( file );
							try {
								appendToStream( fos );
							} catch( Exception e ) {
								// A USB write failure is logged and rethrown, so the up-to-date
								// flag is not set and the caller sees the exception.
								Configuration.errorLog( "Writing to JAC USB stick failed. USB memory may be corrupted." );
								throw e;
							}
							setUsbStickFileIsUpToDate();
						}
					}
				break;
				default:
					BUtil.println( "Parameter.saveToFile(): unknown location: " + location );
					break;
			}
		} finally {
			// This runs on every path, including a failed write or no write at all because the
			// prefix is null.
			BUtil.closeIgnoringExceptions(fos);
			JacSyncUtil.flashFileWritten();
		}
	}

	/**
	 * read the value from file in flash
	 * @throws Exception
	 */
	public final synchronized boolean retrieveFromInternalFlashFile() throws Exception {
		if(storageClass.isNonVolatile())
		{
			// Parameters that are not non-volatile are not read and report success.
			return retrieveFromFile( ParameterFileLocation.FLASH );
		}
		return true;
	}
	
	/**
	 * read the value from file on usb stick
	 * @throws Exception
	 */
	public final synchronized boolean retrieveFromUsbStickFlashFile() throws Exception {
		if(storageClass.isNonVolatile()) 
		{
			// Once USB storage is disabled, which nulls the prefix, reading "from the USB stick"
			// falls back to the internal flash file.
			if( jacUsbFlashFileSystemPrefix != null ) {
				return retrieveFromFile( ParameterFileLocation.USBSTICK );	
			} else {
				return retrieveFromFile( ParameterFileLocation.FLASH );	
			}
		}
		return true;
	}
	
	//TODO look at this again
	protected final synchronized boolean retrieveFromFile( ParameterFileLocation location ) throws Exception
	{
		FileInputStream fis = null;
		FileInputStream fis2 = null;
		boolean success = false;
		StringBuffer b = new StringBuffer();
		try {
			File file = null;
			switch( location ) {
			case FLASH:
				if( flashFileSystemPrefix != null ) {
					file = new File( flashFileSystemPrefix+getFileName() );
					if( file != null ) {
						// A missing flash file throws FileNotFoundException rather than returning
						// false.
						fis = new FileInputStream( file );
						retrieveFromStream( fis  );
						// The up-to-date flag is set only after retrieveFromStream succeeded. An
						// exception skips it.
						setInternalFlashFileIsUpToDate();
						
						b.append( "Read " );
						b.append( name );
						b.append( " from flash: " );
						appendToLogString( b );
						BUtil.println( b.toString() );
						success = true;
					}
				}
				break;
			default:
				// For the USB stick location, the flash file is opened only to pass to
				// setInternalFlashFileIsUpToDate. Any failure here, such as a missing flash file,
				// is swallowed so that the USB stick read still happens.
				try { // we ignore non-existing files here...
					if( flashFileSystemPrefix != null ) {
						file = new File( flashFileSystemPrefix+getFileName() );
						if( file != null ) {
							fis2 = new FileInputStream( file );
							setInternalFlashFileIsUpToDate( fis2 );
							success = true;
						}
					}						
				} catch (Exception e) {}
				// The value itself is read from the USB stick. A missing USB file throws
				// FileNotFoundException to the caller.
				if( jacUsbFlashFileSystemPrefix != null ) {
					file = new File( jacUsbFlashFileSystemPrefix+getFileName() );
					if( file != null ) {
						fis = new FileInputStream( file );
						retrieveFromStream( fis  );
						setUsbStickFileIsUpToDate();

						b.append( "Read " );
						b.append( name );
						b.append( " from usb flash: " );
						appendToLogString( b );
						BUtil.println( b.toString() );
						success = true;
					}
				}
				break;
			}
			return success;
		}  finally {
			BUtil.closeIgnoringExceptions(fis);
			BUtil.closeIgnoringExceptions(fis2);
		}		
	}
	
	/**
	 *  append the value to the stream in some fomat
	 * @param os
	 */
	protected abstract void appendToStream( OutputStream os )
		throws Exception;
	
	/**
	 *  add member name and value to a file in some fomat
	 * @param os
	 */
	protected final synchronized void appendWithNameToStream(OutputStream os) 
		throws Exception{
		// Each entry is written as a newline, the name, a ':' and then the value in the subclass's
		// stream format.
		os.write("\n".getBytes());
		os.write(name.getBytes());
		os.write(":".getBytes());
		appendToStream( os);
	}

	/**
	 *  read the value from a file 
	 * @param is input stream
	 */
	protected abstract void retrieveFromStream( InputStream is )
		throws Exception;
	
	/**
	 * Static synchronized methods lock on Parameter.class, so these stream helpers run one at a
	 * time across all parameters.
	 */
	protected final static synchronized String readUntil( InputStream is, char finalSeparator ) 
		throws Exception {
		final StringBuffer sb = new StringBuffer(20);
		// Bytes are collected one at a time, each cast directly to a char, up to but excluding the
		// separator. The separator itself is consumed. If the end of the stream is reached first,
		// the method throws and includes at most 100 of the characters read.
		for(int i = -1; (i = is.read()) != -1; ) {
			if(i == finalSeparator) {
				return sb.toString();
			} else {
				sb.append((char)i);
			}	
		}
		throw new Exception("readUntil \"" + finalSeparator + "\"  failed, end of stream reached: data read:" + 
			            	sb.subSequence(0, Math.min(sb.length(), 100)) );
	}
	
	public static synchronized ParameterType readType( InputStream is )
		throws Exception {
		ParameterType type = null;
		// The header ends at the first ':'. "Int", "Float", "Double" and "Bool" must match
		// exactly, while "String" and "Binary" are matched as prefixes. An empty header throws
		// "could not be read", and any other text throws "Unknow parameter type".
		String headerType = readUntil( is, ':');
		if( headerType.length() > 0 ) { 
			if( headerType.equals( "Int" ) ) {
				type = ParameterType.INT_PARAMETER;
			} else  if( headerType.equals( "Float" ) ) {
				type = ParameterType.FLOAT_PARAMETER;
			} else if( headerType.equals( "Double" ) ) {
				type = ParameterType.DOUBLE_PARAMETER;
			} else if( headerType.equals( "Bool" ) ) {
				type = ParameterType.BOOL_PARAMETER;
			} else if( headerType.startsWith( "String" ) ) {
				type = ParameterType.STRING_PARAMETER;
			} else if( headerType.startsWith( "Binary" ) ) {
				type = ParameterType.BYTE_ARRAY_PARAMETER;
			}
			else throw new Exception( "Unknow parameter type: " + headerType );
		}
		if( type != null ) {
			return type;
		} else {
			throw new Exception( "Parameter type could not be read." );
		}	
	}
	
	/**
	 * read the data length from a String parameter
	 * @param is
	 * @throws Exception
	 */
	protected static  synchronized int readDataLength( InputStream is ) throws Exception {
		// The length is decimal text terminated by ':', e.g. "String:5:hello" gives type STRING,
		// length 5, then five value bytes. Non-numeric text throws NumberFormatException.
		String lengthString = readUntil( is, ':');
		return Integer.parseInt(lengthString);
	}
	
	protected static synchronized void skipTypeAndValue( InputStream is ) throws Exception {
		final ParameterType type = readType( is );
		int skipBytes = 0;
		// Int and Float occupy 4 raw bytes, Double 8 and Bool 1. String and Binary are preceded by
		// a length field, which is consumed here before the skip.
		switch(type) {
		case INT_PARAMETER:
			skipBytes = 4;
			break;
		case FLOAT_PARAMETER:
			skipBytes = 4;
			break;
		case DOUBLE_PARAMETER:
			skipBytes = 8;
			break;
		case STRING_PARAMETER:
			skipBytes = readDataLength( is );
			break;
		case BOOL_PARAMETER:
			skipBytes = 1;
			break;
		case BYTE_ARRAY_PARAMETER:
			skipBytes = readDataLength( is );
			break;
		default:
			break;
		}
		skipBytes(is, skipBytes);
	}

	
	private final synchronized byte[] readBytes(InputStream is, final int numBytes) throws Exception {
		int numBytesRead = 0;
		byte[] b = new byte[numBytes];
		numBytesRead = is.read(b, 0, numBytes);
		// A single read may return fewer bytes than requested, so reading repeats until numBytes
		// are filled. Reaching the end of the stream first throws.
		while(numBytesRead != numBytes) {
			int read = is.read(b, numBytesRead, numBytes-numBytesRead);
			if(read != -1) {
				numBytesRead += read;	
			} else {
				throw new Exception("readValue failed, end of stream reached");
			}
		}
		return b;
	}
	
	
	protected final static synchronized void skipBytes(InputStream is, int skipBytes) throws Exception {
		int numBytesSkipped = skipBytes;
		// Unlike readBytes, skipping stops silently at the end of the stream without an exception.
		while(numBytesSkipped > 0 && is.read() != -1) {
			numBytesSkipped--;
		} 
	}
	
	protected synchronized Object readValue( InputStream is, ParameterType type )
			throws Exception { 
		Object value = null;
		switch(type) {
			case INT_PARAMETER:
			{
				byte[] b = readBytes(is, Integer.BYTES);
				value = new Integer(BConversion.byteArrayToInt(b));
			}
			break;
			case FLOAT_PARAMETER:
			{
				byte[] b = readBytes(is, Float.BYTES);
				value = new Float( BConversion.byteArrayToFloat(b));
			}
			break;
			case DOUBLE_PARAMETER:
			{
				byte[] b = readBytes(is, Double.BYTES);
				value = new Double(BConversion.byteArrayToDouble(b));
			}
			break;	
			case STRING_PARAMETER:
			{	
				final int length = readDataLength( is );
				byte[] b = readBytes(is, length);
				// The bytes are decoded with the platform default charset.
				value = new String(b);
			}
			break;
			case BOOL_PARAMETER:
			{
				byte[] b = readBytes(is, 1);
				// Any non-zero byte reads as true.
				value = (b[0] == 0) ? false : true;
			}
			break;
			case BYTE_ARRAY_PARAMETER:
			{	
				final int length = readDataLength( is );
				value = readBytes(is, length);
			}
			break;	
			default:
				break;
			};
			if( value != null ) {
				return value;			
			} else {
				throw new Exception("Unknown object read, type" + type.getClass().getCanonicalName());
			}		
	}
	
	protected synchronized Object readTypeAndValue( InputStream is ) throws Exception {
		ParameterType type = readType( is );
		return readValue( is, type );
	}
	
	/**
	 * read an long or int valued parameter value
	 * @param is input stream
	 * @throws Exception mssing or invalid value
	 */
	protected synchronized int readLongValue( InputStream is )
			throws Exception {
		Object value = readTypeAndValue( is );
		if( value instanceof Integer ) {
			return ((Integer)value).intValue();
		} else if( value instanceof Long ) {
			return ((Long)value).intValue();
		} else if( value instanceof Float ) {
			// Floats are rounded to the nearest int, e.g. 2.5f gives 3 and -2.5f gives -2.
			// Booleans map to 1 or 0. Despite the method name, the result is an int.
			return Math.round( ((Float)value).floatValue() );
		} else if( value instanceof Double ) {
			// Doubles are narrowed to float before rounding, so precision beyond float is lost.
			return Math.round( ((Double)value).floatValue() );
		} else if( value instanceof Boolean ) {
			return ((Boolean)value).booleanValue()?1:0;
		} else {
			throw new Exception("Reading long value failed. Read type is " + value.getClass().getCanonicalName());
		}
	}
	
	/**
	 * read an int valued parameter value
	 * @param is input stream
	 * @throws Exception mssing or invalid value
	 */
	protected synchronized int readIntValue( InputStream is )
			throws Exception {
		Object value = readTypeAndValue( is );
		if( value instanceof Integer ) {
			return ((Integer)value).intValue();
		} else if( value instanceof Long ) {
			return ((Long)value).intValue();
		} else if( value instanceof Float ) {
			return Math.round( ((Float)value).floatValue() );
		} else if( value instanceof Double ) {
			return Math.round( ((Double)value).floatValue() );
		} else if( value instanceof Boolean ) {
			return ((Boolean)value).booleanValue()?1:0;
		} else {
			throw new Exception("Reading int value failed. Read type is " + value.getClass().getCanonicalName());
		}
	}
	/** 
	 * read an float valued parameter value
	 * @param is input stream
	 * @throws Exception mssing or invalid value
	 */
	protected synchronized float readFloatValue( InputStream is )
			throws Exception {
		Object value = readTypeAndValue( is );
		if( value instanceof Float ) {
			return ((Float)value).floatValue();
		} else if( value instanceof Double ) {
			return ((Double)value).floatValue();
		} else if( value instanceof Integer ) {
			return ((Integer)value).floatValue();
		} else if( value instanceof Long ) {
			return ((Long)value).floatValue();
		} else if( value instanceof Boolean ) {
			return ((Boolean)value).booleanValue()?1f:0f;
		} else {
			throw new Exception("Reading float value failed. Read type is " + value.getClass().getCanonicalName());
		}
	}
	/** 
	 * read an double valued parameter value
	 * @param is input stream
	 * @throws Exception mssing or invalid value
	 */
	protected synchronized double readDoubleValue( InputStream is )
			throws Exception {
		Object value = readTypeAndValue( is );
		if( value instanceof Double ) {
			return ((Double)value).doubleValue();
		} else if( value instanceof Float ) {
			return ((Float)value).doubleValue();
		} else if( value instanceof Integer ) {
			return ((Integer)value).doubleValue();
		} else if( value instanceof Long ) {
			return ((Long)value).doubleValue();
		} else if( value instanceof Boolean ) {
			return ((Boolean)value).booleanValue()?1.0:0.0;
		} else {
			throw new Exception("Reading double value failed. Read type is " + value.getClass().getCanonicalName());
		}
	}
	
	/** 
	 * read an boolean valued parameter value
	 * @param is input stream
	 * @throws Exception mssing or invalid value
	 */	
	protected synchronized boolean readBooleanValue( InputStream is )
			throws Exception {
		Object value = readTypeAndValue( is );
		if( value instanceof Boolean ) {
			return ((Boolean)value).booleanValue();
		} else if( value instanceof Integer ) {
			return ((Integer)value).intValue() != 0;
		} else if( value instanceof Long ) {
			return ((Long)value).longValue() != 0;
		} else if( value instanceof Float ) {
			return ((Float)value).floatValue() != 0f;
		} else if( value instanceof Double ) {
			return ((Double)value).doubleValue() != 0.0;
		} else {
			throw new Exception("Reading boolean value failed. Read type is " + value.getClass().getCanonicalName());
		}
	}
	
	/** 
	 * read an string valued parameter value
	 * @param is input stream
	 * @throws Exception mssing or invalid value
	 */
	protected synchronized String readStringValue( InputStream is )
			throws Exception {
		Object value = readTypeAndValue( is );
		if( value instanceof String || value instanceof Integer || value instanceof Long 
				|| value instanceof Float || value instanceof Double || value instanceof Boolean) {
			// Numbers and booleans are accepted and returned in their toString form. A byte array
			// value is rejected.
			return value.toString();
		} else {
			throw new Exception("Reading string value failed. Read type is " + value.getClass().getCanonicalName());
		}
	}
	
	/** 
	 * read an byte array valued parameter value
	 * @param is input stream
	 * @throws Exception mssing or invalid value
	 */
	protected synchronized byte[] readByteArrayValue( InputStream is )
			throws Exception {
		Object value = readTypeAndValue( is );
		if( value instanceof byte[] ) {
			return (byte[]) value;
		} else if( value instanceof String || value instanceof Integer || value instanceof Long 
				|| value instanceof Float || value instanceof Double || value instanceof Boolean) {
			// Non-binary values are converted through their text form, encoded with the platform
			// default charset.
			return value.toString().getBytes();
		} else {
			throw new Exception("Reading string value failed. Read type is " + value.getClass().getCanonicalName());
		}
	}
	
	/**
	 * Returns the parameter name as file name; names longer than the maximal
	 * file name length are converted to a case-normalized variant, which is cached.
	 * @return suited filename
	 */
	private synchronized String getFileName( ) {
		// Names of up to 250 characters are used unchanged as file names. Longer names are
		// case-normalized once and cached in fileName. The conversion keeps the length, so a name
		// over 250 characters still yields a file name over the limit, and checkFileNameLength
		// reports false for it.
		if( name.length() <= maxFileNameLength ) {
			return name;
		} else if( fileName != null ) {
			return fileName;
		}
		
		boolean toUpperCase = true;
		final StringBuffer buf = new StringBuffer();
		for( int i = 0; i < name.length(); ++i ) {
			if( name.charAt(i) == '_' ) {
				toUpperCase = true;
			}
			if( Character.isUpperCase(name.charAt(i))) {
				if( toUpperCase ) {
					buf.append( name.charAt(i) );
				} else {
					buf.append( Character.toLowerCase(name.charAt(i)) );
				}
			} else if( Character.isLowerCase(name.charAt(i)) ) {
				if( toUpperCase ) {
					buf.append( Character.toUpperCase(name.charAt(i)) );
				} else {
					buf.append( name.charAt(i) );
				}
			} else {
				buf.append( name.charAt(i) );
			}
			// Because this runs after every character, including '_', the flag set at an
			// underscore is cleared before the next letter. The result is that only the first
			// letter is uppercased, e.g. "ABC_DEF" becomes "Abc_def".
			toUpperCase = false;
		}
		fileName = buf.toString();
		return fileName;
	}
	
	/**
	 * @return return true if maximal file name length is respected
	 */
	protected synchronized boolean checkFileNameLength() {
		// Only non-volatile parameters are written to files, so any other storage class always
		// passes this check.
		boolean fileNameLengthOk = true;
		if( storageClass.isNonVolatile() ) {
			fileNameLengthOk = getFileName().length() <= maxFileNameLength;
		}
		return fileNameLengthOk;
	}
	
	public synchronized boolean hasChangedValue() {
		return hasChangedValue;
	}
	
	/**
	 * clear the flag hasChangedValue
	 */
	public synchronized void clearChange() {
		this.hasChangedValue = false;
	}
	
	/**
	 * avoids pushing the parameter file to the usb stick
	 */
	protected void setStoreToInternalFlashOnly() {
		// With a null USB prefix, USB saves write nothing and checksum creation for the stick is
		// skipped.
		jacUsbFlashFileSystemPrefix = null;
	}
	protected boolean getStoreToInternalFlashOnly() {
		if( jacUsbFlashFileSystemPrefix == null ) {
			return true;
		}
		else return false;
	}
	
	protected void setHasChecksumFile( boolean b ) {
		hasChecksumFile = b;
	}
	
	protected boolean createSha256SumFile(ParameterFileLocation location) {
		boolean success = true;
		File file = null;
		switch( location ) {
		case FLASH:
			if( flashFileSystemPrefix != null ) {
				file = new File( flashFileSystemPrefix+getFileName() );
			}
			break;
		case USBSTICK:
			if( jacUsbFlashFileSystemPrefix != null ) {
				file = new File( jacUsbFlashFileSystemPrefix+getFileName() );
			}
			break;
		default:
			BUtil.println( "Parameter.saveToFile(): unknown location: " + location );
			break;
		}
		if( file != null ) {
			try {
				// On Windows only a marker text file is written, and checkSha256 compares that
				// text instead of a real hash.
				if( BUtil.isWindows ) { // no sha256sum available, a marker file is written instead
					BFileUtil.writeTextFile( file.getAbsolutePath() + ".sha256", "sha256 ok" );
				} else {
					// sha256sum records the absolute path, so checkSha256 must later be given the
					// file at that same path. A non-zero exit code reports failure.
					int ret = JacOsCommand.execOsCommand( "sha256sum "+file.getAbsolutePath()+">"+file.getAbsolutePath()+".sha256" );
					if( ret != 0 ) {
						success = false;
					}
				}
			} catch(Exception e){
				BUtil.print( "Error while writing sha256file of "+ getName() );
				e.printStackTrace();
				success = false;
			} finally {
				// This runs whether the checksum was written or failed.
				JacSyncUtil.flashFileWritten();
			}
		}
		return success;
	}
	
	public static boolean checkSha256(File parameterFile) {
		boolean shaOk = false;
		// A null file, an exception or a mismatch all give false.
		if( parameterFile != null ) {
			try {
				if( BUtil.isWindows ) { // only the marker file is checked
					final String text = BFileUtil.readFirstLineOfFile( parameterFile.getAbsolutePath() + ".sha256" );
					shaOk = text.equals( "sha256 ok" );
				} else {
					int ret = JacOsCommand.execOsCommand( "sha256sum -c "+parameterFile.getAbsolutePath()+".sha256" );
					// sha256sum -c exits with 0 only when every listed file matches.
					if( ret == 0 ) {
						shaOk = true;
					} else {
						BUtil.println( parameterFile.getAbsolutePath() + ": sha256 sum missmatch" );
					}
				}
			} catch(Exception e){
				BUtil.print( "Error while checking sha256file of "+ parameterFile.getAbsolutePath() );
				e.printStackTrace();
				shaOk = false;
			}
		}
		return shaOk;
	}
	
	/**
	 * enable or disable logging of the parameter on a change of its value
	 */
	public synchronized void setParamPushedLogging( boolean paramPushedLoggingEnabled ) {
		this.paramPushedLoggingEnabled = paramPushedLoggingEnabled;
	}
	public synchronized boolean getParamPushedLogging() {
		return paramPushedLoggingEnabled;
	}
	
	public boolean hasSpecialFloatFormat() {
		if( format != null && !format.isEmpty() ) {
			// A trailing non-digit marks a special format: "8.3e" gives true, while "8.3" and ""
			// give false.
			final char c = format.charAt(format.length()-1);
			if( c >= '0'  && c <= '9' ) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	public abstract String getFormattedValue();
	
	/**
	 * set the preset monitor acquisition period in ms
	 * @param monAcqPeriod
	 */
	public Parameter setRecommendedMonAcqPeriod( long monAcqPeriod ) {
		this.monAcqPeriod = monAcqPeriod;
		return this;
	}
	public long getRecommendedMonAcqPeriod() {
		return monAcqPeriod;
	}
}
