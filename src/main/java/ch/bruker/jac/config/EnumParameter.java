package ch.bruker.jac.config;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class extends {@linkplain Int32Parameter} (base class) and is designed 
 * as a base class that represents Enum parameters within a {@linkplain Configuration} 
 * class. 
 * <p>
 * In contrast to {@linkplain Int32Parameter}s, EnumParameters have an associated 
 * enum-map, where for each value an optional discriptive string is associated. 
 * 
 * @see Int32Parameter
 */
public abstract class EnumParameter extends Int32Parameter
{
	protected final TreeMap<Integer, String> enumMap;
	/**
	 * Only set to true by this class, never reset.
	 */
	private boolean guiAccessAsControlStatusParameter = false;

	public EnumParameter(int defaultValue, int min, int max,
			 		 	 String[] valueDescriptions,
			 		 	 ParameterStorageClass storageClass, String format,
			 		 	 ParameterAccessLevel accessLevel)
	{
		// final parameters must be initialized anyway, thus init first
		super(defaultValue, min, max, 1, storageClass, format, accessLevel);
		
		enumMap = new TreeMap<Integer, String>();
		if(valueDescriptions != null)
		{
			int index = 0;
			for(int value = min; value <= max; value++)
			{
				// valueDescriptions needs at least max - min + 1 elements, one per value in order.
				// For example, min 2 and max 4 need three strings, and element 0 describes value
				// 2.
				enumMap.put(value, valueDescriptions[index++]);
			}
		}
		else
		{
			// no descriptions given: every value in [min, max] gets an empty description
			for(value = min; value <= max; value++)
			{
				enumMap.put(value, "");
			}
		}
		// min, max, defaultValue will be (re)set during call to 
		// update limits
		initValueDefaultAndLimits(defaultValue);
	}
	
	/**
	 * entries must not be empty, because firstKey() on an empty TreeMap throws
	 * NoSuchElementException.
	 */
	public EnumParameter(int defaultValue, TreeMap<Integer, String> entries,
						 ParameterStorageClass storageClass, String format,
						 ParameterAccessLevel accessLevel)
	{

		// final parameters must be initialized anyway, thus init first
		super(defaultValue, entries.firstKey(), entries.lastKey(), 1,
			  storageClass, format, accessLevel);
		
		// copy assignment
		enumMap = new TreeMap<Integer, String>(entries);
		
		// Unlike the array constructor, this sets only the default and limits; the current value
		// is left as the superclass set it.
		initDefaultAndLimits(defaultValue);
	}
	
	/**
	 * This is a container class collecting all parameters being used during 
	 * construction of an {@linkplain EnumParameter} 
	 */
	public static class EnumParameterRange
	{
		int defaultValue;
		TreeMap<Integer, String> entries;
		
		public EnumParameterRange(int defaultValue, TreeMap<Integer, String> entries)
		{
			setValues(defaultValue, entries);
		}
		private void setValues(int defaultValue, TreeMap<Integer, String> entries)
		{
			this.defaultValue = defaultValue;
			this.entries = entries;
		}
	}
	
	public EnumParameter(String name, GuiGroupDefinition guiGroupDefinition, 
			 IsDefaultSelected isDefaultSelected, String displayedName,
			 EnumParameterRange enumParameterRange, 
			 ParameterStorageClass storageClass, 
			 ParameterAccessLevel accessLevel, ParameterLogType logType)
	{

		// enumParameterRange.entries must not be empty, because its firstKey() and lastKey() give
		// the initial limits.
		super(name, guiGroupDefinition, isDefaultSelected, displayedName, 
			  new Int32ParameterRange(enumParameterRange.defaultValue, 
					  				  enumParameterRange.entries.firstKey(),
					  				  enumParameterRange.entries.lastKey()),
			  new Int32ParameterResolution(1, ""),
			  storageClass, accessLevel, logType);
		
		enumMap = new TreeMap<Integer, String>(enumParameterRange.entries);
		
		initDefaultAndLimits(enumParameterRange.defaultValue);
	}

