/*
 * Discriminated union of one typed value. Each setter records both the value and the matching
 * JacValueTypes discriminator, and JacValueTypeHelper marshals only the field that discriminator
 * selects.
 */
package ch.bruker.jac.server.corba.ifc.jacCommon;

import org.omg.CORBA.portable.IDLEntity;

public final class JacValueType implements IDLEntity {

    // Instance variables
    protected JacValueTypes __d;
    /**
     * Only the field named by __d is meaningful. Setters do not clear the others, so a getter for
     * a different branch returns a stale or default value rather than failing.
     */
    protected int _Int32Val;
    protected float _FloatVal;
    protected double _DoubleVal;
    protected String _StringVal;
    protected boolean _BooleanVal;
    protected byte[] _ByteArrayVal;
    protected boolean _EmptyValue;

    // Accessors
    public JacValueTypes discriminator() {
        return __d;
    }

    /**
     * __d stays null until some setter runs, and JacValueTypeHelper.write dereferences it, so a
     * setter must be called before marshalling.
     */
    public void Int32Val(int value) {
        __d = JacValueTypes.ValueInt32;
        _Int32Val = value;
    }

    public int Int32Val() {
        return _Int32Val;
    }

    public void FloatVal(float value) {
        __d = JacValueTypes.ValueFloat;
        _FloatVal = value;
    }

    public float FloatVal() {
        return _FloatVal;
    }

    public void DoubleVal(double value) {
        __d = JacValueTypes.ValueDouble;
        _DoubleVal = value;
    }

    public double DoubleVal() {
        return _DoubleVal;
    }

    public void StringVal(String value) {
        __d = JacValueTypes.ValueString;
        _StringVal = value;
    }

    public String StringVal() {
        return _StringVal;
    }

    public void BooleanVal(boolean value) {
        __d = JacValueTypes.ValueBoolean;
        _BooleanVal = value;
    }

    public boolean BooleanVal() {
        return _BooleanVal;
    }

    public void ByteArrayVal(byte[] value) {
        __d = JacValueTypes.ValueByteArray;
        _ByteArrayVal = value;
    }

    public byte[] ByteArrayVal() {
        return _ByteArrayVal;
    }

    /**
     * Even the empty branch carries a boolean payload.
     */
    public void EmptyValue(boolean value) {
        __d = JacValueTypes.ValueEmpty;
        _EmptyValue = value;
    }

    public boolean EmptyValue() {
        return _EmptyValue;
    }

    // Default Marker
    public void __default() {
    }

    public void __default(JacValueTypes _discriminator) {
    }

}
