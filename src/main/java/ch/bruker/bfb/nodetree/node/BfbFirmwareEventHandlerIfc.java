package ch.bruker.bfb.nodetree.node;

public interface BfbFirmwareEventHandlerIfc {

	enum DownloadState{
		ERROR, HEX_IMAGE_IMPORTED, INITIAL, PREPARING, DOWNLOADING, RESETTING, DONE
	}
	/**
	 * Although only a few of the theoretically possible combinations of state, progress and errorReason 
	 * make sense in practice (e.g. there should be only an errorReason when the state is ERROR) there
	 * are no protection or verification against possibly illegal combinations of these three parameters.  
	 * 
	 * @param state one of the possible DownloadState states
	 * @param progress a value between 0 and 1
	 * @param errorReason a description of the error that occurred  
	 */
	void firmwareStateChanged(DownloadState state, float progress, String errorReason);
}
