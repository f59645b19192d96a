/*
 * Stands in for the BSCI sample changer control server of a spectrometer (SOAP), which SampleChanger calls for the
 * emergency removal of the sample: a JAX-WS endpoint (JAX-WS RI) implementing BasicSampleChangerControl at
 * /ws/BasicSampleChangerControl, with its state held in memory. Not part of the product.
 */
package ch.bruker.bsci.ctrlServer.standin;

import ch.bruker.bsci.ctrlServer.soapInterface.ActionState;
import ch.bruker.bsci.ctrlServer.soapInterface.BasicSampleChangerControl;
import ch.bruker.bsci.ctrlServer.soapInterface.CommandException;
import ch.bruker.bsci.ctrlServer.soapInterface.ExtendedProperty;
import ch.bruker.bsci.ctrlServer.soapInterface.ParameterAccessException;
import ch.bruker.bsci.ctrlServer.soapInterface.Property;
import ch.bruker.bsci.ctrlServer.soapInterface.VersionInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

/**
 * Sample changer stand-in: knows which sample is in the BST (the sample transport in the magnet), records each
 * emergency removal; the other operations (nothing in the CU5 calls them) are refused or do nothing.
 * <p>
 * Usage: {@code BsciStandIn [-host <address>] [-port <port>] [-sample <label>]}; defaults 127.0.0.1, 9999 (the
 * default CU5_BSCI_PORT) and an empty BST. Served at {@code http://<address>:<port>/ws/BasicSampleChangerControl}
 * under the service name the CU5 asks for.
 */
@WebService(serviceName = "BasicSampleChangerControlImplService", portName = "BasicSampleChangerControlImplPort",
		targetNamespace = "http://ctrlServer.bsci.bruker.ch/",
		endpointInterface = "ch.bruker.bsci.ctrlServer.soapInterface.BasicSampleChangerControl")
public class BsciStandIn implements BasicSampleChangerControl {

	/** path of the endpoint below the server address */
	public static final String PATH = "/ws/BasicSampleChangerControl";

	/** label of the sample in the BST, null when it is empty */
	private String sampleInBst;
	/** emergency removals asked for so far */
	private int emergencyRemovals = 0;

	/**
	 * @param sampleInBst label of the sample in the BST, null for none
	 */
	public BsciStandIn(String sampleInBst) {
		this.sampleInBst = sampleInBst;
	}