	public final boolean isEnumParameter()
	{
		return true;
	}

    /**
     * Clears all entries
     */
    public synchronized void clearEntries()
    {
        // Only the map is emptied; min, max, default and value keep their previous values until a
        // later call recomputes them.
        enumMap.clear();
    }

    /**
     * Removes entry for value. If entry for value does not exist, nothing
     * happens.
     *  
     * @param value 
     * 			the enum value which should be removed from the enum map
     */
    public synchronized void removeEntry(int value)
    {
        enumMap.remove(value);
        // The default is recomputed before validating, so a removed current value falls back to a
        // default that is still a key.
        initDefaultAndLimits(defaultValue);
    	validateValue();
    }

    /**
     * Replaces all entries by the given single entry and sets default and
     * current value to it.
     */
    public synchronized void setSingleEntry(int value, String valueDescription)
    {
    	enumMap.clear();
        enumMap.put(value, valueDescription);
        initValueDefaultAndLimits(value);
    }

    /**
     * Adds further value to the enum range. If value already exists, it will 
     * be overwritten 
     * @param furtherValue
     * @param furtherValueDescription
     * @see #addEntries(TreeMap)
     */
    public synchronized void addEntry(int furtherValue, String furtherValueDescription)
    {
    	TreeMap<Integer, String> tm = new TreeMap<Integer, String>();
    	tm.put(furtherValue, furtherValueDescription); 
    	addEntries(tm);
    }
    
    /**
     * Adds further values to the enum range. Existing values (with same key) 
     * will be overwritten 
     * @param furtherValues
     */
    public synchronized void addEntries(TreeMap<Integer, String> furtherValues)
    { 
    	enumMap.putAll(furtherValues);
    	// Adding keys can only widen min and max; the default is kept if it is still a key. The
    	// current value is not rechecked.
    	initDefaultAndLimits(defaultValue);
    }

    /**
     * Replaces all entries and sets default and current value to <code>defaultValue</code>.
     * @param defaultValue
     * @param entries
     */
    public synchronized void setEntries(int defaultValue, TreeMap<Integer, String> entries)
    {
        enumMap.clear();
        enumMap.putAll(entries);
        initValueDefaultAndLimits(defaultValue);
    }

    /**
     * Leave value unchanged.
     * @param entries
     */
    public synchronized void setEntriesLeaveValue(int defaultValue, TreeMap<Integer, String> entries)
    {
        enumMap.clear();
        enumMap.putAll(entries);
        initDefaultAndLimits(defaultValue);
        // Runs after initDefaultAndLimits so that a current value that is no longer a key is
        // replaced by the new default.
        validateValue();
    }
    
    /**
     * Set default to new value. Leaves current value unchanged.
     * @param newDefaultValue
     */
    public synchronized void setNewDefaultValue(int newDefaultValue)
    {
    	initDefaultAndLimits(newDefaultValue);
    }

    /**
     * Returns the enum value description, corresponding to the enum value map
     * this class was instantiated with and belonging to the current value
     * of the parameter.
     * @return the enum value description
     */
    public synchronized String getValueDescription() 
    {
        return getValueDescription(getValue());
    }

	/**
     * Returns the enum value description for the parameter.
     *  
     * @return the enum value description, corresponding to the enum value map
     * this class was instantiated with. If the value does not exists, the method returns "-"
     *  
     */
	public synchronized final String getValueDescription(int value) 
	{
		String valueDescription = enumMap.get(value);
		if (valueDescription == null) 
		{
		  // Unknown values give "-" here, whereas getSpecificValueDescription returns null for
		  // them.
		  valueDescription = "-";
		}
		return valueDescription;        
	}

    public synchronized int getNumberOfEntries()
    {
    	return enumMap.size();
    }

