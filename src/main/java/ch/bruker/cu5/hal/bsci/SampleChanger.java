/*
 * Exposes an emergency sample removal through configuration parameters and runs it on a background
 * thread. removeSampleFromBstForEmergencyReason starts a run only when no run is active. The run
 * probes ten ports in parallel for a SOAP endpoint, connects through JAX-WS and calls the remote
 * removal. The shared status parameter moves through connecting, removing, and then removed or
 * error, so it serves both as the progress report and as the guard against a second concurrent
 * run.
 */
package ch.bruker.cu5.hal.bsci;

import ch.bruker.bsci.ctrlServer.soapInterface.BasicSampleChangerControl;
import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.hal.SampleChangerCommandParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.LongParameter;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleEnumParameter;
import ch.bruker.jac.config.SimpleInt32Parameter;
import ch.bruker.jac.config.SimpleLongParameter;
import ch.bruker.jac.config.SimpleStringParameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.util.BUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceException;

public class SampleChanger {

	/**
	 * Package-private; each one is created and registered in the constructor, and the background
	 * thread writes the status.
	 */
	EnumParameter sampleChangerStatus;
	EnumParameter sampleChangerCommand;

	StringParameter bsciHostIp;
	Int32Parameter bsciStartPort;
	LongParameter sampleRemoveStartTime;

	/**
	 * Shared by every instance and created lazily on the first probe; its threads are daemons, so
	 * leftover probes never keep the JVM alive.
	 */
	private static ExecutorService THREAD_POOL = null;

	////////////////////////////////////////////////////////////////////////////////////////////

	public SampleChanger(Configuration config) {

		// Maps each status code to the label shown for it; both removal failure codes share the
		// label "Error".
		TreeMap<Integer, String> statustm = new TreeMap<Integer, String>();

		statustm.put(Cu5Definitions.SampleChangerStatus.IDLE.value, "Idle");
		statustm.put(Cu5Definitions.SampleChangerStatus.CONNECTING.value, "Connecting");
		statustm.put(Cu5Definitions.SampleChangerStatus.REMOVNG_SAMPLE.value, "Removing Sample");
		statustm.put(Cu5Definitions.SampleChangerStatus.SAMPLE_REMOVED.value, "Sample Removed");
		statustm.put(Cu5Definitions.SampleChangerStatus.REMOVNG_SAMPLE_NOT_POSSIBLE.value, "Error");

		sampleChangerStatus = 

				new SimpleEnumParameter(

						Cu5Definitions.SampleChangerStatus.IDLE.value,
						statustm,
						Parameter.ParameterStorageClass.VOLATILE, "",
						Parameter.ParameterAccessLevel.PAR_READ_ONLY);

		config.addParameter("CU5_SAMPLE_CHANGER_STATUS",
				sampleChangerStatus, "BSCI status", "");

		TreeMap<Integer, String> statucm = new TreeMap<Integer, String>();

		statucm.put(Cu5Definitions.SampleChangerCommand.EM_SAMPLE_REMOVE.value, "Remove Sample");

		// The command parameter receives this instance.
		sampleChangerCommand = 

				new SampleChangerCommandParameter(

						Cu5Definitions.SampleChangerCommand.EM_SAMPLE_REMOVE.value,
						statucm,
						Parameter.ParameterStorageClass.VOLATILE, "",
						Parameter.ParameterAccessLevel.PAR_PROTECTED,
						this);

		config.addParameter("CU5_SAMPLE_CHANGER_COMMAND", 
				sampleChangerCommand, "BSCI command", "");

		bsciHostIp = 
				new SimpleStringParameter(

						"192.168.99.100",
						Parameter.ParameterStorageClass.NON_VOLATILE, 
						Parameter.ParameterAccessLevel.PAR_PROTECTED);

		config.addParameter("CU5_BSCI_HOST_IP", 
				bsciHostIp, "BSCI IP address", "");

		// Allowed range is 0 to 100000 in steps of 1; the value is the first of ten ports probed.
		bsciStartPort = 
				new SimpleInt32Parameter(

						9999,//default
						0, 100000, 1, //min max step
						Parameter.ParameterStorageClass.NON_VOLATILE,
						"6",//group
						Parameter.ParameterAccessLevel.PAR_PROTECTED);

		config.addParameter("CU5_BSCI_PORT", 

				bsciStartPort, "BSCI port", "");

		// Holds System.currentTimeMillis() of the last accepted removal request and stays 0 until
		// one is made.
		sampleRemoveStartTime = 

				new SimpleLongParameter(

						0,//default
						0, Long.MAX_VALUE, 1, //min max step
						Parameter.ParameterStorageClass.VOLATILE,
						"6",//group
						Parameter.ParameterAccessLevel.PAR_READ_ONLY);

		config.addParameter("CU5_SAMPLE_REM_START_TIME", 

				sampleRemoveStartTime, "Start time", "");
	}