	/**
	 * Logs a line with a time stamp.
	 */
	private static void log(String text) {
		System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " bsci-standin: " + text);
	}

	/**
	 * Records the request and takes the sample out of the BST.
	 * @return true if a sample was taken out, false if the BST was empty
	 */
	@Override
	public synchronized boolean removeSampleFromBstForEmergencyReason() {
		emergencyRemovals++;
		if (sampleInBst == null) {
			log("emergency removal #" + emergencyRemovals + ": no sample in the BST");
			return false;
		}
		log("emergency removal #" + emergencyRemovals + ": sample " + sampleInBst + " removed from the BST");
		sampleInBst = null;
		return true;
	}

	/**
	 * @throws CommandException always: the stand-in only serves the emergency removal
	 */
	@Override
	public void transportSampleFromBstToReturnPosition(String label, String additionalInformationXml) throws CommandException {
		throw new CommandException(CommandException.commandNotAvailable, "only emergency removal in the stand-in");
	}

	@Override
	public ActionState getTransportState() {
		return new ActionState(ActionState.ActionStateTypes.IDLE, "");
	}

	@Override
	public String getSystemState() {
		return "";
	}

	@Override
	public VersionInfo getInterfaceVersion() {
		return new VersionInfo(1, 0, 0);
	}

	/**
	 * Does nothing: stop the endpoint returned by serve().
	 */
	@Override
	public void shutdown() {
	}

	@Override
	public void connectToSampleChanger(String ipAddress) {
		log("connect to sample changer " + ipAddress);
	}

	@Override
	public void setDateAndTime(int year, int month, int day, int hour, int minute, int second, int millisecond) {
		log(String.format("date and time %04d-%02d-%02d %02d:%02d:%02d.%03d", year, month, day, hour, minute, second, millisecond));
	}

	@Override
	public String getStorageModuleConfiguration() {
		return "";
	}

	@Override
	public String getAvailableFeatures() {
		return "";
	}

	@Override
	public String getStorageInformation() {
		return "";
	}

	/**
	 * @throws CommandException always: the stand-in has no storage to transport from
	 */
	@Override
	public void transportSampleHolderOriented(int fromHolderIndex, int toHolderIndex, String label, String additionalInformationXml) throws CommandException {
		throw new CommandException(CommandException.commandNotAvailable, "no storage in the stand-in");
	}

	/**
	 * @throws CommandException always: the stand-in has no storage to transport from
	 */
	@Override
	public void transportSampleLabelOriented(int toHolderIndex, String label, String additionalInformationXml) throws CommandException {
		throw new CommandException(CommandException.commandNotAvailable, "no storage in the stand-in");
	}

	/**
	 * Nothing runs in the background, so there is nothing to abort.
	 */
	@Override
	public void abortSampleTransport() {
	}

	/**
	 * @throws CommandException always: the stand-in has no storage to check
	 */
	@Override
	public void checkForSamples(int firstHolderIndex, int lastHolderIndex) throws CommandException {
		throw new CommandException(CommandException.commandNotAvailable, "no storage in the stand-in");
	}

	/**
	 * @throws CommandException always: the stand-in has no storage to check
	 */
	@Override
	public void checkForSamplesUntilLabelsFound(int firstHolderIndex, int lastHolderIndex, String labelsToBeFoundXml, int numberOfLabelsToBeFoundForTermination) throws CommandException {
		throw new CommandException(CommandException.commandNotAvailable, "no storage in the stand-in");
	}

	@Override
	public void abortCheckForSamples() {
	}

	@Override
	public ActionState getCheckForSamplesState() {
		return new ActionState(ActionState.ActionStateTypes.IDLE, "");
	}

	@Override
	public void lock() {
	}

	@Override
	public void unlock() {
	}

	/**
	 * @throws CommandException always: the stand-in sends no events
	 */
	@Override
	public int waitForEvent(int eventID, int timeoutMillisec, int minEventSequenceNumber) throws CommandException {
		throw new CommandException(CommandException.commandNotAvailable, "no events in the stand-in");
	}

	@Override
	public void stopWaitingForEvent(int eventID) {
	}

	@Override
	public String executeDeprecatedBACSCommand(String commandString) {
		log("BACS command " + commandString + " ignored");
		return "";
	}

	/**
	 * @throws ParameterAccessException always: the stand-in holds no parameters
	 */
	@Override
	public ExtendedProperty[] getParameters(String[] in_lstParIds) throws ParameterAccessException {
		throw new ParameterAccessException(ParameterAccessException.parameterDoesNotExist, "no parameters in the stand-in", String.join(",", in_lstParIds));
	}

	/**
	 * @throws ParameterAccessException always: the stand-in holds no parameters
	 */
	@Override
	public void pushParameters(Property[] parameters) throws ParameterAccessException {
		throw new ParameterAccessException(ParameterAccessException.parameterDoesNotExist, "no parameters in the stand-in", "");
	}

	/**
	 * Publishes the stand-in at http://host:port/ws/BasicSampleChangerControl.
	 * @return the running endpoint (stop it to end)
	 */
	public static Endpoint serve(String host, int port, BsciStandIn standIn) {
		return Endpoint.publish("http://" + host + ":" + port + PATH, standIn);
	}

	public static void main(String[] args) {
		String host = "127.0.0.1";
		int port = 9999;
		String sample = null;
		for (int i = 0; i < args.length; i++) {
			if ("-host".equals(args[i])) {
				host = args[++i];
			} else if ("-port".equals(args[i])) {
				port = Integer.parseInt(args[++i]);
			} else if ("-sample".equals(args[i])) {
				sample = args[++i];
			} else {
				System.err.println("usage: BsciStandIn [-host <address>] [-port <port>] [-sample <label>]");
				System.exit(1);
			}
		}
		serve(host, port, new BsciStandIn(sample));
		log("serving http://" + host + ":" + port + PATH + ((sample == null) ? ", BST empty" : ", sample " + sample + " in the BST"));
	}
}
