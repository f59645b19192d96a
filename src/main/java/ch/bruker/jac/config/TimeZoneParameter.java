/*
 * Supplies a time zone id as a string parameter that can be overridden by a choice from a fixed
 * list. The static timeZones table pairs each id with a display label. The constructor builds an
 * enum parameter from the labels and registers it with the configuration as "MANUAL_TIME_ZONE", so
 * the choice is stored and edited as a row index. getValue maps that index back to the id in
 * column 0 and falls back to the string stored in the superclass when row 0 ("undefined") is
 * selected or the lookup fails. Some ids appear in more than one row, so a row is identified by
 * its index, not its id; reordering the table changes what stored indices mean.
 */
package ch.bruker.jac.config;

/**
 *
 * Stores default time zone
 */
public class TimeZoneParameter extends SimpleStringParameter
{
    /** String used for undefined time zone */
    public static String UNDEFINED_TIMZONE = "undefined";

    /** Serialization index */
    private static final long serialVersionUID = -348846278927256850L;

    /** The enum parameter for the time zone */
    protected SimpleEnumParameter manualTimeZoneParameter;

    /** The time zones. The column 0 is the time zone id and column 1 is the displayed name */
    public static String [][] timeZones =
    {
            { UNDEFINED_TIMZONE, UNDEFINED_TIMZONE},
            { "GMT-12:00", "(UTC-12:00) International Date Line West"},
            { "GMT-11:00", "(UTC-11:00)"},
            { "US/Aleutian", "(UTC-10:00) Aleutian Islands"},
            { "GMT-10:00", "(UTC-10:00) Hawaii"},
            { "Pacific/Marquesas", "(UTC-09:30) Marquesas Islands"},
            { "America/Anchorage", "(UTC-09:00) Alaska"},
            { "GMT-09:00", "(UTC-09:00)"},
            { "GMT-08:00", "(UTC-08:00)"},
            { "America/Tijuana", "(UTC-08:00) Baja California"},
            { "America/Los_Angeles", "(UTC-08:00) Pacific Time (US & Canada)"},
            { "America/Phoenix", "(UTC-07:00) Arizona"},
            { "America/Chihuahua", "(UTC-07:00) Chihuahua, La Paz, Mazatlan"},
            { "America/Denver", "(UTC-07:00) Mountain Time (US & Canada)"},
            { "America/Chicago", "(UTC-06:00) Central Time (US & Canada)"},
            { "America/Regina", "(UTC-06:00) Central America"},
            { "Chile/EasterIsland", "(UTC-06:00) Easter Island"},
            { "America/Mexico_City", "(UTC-06:00) Guadalajara, Mexico-City"},
            { "Canada/Saskatchewan", "(UTC-06:00) Saskatchewan"},
            { "America/Bogota", "(UTC-05:00) Bogota, Lima, Quito, Rio Branco"},
            { "GMT-05:00", "(UTC-05:00) Chetumal"},
            { "America/New_York", "(UTC-05:00) Eastern Time (US & Canada))"},
            { "America/Port-au-Prince", "(UTC-05:00) Haiti"},
            { "America/Havana", "(UTC-05:00) Havana"},
            { "America/Indianapolis", "(UTC-05:00) Indiana (East)"},
            { "America/Asuncion", "(UTC-04:00) Asuncion"},
            { "America/Halifax", "(UTC-04:00) Atlantic (Canada)"},
            { "America/Caracas", "(UTC-04:00) Caracas"},
            { "America/Cuiaba", "(UTC-04:00) Cuiaba"},
            { "America/La_Paz", "(UTC-04:00) Georgetown, La Paz, Manaus"},
            { "America/Santiago", "(UTC-04:00) Santiago"},
            { "America/St_Johns", "(UTC-03:30) Newfoundland"},
            { "GMT-03:00", "(UTC-03:00) Araguaina, Punta Arenas, Salvador"},
            { "America/Sao_Paulo", "(UTC-03:00) Brasilia"},
            { "America/Buenos_Aires", "(UTC-03:00) Buenos Aires"},
            { "America/Cayenne", "(UTC-03:00) Cayenne, Fortaleza"},
            { "America/Godthab", "(UTC-03:00) Greenland"},
            { "America/Montevideo", "(UTC-03:00) Montevideo"},
            { "America/Miquelon", "(UTC-03:00) Saint Pierre and Miquelon"},
            { "GMT-02:00", "(UTC-02:00)"},
            { "Atlantic/Azores", "(UTC-01:00) Azores"},
            { "Atlantic/Cape_Verde", "(UTC-01:00) Cabo Verde Is."},
            { "UTC", "UTC"},
            { "Europe/London", "(UTC+00:00) Dublin, Edinburgh, Lisbon, London"},
            { "GMT", "(UTC+00:00) Monrovia, Reykjavik, Sao Tome"},
            { "Europe/Berlin", "(UTC+01:00) Amsterdam, Berlin, Vienna"},
            { "Europe/Prague", "(UTC+01:00) Belgrade, Bratislava, Prague"},
            { "Europe/Paris", "(UTC+01:00) Brussels, Madrid, Paris"},
            { "Africa/Casablanca", "(UTC+01:00) Casablanca"},
            { "Europe/Belgrade", "(UTC+01:00) Sarajevo, Warsaw, Zagreb"},
            { "Africa/Luanda", "(UTC+01:00) West Central Africa"},
            { "Asia/Amman", "(UTC+02:00) Amman"},
            { "Europe/Athens", "(UTC+02:00) Athens, Bucharest"},
            { "Asia/Beirut", "(UTC+02:00) Beirut"},
            { "Africa/Cairo", "(UTC+02:00) Cairo"},
            { "EET", "(UTC+02:00) Chisinau"},
            { "Asia/Damascus", "(UTC+02:00) Damascus"},
            { "Asia/Gaza", "(UTC+02:00) Gaza, Hebron"},
            { "Africa/Harare", "(UTC+02:00) Harare, Pretoria"},
            { "Europe/Helsinki", "(UTC+02:00) Helsinki, Kyiv, Riga, Sofia"},
            { "Asia/Jerusalem", "(UTC+02:00) Jerusalem"},
            { "Europe/Kaliningrad", "(UTC+02:00) Kaliningrad"},
            { "GMT+02:00", "(UTC+02:00) Khartoum"},
            { "Africa/Tripoli", "(UTC+02:00) Tripoli"},
            { "Africa/Windhoek", "(UTC+02:00) Windhoek"},
            { "Asia/Baghdad", "(UTC+03:00) Baghdad"},
            { "Asia/Istanbul", "(UTC+03:00) Istanbul"},
            { "Asia/Riyadh", "(UTC+03:00) Kuwait, Riyadh"},
            { "Europe/Minsk", "(UTC+03:00) Minsk"},
            { "Europe/Moscow", "(UTC+03:00) Moscow, St. Petersburg"},
            { "Africa/Nairobi", "(UTC+03:00) Nairobi"},
            { "Asia/Tehran", "(UTC+03:30) Tehran"},
            { "Asia/Muscat", "(UTC+04:00) Abu Dhabi, Muscat"},
            { "GMT+04:00", "(UTC+04:00) Astrakhan, Ulyanovsk"},
            { "Asia/Baku", "(UTC+04:00) Baku"},
            { "Europe/Samara", "(UTC+04:00) Izhevsk, Samara"},
            { "Indian/Mauritius", "(UTC+04:00) Port Louis"},
            { "GMT+04:00", "(UTC+04:00) Saratov, Volgograd"},
            { "Asia/Tbilisi", "(UTC+04:00) Tbilisi"},
            { "Asia/Yerevan", "(UTC+04:00) Yerevan"},
            { "Asia/Kabul", "(UTC+04:30) Kabul"},
            { "Asia/Tashkent", "(UTC+05:00) Ashgabat, Tashkent"},
            { "Asia/Yekaterinburg", "(UTC+05:00) Ekaterinburg"},
            { "Asia/Karachi", "(UTC+05:00) Islamabad, Karachi"},
            { "GMT+05:00", "(UTC+05:00) Qyzylorda"},
            { "Asia/Calcutta", "(UTC+05:30) Kolkata, Mumbai, New Delhi"},
            { "Asia/Colombo", "(UTC+05:30) Sri Jayawardenepura"},
            { "Asia/Katmandu", "(UTC+05:45) Kathmandu"},
            { "Asia/Almaty", "(UTC+06:00) Astana"},
            { "Asia/Dhaka", "(UTC+06:00) Dhaka"},
            { "GMT+06:00", "(UTC+06:00) Omsk"},
            { "Asia/Rangoon", "(UTC+06:30) Yangon (Rangoon)"},
            { "Asia/Bangkok", "(UTC+07:00) Bangkok, Hanoi, Jakarta"},
            { "GMT+07:00", "(UTC+07:00) Barnaul, Gorno-Altaysk"},
            { "GMT+07:00", "(UTC+07:00) Hovd, Tomsk"},
            { "Asia/Krasnoyarsk", "(UTC+07:00) Krasnoyarsk"},
            { "Asia/Novosibirsk", "(UTC+07:00) Novosibirsk"},
            { "Asia/Shanghai", "(UTC+08:00) Beijing, Chongqing, Hong Kong"},
            { "Asia/Irkutsk", "(UTC+08:00) Irkutsk"},
            { "Asia/Singapore", "(UTC+08:00) Kuala Lumpur, Singapore"},
            { "Australia/Perth", "(UTC+08:00) Perth"},
            { "Asia/Taipei", "(UTC+08:00) Taipei"},
            { "Asia/Ulaanbaatar", "(UTC+08:00) Ulaanbaatar"},
            { "GMT+08:45", "(UTC+08:45) Eucla"},
            { "GMT+09:00", "(UTC+09:00) Chita, Pyongyang, Seoul, Yakutsk"},
            { "Asia/Tokyo", "(UTC+09:00) Osaka, Sapporo, Tokyo"},
            { "Australia/Adelaide", "(UTC+09:30) Adelaide"},
            { "Australia/Darwin", "(UTC+09:30) Darwin"},
            { "Australia/Brisbane", "(UTC+10:00) Brisbane"},
            { "Australia/Sydney", "(UTC+10:00) Canberra, Melbourne, Sydney"},
            { "Pacific/Guam", "(UTC+10:00) Guam, Port Moresby"},
            { "Australia/Hobart", "(UTC+10:00) Hobart"},
            { "Asia/Vladivostok", "(UTC+10:00) Vladivostok"},
            { "Australia/Lord_Howe", "(UTC+10:30) Lord Howe Island"},
            { "GMT+11:00", "(UTC+11:00)"},
            { "Asia/Magadan", "(UTC+11:00) Magadan"},
            { "Pacific/Norfolk", "(UTC+11:00) Norfolk Island"},
            { "Asia/Sakhalin", "(UTC+11:00) Sakhalin"},
            { "Pacific/Guadalcanal", "(UTC+11:00) Solomon Is., New Caledonia"},
            { "Asia/Anadyr", "(UTC+12:00) Anadyr, Petropavlovsk-Kamchatsky"},
            { "Pacific/Auckland", "(UTC+12:00) Auckland, Wellington"},
            { "GMT+12:00", "(UTC+12:00)"},
            { "Pacific/Fiji", "(UTC+12:00) Fiji"},
            { "Pacific/Chatham", "(UTC+12:45) Chatham Islands"},
            { "GMT+13:00", "(UTC+13:00)"},
            { "Pacific/Tongatapu", "(UTC+13:00) Nuku'alofa"},
            { "Pacific/Apia", "(UTC+13:00) Samoa"},
            { "Pacific/Kiritimati", "(UTC+14:00) Kiritimati Island"}
    };

