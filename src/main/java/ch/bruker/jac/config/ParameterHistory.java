package ch.bruker.jac.config;

import java.util.Vector;

public class ParameterHistory {

	protected Int32Parameter historySize;
	private Vector<HistoryStringParameter> historyParameters = new Vector<HistoryStringParameter>();

	private static final int HISTORY_UPDATE_TIME_SECONDS = 2;
	private int historyUpdateCounter = 0;
	
	int cnt = 0;

	public ParameterHistory(final Configuration config) {
		historySize = new SimpleInt32Parameter(6000, 0, 10000, 1, Parameter.ParameterStorageClass.NON_VOLATILE, "",
				Parameter.ParameterAccessLevel.PAR_PUBLIC);
		config.addParameter("JAC_HISTORY_SIZE", historySize, "History Size", "");
	}

	public synchronized  void periodicalCheckPerSecond() {
		if ((++historyUpdateCounter % HISTORY_UPDATE_TIME_SECONDS) == 0) {
			updateHistoryParameters();
		}
	}


	private synchronized  void updateHistoryParameters() {
		for (int i = 0; i < historyParameters.size(); i++) {
			historyParameters.elementAt(i).updateHistory();
		}
	}

	public synchronized void parameterSetChanged(Vector<HistoryStringParameter> historyParameters) {
		this.historyParameters = historyParameters;
		for (int i = 0; i < historyParameters.size(); i++) {
			historyParameters.elementAt(i).setHistorySizeParameter(this.historySize);
		}
	}

}