	////////////////////////////////////////////////////////////////////////////////////////////

	public void initialize(Configuration configuration) {
	}

	////////////////////////////////////////////////////////////////////////////////////////////

	public boolean removeSampleFromBstForEmergencyReason() {

		// The status doubles as a lock: CONNECTING or REMOVNG_SAMPLE means a run is active, so
		// nothing new starts and true is still returned.
		int status = sampleChangerStatus.getValue();

		if(status == Cu5Definitions.SampleChangerStatus.IDLE.value || status == Cu5Definitions.SampleChangerStatus.SAMPLE_REMOVED.value
				|| status == Cu5Definitions.SampleChangerStatus.REMOVNG_SAMPLE_NOT_POSSIBLE.value) {

			// On any other system type the request is refused, recorded as an error and reported
			// as false.
			if(BUtil.getBrukerSystemType() != BUtil.BrukerSystemType.AV4_PLUS) {

				sampleChangerStatus.setValue(Cu5Definitions.SampleChangerStatus.REMOVNG_SAMPLE_NOT_POSSIBLE.value);

				return false;
			}

			sampleChangerStatus.setValue(Cu5Definitions.SampleChangerStatus.CONNECTING.value);

			sampleRemoveStartTime.setValue(System.currentTimeMillis());

			// Returns at once; callers learn the outcome only by polling the status parameter.
			new SampleRemoveThread().start();
		}

		return true;
	}

	////////////////////////////////////////////////////////////////////////////////////////////

	private class SampleRemoveThread extends Thread {

		////////////////////////////////////////////////////////////////////////////////////////////

		public SampleRemoveThread() {

			// Daemon, so a hanging remote call cannot block JVM shutdown.
			setDaemon(true);

			setName("BSCI_SampleRemoveThread");
		}

		////////////////////////////////////////////////////////////////////////////////////////////