    /**
     * Constructor
     * @param defaultValue The default value if not present
     * @param storageClass The storage class
     * @param accessLevel The access level
     * @param config The configuration
     */
    public TimeZoneParameter(String defaultValue,
                             ParameterStorageClass storageClass,
                             ParameterAccessLevel accessLevel,
                             Configuration config)
    {
        // Only the default string, storage class and access level go to the superclass; the manual
        // selection is held in a separate parameter built below.
        super(defaultValue,
              storageClass,
              accessLevel);

        // The enum shows only the labels from column 1, in table order, so each enum index lines
        // up with the row of the same index in timeZones.
        String [] timeZoneNames = new String[timeZones.length];
        // Walks every row, so the array has one label per row and exactly timeZones.length
        // entries.
        for(int i = 0; i < timeZones.length; i++)
            timeZoneNames[i] = timeZones[i][1];

        // Passes 0 and timeZoneNames.length-1 together with the labels, which match the first and
        // last row indices of the table. Row 0 is the "undefined" entry, so the 0 that comes first
        // leaves the manual override off and the superclass value in effect. The storage class,
        // access level and "4" are fixed here and do not follow the constructor's arguments.
        this.manualTimeZoneParameter = new SimpleEnumParameter(0,
                                                               0,
                                                               timeZoneNames.length-1,
                                                               timeZoneNames,
                                                               ParameterStorageClass.NON_VOLATILE,
                                                               "4",
                                                               ParameterAccessLevel.PAR_PUBLIC);

        // Attaches the group definition for the manual time zone and marks the parameter as not
        // logged.
        this.manualTimeZoneParameter.setLogHeaderInfo(JacGuiGroupDefinitions.JacUtilities.MANUAL_TIME_ZONE,
                                                      ParameterLogType.NOT_LOGGED);
        // Registration is what makes the selection visible in the configuration under this key
        // with the label "Time zone". The constructor therefore needs a non-null config, and each
        // construction registers a new enum parameter under the same key.
        config.addParameter("MANUAL_TIME_ZONE",
                            this.manualTimeZoneParameter,
                            "Time zone",
                            "");
    }

