/*
 * Reads the VTC safety temperature parameter from the BSMS over CORBA through a
 * BsmsConnectionManager owned by this daemon thread. Each read call connects, asks for the single
 * parameter, logs unexpected answers and then disconnects in a finally block. The caller gets the
 * value as a float, or NaN when nothing could be read.
 */
package ch.bruker.cu5.hal.bsms;

import ch.bruker.jac.ThreadPriority;
import ch.bruker.jac.config.Configuration;
import ch.bruker.util.BUtil;

import de.lorneno.nmr.sc.bsms.BsmsControlPackage.BsmsPropertyExt;
import de.lorneno.nmr.sc.bsms.BsmsParamNotAvailable;

public class BsmsClient extends Thread {
	
	private BsmsConnectionManager bsmsConnectionManager = null;
	
	private static final String BSMS_DEF_VTC_SAFETY_TEMPERATURE = "VTC_SAFE_TEMP_CRP";

	public BsmsClient(Configuration config) {

		setName("BsmsClient");
		
		setDaemon(true);
		
		// Installs an ErrorStream around the current System.err for the whole process; each client
		// constructed wraps the stream once more.
		System.setErr(new ErrorStream(System.err));

		// Runs one priority step below the controller threads.
		setPriority(ThreadPriority.ANY_CONTROLLER.priority - 1);
		
		bsmsConnectionManager = new BsmsConnectionManager(config);
	}

	/**
	 * Synchronized so that concurrent callers cannot interleave their connect, read and disconnect
	 * steps on the shared manager.
	 */
	public synchronized float connectAndGetCrpSafetyParameterOnce() {

		//if there is no connection we return a NaN, this will be discarded by the caller.
		float temp = Float.NaN; 

		try {

			// Returns null without trying when the data system type is unknown; otherwise it
			// blocks for the connection manager's fixed wait of five seconds.
			BsmsControlConnection bsms = bsmsConnectionManager.connect();

			if (bsms != null) {
                try {
                    BsmsPropertyExt[] param = bsms.getParameters(new String[] { BSMS_DEF_VTC_SAFETY_TEMPERATURE });
                    if (param.length != 1) {
                        BUtil.println("Unexpected answer when asking the BSMS for parameter '" + BSMS_DEF_VTC_SAFETY_TEMPERATURE + "'.");
                    }
                    // A zero or negative value is only logged and is still returned to the caller.
                    temp = param[0].value.FloatVal();
                    if (temp <= 0f) {
                        BUtil.println("Parameter safety temperature read from BSMS " + temp + " (undefined)");
                    }
                } catch (BsmsParamNotAvailable pnae) {
                    BUtil.println("BSMS parameter '" + BSMS_DEF_VTC_SAFETY_TEMPERATURE + "' is not available.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success as well, so every call opens a fresh connection and pays the full
            // connect wait again.
            bsmsConnectionManager.disconnect();
        }
		
		//returns a NaN if a connection failed
		return temp;
	}
}
