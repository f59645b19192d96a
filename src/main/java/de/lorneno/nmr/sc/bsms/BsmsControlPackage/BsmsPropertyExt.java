package de.lorneno.nmr.sc.bsms.BsmsControlPackage;

/**
 * IDL struct BsmsControl::BsmsPropertyExt, one parameter as answered by BsmsControl.getParameters.
 * Only parId and value are known from the callers (BsmsClient reads value.FloatVal()).
 */
public final class BsmsPropertyExt implements org.omg.CORBA.portable.IDLEntity {
	public String parId = null;
	public de.lorneno.nmr.sc.bsmsCommon.BsmsValueType value = null;

	public BsmsPropertyExt() {
	}

	public BsmsPropertyExt(String _parId, de.lorneno.nmr.sc.bsmsCommon.BsmsValueType _value) {
		parId = _parId;
		value = _value;
	}

}
