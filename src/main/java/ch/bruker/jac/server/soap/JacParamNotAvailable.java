package ch.bruker.jac.server.soap;

/**
 * SOAP fault: a parameter is unknown or could not be read or written.
 */
public class JacParamNotAvailable extends Exception
{
	private static final long serialVersionUID = 1L;

	private String parId;
	private String statement;

	public JacParamNotAvailable(String parId, String statement)
	{
		super(statement);
		this.parId = parId;
		this.statement = statement;
	}

	public String getParId()
	{
		return parId;
	}

	public String getStatement()
	{
		return statement;
	}
}