    /**
     * Returns the manually selected time zone id, or the stored value if no time zone is selected
     */
    @Override
    public synchronized String getValue()
    {
        // Starts from the undefined marker, so any path that cannot resolve a row ends in the
        // superclass fallback.
        String manualTimeZone = UNDEFINED_TIMZONE;
        // Covers both reading the enum and indexing the table. An index outside
        // 0..timeZones.length-1 raises ArrayIndexOutOfBoundsException here and is caught below
        // instead of reaching the caller.
        try
        {
            // Reads the selected row index from the separate enum parameter, not the superclass
            // string.
            int index = this.manualTimeZoneParameter.getValue();
            // Column 0 holds the id. For example, index 10 gives "America/Los_Angeles", and index
            // 0 gives "undefined".
            manualTimeZone = timeZones[index][0];
        }
        catch(Exception e)
        {
            // The failure is only printed. The caller still gets a value and does not learn that
            // the manual lookup failed.
            e.printStackTrace();
            // Resets to the marker so that a failed lookup behaves the same as an explicit
            // "undefined" choice.
            manualTimeZone = UNDEFINED_TIMZONE;
        }

        // The match is on the string, so row 0, or any lookup failure, returns the stored
        // superclass value. Every other row returns its column 0 id, even where two rows share the
        // same id.
        if(manualTimeZone.equals(UNDEFINED_TIMZONE))
            return super.getValue();
        else
            return manualTimeZone;
    }
}
