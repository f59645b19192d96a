/*
 * Each simLoop call sets the mail-failed flag to true. On every 61st call it copies the
 * REAL_TIME_GMT value into the JAC_MICS_GMT_TIME parameter, skipping an empty string. initialize
 * must be called first.
 */
package ch.bruker.cu5.logic.sim;

import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.MicsRealTimeGmtParameter;
import ch.bruker.jac.config.RealTimeGmtParameter;

public class MicsSimulator {
	
	private RealTimeGmtParameter realTimeGmtParameter;
	
	private MicsRealTimeGmtParameter micsRealTimeGmtParameter;
	
	private BooleanParameter micsSendMailFailed;

	public void initialize(Configuration config) {
		realTimeGmtParameter = (RealTimeGmtParameter)config.getParameter("REAL_TIME_GMT");
		micsRealTimeGmtParameter = (MicsRealTimeGmtParameter)config.getParameter("JAC_MICS_GMT_TIME");
		micsSendMailFailed=(BooleanParameter)config.getParameter("CU5_MICS_SEND_MAIL_FAILED");
	}

	private int counter = 0;

	public void simLoop() {
		counter++;
		
		// Say, everytime mail failed;
		micsSendMailFailed.setValue(true);
		
		// The counter goes past 60 on the 61st call and resets to 0, so the copy repeats every 61
		// calls.
		if ( counter > 60) {
			counter = 0;
			
			String gmt = realTimeGmtParameter.getValue();
			if ( !gmt.equals("")) {
				micsRealTimeGmtParameter.setValueAndUpdate(gmt);
			}
		} 
	}
	
}
