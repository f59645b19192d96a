/*
 * Data record for one parameter: id, display name and unit strings; current value, minimum,
 * maximum and step size as JacValueType; discrete allowed entries; an integer access level and a
 * format string. The class checks nothing, such as min against max. JacPropertyExtHelper marshals
 * it as a struct.
 */
package ch.bruker.jac.server.corba.ifc.jac.JacControlPackage;

/**
 * Properties Jac device extended.
 */
final public class JacPropertyExt implements org.omg.CORBA.portable.IDLEntity {

    public String parId;
    public String parName;
    public String unit;
    public ch.bruker.jac.server.corba.ifc.jacCommon.JacValueType value;
    public ch.bruker.jac.server.corba.ifc.jacCommon.JacValueType min;
    public ch.bruker.jac.server.corba.ifc.jacCommon.JacValueType max;
    /**
     * Each entry pairs a value with a name, and the array is encoded through
     * JacAllowedValueSeqHelper.
     */
    public ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyEntryName allowedValues[];
    public ch.bruker.jac.server.corba.ifc.jacCommon.JacValueType stepSize;
    /**
     * Sent on the wire as a 32-bit IDL long, which matches the Java int range.
     */
    public int accessLevel;
    public String format;

    public JacPropertyExt() {
    }

    public JacPropertyExt(String _parId, String _parName, String _unit, ch.bruker.jac.server.corba.ifc.jacCommon.JacValueType _value, ch.bruker.jac.server.corba.ifc.jacCommon.JacValueType _min, ch.bruker.jac.server.corba.ifc.jacCommon.JacValueType _max, ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyEntryName[] _allowedValues, ch.bruker.jac.server.corba.ifc.jacCommon.JacValueType _stepSize, int _accessLevel, String _format) {
        parId = _parId;
        parName = _parName;
        unit = _unit;
        value = _value;
        min = _min;
        max = _max;
        allowedValues = _allowedValues;
        stepSize = _stepSize;
        accessLevel = _accessLevel;
        format = _format;
    }
}
