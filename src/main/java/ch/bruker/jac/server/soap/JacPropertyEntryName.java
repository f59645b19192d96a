package ch.bruker.jac.server.soap;

/**
 * An allowed value of a parameter and its name (enum entries, boolean descriptions).
 */
public class JacPropertyEntryName
{
	public JacSoapCommon.JacValueType value;
	public String name;

	public JacPropertyEntryName()
	{
	}

	public JacPropertyEntryName(JacSoapCommon.JacValueType value, String name)
	{
		this.value = value;
		this.name = name;
	}
}
