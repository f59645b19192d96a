package ch.bruker.jac.logic;

import ch.bruker.bfb.nodetree.BfbNodeTreeManagerIfc;
import ch.bruker.jac.JacUtil;
import ch.bruker.jac.NetworkUtil;
import ch.bruker.jac.config.Configuration;

import java.util.List;

//Class that defines the structure of the main controller of a jac application

public abstract class AbstractMainController  {
	
	public AbstractMainController(Configuration conf, BfbNodeTreeManagerIfc nodeTreeMgrIf) {
	}
	
	/**
	 * Starts up the main logic.
	 */
	public abstract void startUp(Configuration conf);

	
	/**
	 * Main logic will do everything to safe the setup
	 * and shut down. Don't forget to notify the UI of this.
	 */
	public abstract void shutDown();

	
	 /** Override this method to perform the periodical check; the default always reports CHECK_OK. */
	public PeriodicalCheck.PeriodicalCheckResponse periodicalCheckPerSecond(PeriodicalCheck.PeriodicalCheckState currentState) {

		return PeriodicalCheck.PeriodicalCheckResponse.CHECK_OK;
	}


	/** This method has to return the namespace according to the jac firmware (.jar) file content. */
	public abstract JacUtil.FirmwareNameSpace getFirmwareNameSpace();
	
	/** This method has to return if a secundary ethernet adapter is needed by the jac firmware (.jar) file content. */
	public abstract boolean needsSecundaryEthernetAdapter();
	
	/** This method has to return a list of HttpProxyDevices needed by the jac firmware (.jar) file.
	 * If no proxy is needed, a null value shall be returned. */
	public List<NetworkUtil.HttpProxyDevice> getHttpProxyDevices() {
		return null;
	}
}
