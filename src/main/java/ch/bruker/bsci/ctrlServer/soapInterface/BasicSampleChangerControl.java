/*
 * Declares the SOAP operations a client uses to drive the sample changer, covering connection,
 * date setting, configuration and state queries, sample transport, sample checks, locking, event
 * waiting and parameter access. Failures travel as typed faults: CommException for communication
 * problems, CommandException where a command can be refused, and ParameterAccessException for
 * parameter reads and writes. Transport and sample check each pair a start operation with an abort
 * operation and a state query returning ActionState. Callers can therefore poll that state, which
 * includes ACTION_IN_PROGRESS, instead of relying on the start call alone.
 */
package ch.bruker.bsci.ctrlServer.soapInterface;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * With document/literal style, the WebParam names become the XML element names on the wire, so
 * renaming one changes the contract for existing clients even if the Java name stays the same.
 */
@WebService
@SOAPBinding(style=SOAPBinding.Style.DOCUMENT, use=SOAPBinding.Use.LITERAL)
public interface BasicSampleChangerControl 
{
  /**
   * Fields of an interface are not web operations, so this version string is visible only to Java
   * code; remote callers read the version through getInterfaceVersion instead.
   */
  public static final String IDL_VERSION = "1.0";

  @WebMethod VersionInfo getInterfaceVersion() ;
  @WebMethod void shutdown();
  @WebMethod void connectToSampleChanger( @WebParam(name="ipAddress") String ipAddress ) throws CommException;
  /**
   * Date and time travel as seven separate integers, one element each, rather than as a single
   * timestamp value.
   */
  @WebMethod void setDateAndTime( @WebParam(name="year") int year, @WebParam(name="month") int month, @WebParam(name="day") int day, @WebParam(name="hour") int hour, @WebParam(name="minute") int minute, @WebParam(name="second") int second, @WebParam(name="millisecond") int millisecond ) throws CommException;
  @WebMethod String getStorageModuleConfiguration() throws  CommException;
  @WebMethod String getAvailableFeatures() throws CommException;
  @WebMethod String getSystemState() throws CommException;
  @WebMethod String getStorageInformation() throws CommException;
  // Complex sample transport functions
  @WebMethod void transportSampleHolderOriented( @WebParam(name="fromHolderIndex") int fromHolderIndex, @WebParam(name="toHolderIndex") int toHolderIndex, @WebParam(name="label") String label, @WebParam(name="additionalInformationXml") String additionalInformationXml ) throws CommException, CommandException;
  /**
   * Unlike the holder-oriented variant, there is no source holder index: only the target holder,
   * the label and the extra XML are passed.
   */
  @WebMethod void transportSampleLabelOriented( @WebParam(name="toHolderIndex") int toHolderIndex, @WebParam(name="label") String label, @WebParam(name="additionalInformationXml") String additionalInformationXml ) throws CommException, CommandException;
  @WebMethod void transportSampleFromBstToReturnPosition( @WebParam(name="label") String label, @WebParam(name="additionalInformationXml") String additionalInformationXml ) throws CommException, CommandException;
  /**
   * Declares no checked fault, so a failure can only be reported through the returned boolean.
   */
  @WebMethod boolean removeSampleFromBstForEmergencyReason();
  // Status and abort
  @WebMethod void abortSampleTransport() throws CommException;
  /**
   * Reports the transport through an ActionState; abortSampleTransport is the matching way to stop
   * it.
   */
  @WebMethod ActionState getTransportState() throws CommException;
  // Sample check functions
  @WebMethod void checkForSamples( @WebParam(name="firstHolderIndex") int firstHolderIndex, @WebParam(name="lastHolderIndex") int lastHolderIndex ) throws CommException, CommandException;
  /**
   * Takes the same holder range as checkForSamples, plus an XML string of labels and a count of
   * found labels that the parameter name ties to termination.
   */
  @WebMethod void checkForSamplesUntilLabelsFound( @WebParam(name="firstHolderIndex") int firstHolderIndex, @WebParam(name="lastHolderIndex") int lastHolderIndex, @WebParam(name="labelsToBeFoundXml") String labelsToBeFoundXml, @WebParam (name="numberOfLabelsToBeFoundForTermination") int numberOfLabelsToBeFoundForTermination ) throws CommException, CommandException;
  @WebMethod void abortCheckForSamples () throws CommException;
  /**
   * State query for the sample check, returning the same ActionState type as the transport query.
   */
  @WebMethod ActionState getCheckForSamplesState() throws CommException;
  // States
  @WebMethod void lock() throws CommException;
  @WebMethod void unlock() throws CommException;
  /**
   * Takes an event id, a timeout in milliseconds and a minimum sequence number, and returns an
   * int; stopWaitingForEvent addresses a wait by the same eventID.
   */
  @WebMethod int waitForEvent( @WebParam(name="eventID") int eventID, @WebParam(name="timeoutMillisec") int timeoutMillisec, @WebParam(name="minEventSequenceNumber") int minEventSequenceNumber ) throws CommException, CommandException;
  @WebMethod void stopWaitingForEvent( @WebParam(name="eventID") int eventID ) throws CommException, CommandException;
  /**
   * Passes a raw command string and returns the reply as a string, rather than going through a
   * typed operation.
   */
  @WebMethod String executeDeprecatedBACSCommand( @WebParam(name="commandString") String commandString ) throws CommException;
  // parameter access
  @WebMethod ExtendedProperty[] getParameters( @WebParam(name="parametersIDs") String[] in_lstParIds ) throws CommException, ParameterAccessException;
  /**
   * Writes use Property, which carries only an id and a value, so no range is sent with a write.
   */
  @WebMethod void pushParameters( @WebParam(name="parameters") Property[] parameters ) throws CommException, ParameterAccessException;
}
