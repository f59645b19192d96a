/*
 * Data record marked IDLEntity that pairs a parameter id string with a BsmsValueType union value;
 * both start as null.
 */
package de.lorneno.nmr.sc.bsmsCommon;

public final class BsmsProperty implements org.omg.CORBA.portable.IDLEntity {

public String parId = null;
public BsmsValueType value = null;

public BsmsProperty() {
}

public BsmsProperty(String _parId, BsmsValueType _value) {
		parId = _parId;
		value = _value;
}

} // class BsmsProperty
