package ch.bruker.jac.config;

/**
 * example: gives you a configuration parameter with a history of a given reference-parameter's recent values (after letting you select the history length)
 */
public abstract class HistoryStringParameter extends SimpleStringParameter {
	private static final long serialVersionUID = -1957014727774254241L;
	protected Int32Parameter historySize;
	
	public HistoryStringParameter() {
		super("", ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY);
	}
	
	public abstract void updateHistory();
	
	/**
	 * You must select an integer-parameter to determine (and enable the selection of) the history size (within this function or from calling it).
	 */
	public void setHistorySizeParameter(Int32Parameter param) {
		historySize = param;
	}
}