		public void run() {

			// Try to find the BSCI Soap server
			String url = findBsciSoapServerUrl();

			// Null means no probed port answered, or the found string was too short to strip.
			if(url == null) {

				sampleChangerStatus.setValue(Cu5Definitions.SampleChangerStatus.REMOVNG_SAMPLE_NOT_POSSIBLE.value);

				return;
			}

			// Set before connecting, so a connect failure still ends in the error status.
			sampleChangerStatus.setValue(Cu5Definitions.SampleChangerStatus.REMOVNG_SAMPLE.value);

			BasicSampleChangerControl bscc = connect(url);

			// connect returns null after a malformed URL or a WebServiceException.
			if(bscc == null) {

				sampleChangerStatus.setValue(Cu5Definitions.SampleChangerStatus.REMOVNG_SAMPLE_NOT_POSSIBLE.value);

				return;
			}

			try {
				// The remote call's boolean picks the final status; an exception is treated like
				// false.
				if(bscc.removeSampleFromBstForEmergencyReason())
					sampleChangerStatus.setValue(Cu5Definitions.SampleChangerStatus.SAMPLE_REMOVED.value);
				else
					sampleChangerStatus.setValue(Cu5Definitions.SampleChangerStatus.REMOVNG_SAMPLE_NOT_POSSIBLE.value);
			} catch (WebServiceException e) {

				e.printStackTrace();
				sampleChangerStatus.setValue(Cu5Definitions.SampleChangerStatus.REMOVNG_SAMPLE_NOT_POSSIBLE.value);
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	//Probes ten consecutive ports starting at the configured port for the 
	//BSCI SOAP server. If no server answers, null is returned and the 
	//sample changer is assumed to be unavailable.

	private String findBsciSoapServerUrl() {
		//Create callables
		ArrayList<Callable<String>> tasks = new ArrayList<Callable<String>>();

		int startPort = bsciStartPort.getValue();

		// Probes startPort through startPort + 9; with a start of 9999, that is 9999 to 10008.
		for(int port = startPort; port < startPort + 10; port++) {

			String url = String.format("http://%s:%d/ws/BasicSampleChangerControl?wsdl", bsciHostIp.getValue(), port);

			tasks.add(new HttpUrlFinder(url));
		}

		//Returns the first non null result or null if all are null.
		String url = getFirstReturning(tasks);

		if(url != null) {
			//strip by the '?wsdl'
			try {
				// Drops the last five characters, for example turning
				// ".../BasicSampleChangerControl?wsdl" into ".../BasicSampleChangerControl"; only
				// a string shorter than five characters reaches the catch.
				url = url.substring(0, url.length() - 5);
			} catch(IndexOutOfBoundsException e) {

				e.printStackTrace();
				url = null;
			}
		}

		return url;
	}

	/////////////////////////////////////////////////////////////////////////////	

	static <Result> Result getFirstReturning(Collection<Callable<Result>> tasks) { 

		int n = tasks.size();

		// Unsynchronized lazy creation; a cached pool reuses idle threads and creates new ones as
		// needed.
		if(THREAD_POOL == null) {
			THREAD_POOL = Executors.newCachedThreadPool(new ThreadFactory() {

				public Thread newThread(Runnable r) {

					Thread t = new Thread(r);

					t.setName("SampleChangerThreadPoolThread");
					t.setDaemon(true);

					return t;
				}
			});
		}

		// The completion service hands back futures in the order the tasks finish, not the order
		// they were submitted.
		CompletionService<Result> ecs = new ExecutorCompletionService<Result>(THREAD_POOL); 

		List<Future<Result>> futures = new ArrayList<Future<Result>>(n);

		Result result = null;

		for(Callable<Result> s : tasks)
			futures.add(ecs.submit(s));

		// Takes at most n results; exceptions and interrupts use up one of them, so the loop
		// always ends. Tasks still running after a break are left to finish on the pool.
		for(int i = 0; i < n; ++i) {
			try {
				Result r = ecs.take().get();
				// Null results are skipped, so a quick failing probe cannot hide a slower one that
				// succeeds.
				if (r != null) {
					result = r;
					break;
				}
			} catch(InterruptedException ex) {

				BUtil.println("getFirstReturning-InterruptedException");
				ex.printStackTrace();

			} catch(ExecutionException ex) {

				BUtil.println("getFirstReturning-ExecutionException: ");
				BUtil.println(ex.getCause().getMessage());
			}
		}

		return result;
	}

	/////////////////////////////////////////////////////////////////////////////

	public BasicSampleChangerControl connect(String urlString) {

		BasicSampleChangerControl basicSampleChangerControl = null;

		try {

			URL url = new URL(urlString);

			// The namespace and local name must match the service declared in the WSDL; otherwise
			// Service.create throws WebServiceException.
			QName qname = new QName("http://ctrlServer.bsci.bruker.ch/", "BasicSampleChangerControlImplService");

			Service service = Service.create(url, qname);

			// Builds a proxy whose method calls are sent as SOAP requests to the endpoint
			// described in the WSDL.
			basicSampleChangerControl = service.getPort(BasicSampleChangerControl.class);

		} catch (MalformedURLException mue) {

			mue.printStackTrace();

		} catch (WebServiceException e) {

			//could not connect to server
			e.printStackTrace();
		}

		// Null whenever either exception occurred.
		return basicSampleChangerControl;
	}

}