    public synchronized TreeMap<Integer, String> getListOfValidEntries() 
    {
    	// Returns a separate map, so changes to the result do not alter enumMap.
    	TreeMap<Integer, String> tm = new TreeMap<Integer, String>();
        Set<Map.Entry<Integer, String>> s = enumMap.entrySet();
        Iterator<Map.Entry<Integer, String>> entryIt = s.iterator();
        while (entryIt.hasNext())
        {
            Map.Entry<Integer, String> entry = entryIt.next();            
            tm.put(entry.getKey(), entry.getValue());
        }
        return tm;
    }
  
    /**
     * Returns the enum value description for the given integer code. 
     * 
     * @param enumValue the enum code (integer)
     * @return the String description belonging to the given enum code or <code>null</code> if enum code 
     * could not be found. 
     */
    public synchronized String getSpecificValueDescription(int enumValue) 
    {
        return enumMap.get(enumValue);
    }
	
	public synchronized void importEnumRangeFromOther(EnumParameter otherEnumParameter)
	{
		clearEntries();
		addEntries(otherEnumParameter.enumMap);
	}

	public synchronized void setGuiAccessAsControlStatusParameter()
	{
		guiAccessAsControlStatusParameter = true; 
	}

	public synchronized boolean isEnumParameterInControlStatusFormat()
	{
		return guiAccessAsControlStatusParameter;
	}

	protected synchronized boolean setValueInternal(int newValue) 
	{
		boolean valueInRange = false;
		// Checks membership, not just [min, max], because keys may be sparse. With keys {0, 2, 5},
		// the value 3 lies inside the limits but is rejected.
		if(enumMap.containsKey(newValue))
		{
			super.setValueInternal(newValue);
			valueInRange = true;
		}
		return valueInRange;
	}

	public synchronized void appendToLogString(StringBuffer logString)
	{
		super.appendToLogString(logString);

		// append value description
		String valueDescription = getValueDescription();
		if (valueDescription != null) 
		{
			logString.append("<");
			logString.append(valueDescription);
			logString.append(">");
		}
	}

	/**
	 * Initializes default and limits.
	 * @param defaultValue the new default value
	 */
	protected synchronized void initDefaultAndLimits(int defaultValue)
	{
		// With an empty map, min, max and the default all become 0.
		if (!enumMap.isEmpty())
		{
			if(enumMap.containsKey(defaultValue))
			{
				this.defaultValue = defaultValue;
			}
			else
			{
				// A default that is not a key falls back to the lowest key.
				this.defaultValue = enumMap.firstKey();
			}
			min = enumMap.firstKey();
			max = enumMap.lastKey();
		}
		else
		{
			min = 0;
			max = 0;
			this.defaultValue = 0;
		}
		// Enum codes must fit a signed or unsigned byte: with a negative min both limits must lie
		// in [-127, 127], otherwise max must not exceed 254. For example, min -1 and max 200 is
		// reported, while min 0 and max 254 passes. A violation only prints a stack trace; the
		// limits stay set.
		if((min < 0 && (min < -127 || max > 127)) || (min >= 0 && max > 254))
		{
			new Exception("ERROR: Enum value out of admissible range [0, 254] or [-127, 127] for enum param "
						  + getName()+", min: "+min+", max: "+max).printStackTrace();
		}
	}

	private synchronized void initValueDefaultAndLimits(int defaultValue)
	{
		initDefaultAndLimits(defaultValue);
		// Assigned directly, bypassing setValueInternal and its key check.
		value = this.defaultValue;
	}

	private synchronized void validateValue() 
	{
		if (!enumMap.isEmpty())
		{
			if(!enumMap.containsKey(value))
			{
				value = defaultValue;
			}
		}
		else
		{
			// With no entries the value is forced to 0, even though 0 is then not a key.
			value = 0;
		}
	}

    /**
     * Checks whether the given value is a valid enum entry.
     * @param valueToCheck
     */
	public synchronized boolean checkRange(int valueToCheck)
	{
		if(enumMap.containsKey(valueToCheck))
		{
			return true;
		}
		return false;
	}

    public synchronized String getFormattedValue()
    {
    	return getValueDescription();
    }

    public synchronized String getFormattedValue(int value)
    {
    	return getValueDescription(value);
    }
}
