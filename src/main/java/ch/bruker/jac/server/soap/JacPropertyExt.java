package ch.bruker.jac.server.soap;

/**
 * One parameter as answered by JacSoapControl.getParameters (SOAP twin of jac::JacControl::JacPropertyExt).
 */
public class JacPropertyExt
{
	public String parId;
	public String parName;
	public String unit;
	public JacSoapCommon.JacValueType value;
	public JacSoapCommon.JacValueType min;
	public JacSoapCommon.JacValueType max;
	public JacPropertyEntryName[] allowedValues;
	public JacSoapCommon.JacValueType stepSize;
	public int accessLevel;
	public String format;
}
