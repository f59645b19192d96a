/*
 * Represents one device node in a tree of nodes that share one package transmitter, and serves as
 * the parent side for up to four child ports. Each node owns an outgoing queue that sends messages
 * and matches their answers, and an incoming queue that passes received data to registered
 * handlers. initialize reads the node's basic data, may replace its firmware, sets the root
 * watchdog, reserves 24V current at the parent, then builds a device-specific helper and, when the
 * BIS describes one, a hub helper that carries out port, current and baud rate requests from
 * children. The state field gates most public operations to IDLE; internal paths flagged core or
 * sendAlways bypass that check.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.AbstractEventHandlerDelegate;
import ch.bruker.bfb.BfbCommandBehaviour;
import ch.bruker.bfb.BfbEventHandlerType;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.BfbPackageReceiverListener;
import ch.bruker.bfb.BfbPackageTransmitterIfc;
import ch.bruker.bfb.BfbUtil;
import ch.bruker.bfb.message.BfbCommand;
import ch.bruker.bfb.message.BfbErrorException;
import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.message.WaitingForAnswerTimeoutException;
import ch.bruker.bfb.nodetree.BfbFixNodeIfc;
import ch.bruker.bfb.nodetree.BfbGenericParentNodeIfc;
import ch.bruker.bfb.nodetree.BfbNodeEventHandlerIfc;
import ch.bruker.bfb.nodetree.BfbTreePosition;
import ch.bruker.jac.JacUtil;
import ch.bruker.jac.main.JFramework;
import ch.bruker.jac.main.JacMode;
import ch.bruker.serial.SerialBaudRate;
import ch.bruker.util.BConversion;
import ch.bruker.util.BFileUtil;
import ch.bruker.util.BUtil;
import ch.bruker.util.Bis;

import java.util.Arrays;
import java.util.Vector;

/**
 * Combines three roles: receiver of packages addressed to this position, parent interface for
 * children (port calls go to the hub helper when one exists), and firmware event source that
 * forwards download progress to its registered handlers.
 */
public final class GenericNode implements BfbPackageReceiverListener,
										   BfbGenericParentNodeIfc,
										   GenericNodeIfc,
										   BfbFirmwareEventHandlerIfc {

	/**
	 * Nearly every field is transient, so Java serialization would keep only position, deviceType,
	 * delegate and the constant below.
	 */
	private static final long serialVersionUID = 196696696457561626L;
	
	/**
	 * Time limit for the retry loop in initialize while the basic check reports INITIALIZING;
	 * getMaxInitialisationTimeMs also reports it.
	 */
	public final long MAX_INITIALISATION_TIME_MS = 8000;
	
	/**
	 * Created lazily on the first getGenericDelegate call and reused after that.
	 */
	private GenericNodeDelegate delegate = null;

	/**
	 * Guards most operations through isIdle. initialize sets INITIALIZING, writeBaudrateAlways
	 * briefly sets CHANGING_BAUDRATE, and stop sets STOPPED.
	 */
	protected transient NodeState state;
	
	/**
	 * One slot per child port, indexed 0 to 3. addChild fills a slot; remove and
	 * removeChildAtPosition clear it.
	 */
	private transient GenericNode[ ] children = new GenericNode[ 4 ];
	/**
	 * Per port, a child that dropped out without user action, kept with its threads stopped. A
	 * second drop on the same port removes the current child outright, and getDisconnectedChildren
	 * drains this array.
	 */
	private transient GenericNode[ ] disconnectedChildren = new GenericNode[ 4 ];
	
	/**
	 * Every upward request (downlink rate, 24V current, port reset, UART reset) goes through this
	 * reference, using this node's port number at the parent.
	 */
	protected transient BfbGenericParentNodeIfc parent;
	
	private final BfbTreePosition position;
	
	/**
	 * addChild hands the same transmitter to every child. The root node also uses it to start and
	 * stop the watchdog trigger.
	 */
	protected transient BfbPackageTransmitterIfc packageTransmitter;
	
	/**
	 * Both queues are started in the constructor and set to null by stop and remove; sendInternal
	 * then returns null instead of sending.
	 */
	private transient OutQueue outQueue;
	private transient InQueue inQueue;
	
	/**
	 * Holds the imported hex image and turns it into a sequence of download messages with a
	 * progress value.
	 */
	private transient BfbFirmwareImage firmwareImage = new BfbFirmwareImage();
	/**
	 * Last successfully parsed BIS. A failed read leaves the previous value in place.
	 */
	private transient BfbBis bis;
	private transient String firmwareVersion;
	/**
	 * Rate currently configured for the link to this node. It starts at 9600 and only
	 * writeBaudrateAlways changes it.
	 */
	private transient SerialBaudRate baudrate = SerialBaudRate.BAUDRATE_9600;
	/**
	 * Lower of the node's own maximum and the maximum the parent allows on this node's port,
	 * computed in readMaximumBaudrate.
	 */
	private transient SerialBaudRate maximumBaudrateInTree;
	/**
	 * Current in mA decoded by readRequired24VSupplyCurrent and requested from the parent at the
	 * end of a successful initialize.
	 */
	private transient int required24VSupplyCurrentmA;
	/**
	 * Type read from the device. It is reset to type 0 when the BIS cannot be read in JAC mode 1
	 * or when no firmware file of the node's type exists.
	 */
	private BfbUtil.BfbDeviceType deviceType;
	
	/**
	 * Present only when the BIS names a hub; the port methods of this class need it and do nothing
	 * or report errors without it.
	 */
	private transient SpecificHubNode specificHubNode;
	private transient AbstractSpecificNode specificNode;

	protected final transient BfbNodeEventHandlerIfc nodeEventHandler;

	/**
	 * Receivers of every firmwareStateChanged call; a Vector, so duplicates are allowed and remove
	 * drops the first match.
	 */
	private transient Vector<BfbFirmwareEventHandlerIfc> firmwareEventHandlers = new Vector<BfbFirmwareEventHandlerIfc>( );
	
	private transient DebugLoopThread debugLoopThread;
	
	/**
	 * Both queue threads start here, before initialize, so every instance owns running threads
	 * until stop or remove is called; the state stays NOT_INITIALIZED until initialize runs.
	 */
	public GenericNode( BfbTreePosition position,
			            BfbPackageTransmitterIfc packageTransmitter,
			            BfbGenericParentNodeIfc parent,
		                BfbNodeEventHandlerIfc nodeEventHandler ) {
		
		state = NodeState.NOT_INITIALIZED;
		
		this.parent = parent;
				
		this.position = position;
		
		this.nodeEventHandler = nodeEventHandler;
		
		this.packageTransmitter = packageTransmitter;
		
		inQueue = new InQueue( position );
		inQueue.start( );
		
		outQueue = new OutQueue( nodeEventHandler, 
		                         packageTransmitter, 
		                         position );
		outQueue.start( );
	
	}
	
	/**
	 * Runs the basic reads in a fixed order, each one only if the one before it succeeded. The
	 * device type must be known before the BIS step, because with JAC mode 1 a node of type 0
	 * skips the BIS and a failed BIS read there downgrades the type to 0 instead of failing.
	 * Without mode 1, a missing BIS fails the whole check. It returns only COMPLETE or ERROR and
	 * sets the state to ERROR on failure.
	 */
	private InitializeState startAndCheckInitialization( ) {
		
		boolean success = true;
				
		success = readFirmwareVersion( );		
		
		if ( success ) success = readMaximumBaudrate( );
		
		if ( success ) success = readRequired24VSupplyCurrent( );		
		
		if ( success ) success = readDeviceType( );
		
		// This if governs the whole if/else that follows, so no BIS is read after an earlier
		// failure.
		if ( success )
			
			if ( !JacMode.getMode( 1 ) ) { 
				
				// readBisInternal skips the idle check, which is needed because the state is
				// INITIALIZING here.
				if ( readBisInternal( ) == null ) success = false;
				
			} else {
				
				if ( deviceType.type != 0 ) { // only valid types need to send a BIS
					
					if ( readBisInternal( ) == null )
						
						deviceType = new BfbUtil.BfbDeviceType( 0 ); // from now on, we don't know the type of this device
				}
				
			}		
		
		if ( success ) {
			
			return InitializeState.COMPLETE;
			
		} else {
			
			state = NodeState.ERROR;
			
			return InitializeState.ERROR;
			
		}

	}

	/**
	 * Returns the internal array itself, so a caller sees later additions and removals.
	 */
	public synchronized GenericNode[ ] getChildren( ) {
		
		return children;
				
	}
	
	public synchronized BfbGenericParentNodeIfc getParent( ) {
		
		return parent;
		
	}
	
	/**
	 * Removes all disconnected children and returns them.
	 */
	public synchronized GenericNode[ ] getDisconnectedChildren( ) {
		
		// The local copy keeps the parked nodes after the field is replaced below.
		GenericNode[ ] disconnectedChildren = this.disconnectedChildren;
		
		// remove stops the queues and children of each parked node, so the returned nodes no
		// longer run threads.
		for ( int i = 0; i < 4; i++ ) 
			
			if ( disconnectedChildren[ i ] != null )
				
				disconnectedChildren[ i ].remove( );

		// this empties the list but we have a local reference ...
		this.disconnectedChildren = new GenericNode[ 4 ];	
		
		return disconnectedChildren;
		
	}
	
	/**
	 * The child gets a position one level below this node, the same transmitter and event handler,
	 * and this node as its parent. Its initialize runs synchronously on the calling thread while
	 * this node's lock is held, so addChild can block for the child's whole initialization,
	 * firmware download included.
	 */
	protected synchronized void addChild( int childNumber, BfbFixNodeIfc fixNodeAttributes ) {
		
		GenericNode child = new GenericNode( new BfbTreePosition( position, childNumber ), 
				                             packageTransmitter,
				                             this,
				                             nodeEventHandler );
		
		// Only ports 0 to 3 fit in the children array.
		if ( childNumber >= 4 ) {
			
			BUtil.println( "Child at position " 
					     + getPositionString( ) 
					     + " port: " 
					     + childNumber 
					     + " can not be added, child number too large" );
			
			return;
			
		}
		
		children[ childNumber ] = child;
		
		BUtil.println( "Child at position " 
			     + getPositionString( ) 
			     + " port: " 
			     + childNumber 
			     + " added" );
		
		// Initialization happens after the child is stored, so find and getChildren can already
		// reach it while it is still INITIALIZING.
		child.initialize( fixNodeAttributes );
		
	}

	/**
	 * A user action removes the child for good. Otherwise the first drop parks it with stopped
	 * threads so it may come back. Example: port 2 drops, so its child moves to
	 * disconnectedChildren; a newer child added later on port 2 drops too, and because the slot is
	 * already taken it is removed outright.
	 */
	protected synchronized void removeChildAtPosition( int childNumber, boolean userAction ) {
		
		if ( childNumber >= 4 ) {
			
			BUtil.println( "Child at position " 
				     + getPositionString( ) 
				     + " port: " 
				     + childNumber 
				     + " can not be removed, child number too large" );
			
			return;
			
		}
		
		// Clears any clock calibration request for the port before the child goes away.
		if ( specificHubNode != null ) specificHubNode.setClockCalibrationFlag( childNumber, false );
		
		GenericNode child = children[ childNumber ];
		
		if ( child != null ) {	
		
			if ( disconnectedChildren[childNumber] != null || userAction ) {
								
				child.remove( );
				children[ childNumber ] = null;
				
			} else {

				disconnectedChildren[ childNumber ] = child;
				
				// we have to stop its threads if it may comeback.
				child.stop( );
				children[ childNumber ] = null;
				
			}	

		}
		
	}
	
	/**
	 * Stops the whole subtree but leaves the children in their slots, unlike remove. Its queues
	 * are set to null, so later sends return null and messageReceived reports a node error.
	 */
	private synchronized void stop( ) {
		
		for ( int i = 0; i < 4; i++ ) {

			GenericNode child = children[ i ];
			
			if ( child != null ) {
				
				child.stop( );
				
			}
			
		}
		
		if ( specificNode != null ) specificNode.stop( );
		
		if ( debugLoopThread != null ) {
			
			debugLoopThread.stopThread( );
			debugLoopThread = null;
			
		}
		
		if ( outQueue != null ) {
			
			outQueue.stopThread( );
			outQueue = null;
			
		}
		
		if ( inQueue != null ) {
			
			inQueue.stopThread( );			
			inQueue = null;
			
		}
		
		BUtil.println( "Node " + getPositionString( ) + " stopped" );
		
		// Only stop sets STOPPED; remove leaves the state as it was.
		state = NodeState.STOPPED;
		
	}
	
	/**
	 * Works depth first, so descendants are released before this node's own queues stop.
	 */
	public synchronized void remove( ) {
		
		for ( int i = 0; i < 4; i++ ) {

			GenericNode child = children[ i ];
			
			if ( child != null ) {
				
				child.remove( );
				children[ i ] = null;
				
			}
			
		}
		
		if ( specificNode != null ) specificNode.stop( );
		
		if ( debugLoopThread != null ) {
			
			debugLoopThread.stopThread( );
			debugLoopThread = null;
			
		}
		
		if ( outQueue != null ) {
			
			outQueue.stopThread( );
			outQueue = null;
			
		}
		
		if ( inQueue != null ) {
			
			inQueue.stopThread( );			
			inQueue = null;
			
		}
		
		BUtil.println( "Node " + getPositionString( ) + " removed" );
		
	}

	/**
	 * Matches when both positions end at the same hub layer and are equal. Otherwise the target's
	 * port number at this node's layer selects the child to descend into. It returns null as soon
	 * as a slot on the path is empty.
	 */
	public GenericNode find( BfbTreePosition position ) {
		
		if ( 
		     ( this.position.getFinalHubLayer( ) == position.getFinalHubLayer( ) ) &&
			 ( this.position.equals( position ) )
		) {
			
			return this;
			
		} else {
			
			int nextPosition = position.getPosition( this.position.getFinalHubLayer( ) );
			
			GenericNode child = children[nextPosition];
			
			if ( child != null ) {
				
				return child.find( position );
				
			}
			
		}
		
		return null;
		
	}
	
	protected synchronized boolean isChildInstantiated( int childNumber ) {

		if ( children[ childNumber ] != null ) {
			
			return true;
			
		} else {
			
			return false;
		}
		
	}
	
	protected void setMessageSendTimeout( int timeoutMs ) {
		
		outQueue.setMessageSendTimeout( timeoutMs );
		
	}
	
	/**
	 * sendAlways true bypasses the state check of send and goes straight to sendInternal.
	 */
	public BfbMessageData send( 
							 BfbMessage bfbMessage,
						     BfbCommandBehaviour commandBehaviour,
						     boolean sendAlways ) {
		
		if ( sendAlways )
			
			return sendInternal( bfbMessage, commandBehaviour );
		
		else 
			
			return send( bfbMessage, commandBehaviour );
		
	}

	/**
	 * Allowed only while IDLE or INITIALIZING; in any other state it logs and returns null. Every
	 * exception is swallowed, including a timeout rethrown by sendInternal in JAC mode 1, so
	 * callers see only null as failure.
	 */
	public BfbMessageData send( 
						 BfbMessage bfbMessage,
					     BfbCommandBehaviour commandBehaviour ) {
		
		BfbMessageData answer = null;
		
		try {
		
			if ( isIdle( ) || state == NodeState.INITIALIZING ) {
				
				answer = sendInternal( bfbMessage, commandBehaviour );
				
			} else {
				
				BUtil.println( "Send data not possible at " + position.getPositionString( ) + ": node is not idle" );
				
			}
			
		} catch ( Exception e ) {
			
			
		}
		
		return answer;
		
	}

	/**
	 * Performs no state check. It returns the answer or null when there are no queues, on a device
	 * error, an interrupt or any other exception.
	 */
	protected BfbMessageData sendInternal(
										     BfbMessage bfbMessage,
										     BfbCommandBehaviour commandBehaviour ) {
	
		BfbMessageData answer = null;
	
		try {
			
			if ( outQueue != null ) answer = outQueue.sendMessage( bfbMessage, commandBehaviour );		
			
		} catch ( WaitingForAnswerTimeoutException wfat ) {

			// The timeout propagates only in JAC mode 1, where the method has no throws clause for
			// it, so the exception type must be unchecked. From the read steps of initialize it
			// reaches the catch there, which reports a node error.
			if ( JacMode.getMode( 1 ) ) {

				throw wfat;
					
			} else {
			
				nodeEventHandler.handleNodeEvent( BfbNodeEventHandlerIfc.BfbNodeEvent.EVENT_NODE_ERROR, position );
				
			}
			
		} catch ( BfbErrorException ex ) {
			
			// The specific node decides how a device error is handled; see
			// handleBfbErrorInternally.
			handleBfbErrorInternally( ex );
				
		} catch ( InterruptedException e ) {

			
		} catch ( Exception e ) {
			
			
		}
		
		return answer;
		
	}	
	
	/**
	 * Public entry that takes this node's lock; sendInternal calls the unlocked variant directly.
	 */
	public synchronized void handleBfbError( BfbErrorException bfbException ) {
		
		handleBfbErrorInternally( bfbException );
		
	}
	
	/**
	 * The specific node maps the error to an action. RESET_NODE reports a node error for this
	 * position; RESET_PORT_n calls disconnect on the child at port n, which raises
	 * EVENT_DISCONNECT for that child; LOG only logs; IGNORE does nothing. Without a specific
	 * node, for example during the basic reads of initialize, the error is only logged.
	 */
	private void handleBfbErrorInternally( BfbErrorException bfbException ) {
		
		if ( specificNode != null ) {
			
			AbstractSpecificNode.BfbErrorAction action = specificNode.getBfbErrorAction( bfbException );
			
			// Stays -1 for every action that is not a port reset, which skips the child disconnect
			// below.
			int portToReset = -1;
			
			String logString = "GenericNode.handleBfbErrorInternally(): Bfb error at " 
				               + position.getPositionString( ) + " (" + deviceType.toString( ) + "): " 
				               + bfbException.getMessage( );
			
			switch ( action ) {
			
				case RESET_NODE: {
					
					BUtil.println( logString );
					nodeEventHandler.handleNodeEvent( BfbNodeEventHandlerIfc.BfbNodeEvent.EVENT_NODE_ERROR, position );
					
					break;
					
				}
				
				case RESET_PORT_0: {
					
					BUtil.println( logString );
					portToReset = 0;
					break;
					
				}
				
				case RESET_PORT_1: {
					
					BUtil.println( logString );
					portToReset = 1;
					break;
					
				}
	
				case RESET_PORT_2: {
					
					BUtil.println( logString );
					portToReset = 2;
					break;
					
				}
				
				case RESET_PORT_3: {
					
					BUtil.println( logString );
					portToReset = 3;
					break;
					
				}
				
				case LOG: {
					
					BUtil.println( logString );
					break;
					
				}
				
				case IGNORE: {
					
					
					break;
					
				}
	
				default: {
					
					BUtil.println( logString );
					BUtil.println( "GenericNode.handleBfbErrorInternally(): unknown action at : " + action.name( ) );
					break;
					
				}
				
			}
			
			// Example: RESET_PORT_2 with a child in slot 2 raises EVENT_DISCONNECT for that
			// child's position; an empty slot is ignored.
			if ( portToReset >= 0 ) {
				
				GenericNode child = children[ portToReset ];
				
				if ( child != null ) {
					
					child.disconnect( );
					
				}
				
			}
			
		} else {
			
			BUtil.println( "GenericNode.handleBfbErrorInternally(): Bfb error: " 
					     + bfbException.getMessage( ) );
			
		}
		
	}

	/**
	 * Overwrites the stored firmwareVersion on every success. After prepareDownload the same read
	 * returns the bootloader's version, and testConnection reuses this call as a connection check.
	 */
	private synchronized boolean readFirmwareVersion( ) {
	
		boolean success = true;
		
		BfbMessageData firmwareVersion =
			sendInternal(
					BfbCommand.GET_FIRMWARE_VERSION.getBfbMessage( ),
					new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID,      
							                 2, 
							                 true ) );	
		
		if ( firmwareVersion != null ) {

			this.firmwareVersion = firmwareVersion.getStringMessage( );
			
		} else {
			
			BUtil.println( "reading firmware version failed at " + position.getPositionString( ) );
			success = false;
			
		}	
		
		return success;
		
	}
	
	/**
	 * Maps the first byte of the answer to a SerialBaudRate and caps it by the rate the parent
	 * allows on this node's port. Example: with a parent that has no hub helper, the parent allows
	 * BFB_BAUDRATE_LOW_EMI, so the tree maximum is the lower of that rate and the device's own.
	 */
	private synchronized boolean readMaximumBaudrate( ) {
		
		boolean success = true;
		
		BfbMessageData baudData =
			
			sendInternal(
					BfbCommand.GET_MAXIMUM_BAUDRATE.getBfbMessage( ),
					new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID,      
							                 3, 
							                 true ) );
		
		if ( baudData != null ) {
			
			SerialBaudRate maximumBaudrate = BfbUtil.getBfbBaudrate( baudData.getMessage( )[ 0 ] );	
			
			maximumBaudrateInTree = BfbUtil.getMinimumBaudRate( 
					                        maximumBaudrate,
					                        parent.getDownlinkMaximumBaudRate( position.getParentPortNumber( ) ) );

		} else {
			
			BUtil.println( "read maximum baudrate error at " + position.getPositionString( ) );
			success = false;
			
		}		
		
		return success;
		
	}
	
	// used to determine if writeBaudrate() was called from device manager (rpcserver) or internally.
	// calls from the device manager are blocked on hub nodes, unless JAC mode 1 is set.
	public synchronized boolean managerWriteBaudrate( SerialBaudRate baudrate ) {		
		
		// Passes core=false, so it needs an idle node and moves through CHANGING_BAUDRATE back to
		// IDLE.
		if ( specificHubNode == null || JacMode.getMode( 1 ) ) {
			
			 return writeBaudrateAlways( baudrate, false );
			 
		} else {
			
			return false;
			
		}
		
	}
	
	/**
	 * core=true skips the idle check and leaves the state alone; the firmware download uses it.
	 * The two helper types matched below only record the new rate. An unchanged rate succeeds
	 * without any traffic. Otherwise the root pauses its watchdog trigger, automatic measurements
	 * pause, the node is told the new rate with a 100 ms wait, and only after that is the parent
	 * port switched to the same rate, so the command still travels at the old rate.
	 */
	public synchronized boolean writeBaudrateAlways( SerialBaudRate baudrate, boolean core ) {
		
		boolean success = false;
		
		if ( isIdle( ) || core ) { // core: internal call, the state is not changed
					
			try {
				
				// Without core, the finally block below puts the state back to IDLE, also on the
				// early return for the two helper types.
				if ( !core ) state = NodeState.CHANGING_BAUDRATE;
				
				if ( specificNode != null &&
					 ( specificNode instanceof SpecificJac0Node ||
					   specificNode instanceof SpecificCu5IoNode ) ) {
										
					this.baudrate = baudrate;
					
					return true;

				} else {
					
					if ( this.baudrate == baudrate ) { // already configured, skip on
						
						success = true;
						
					} else {
						
						boolean watchdogTriggerWasRunning = false;
						boolean autoMeasurementWasRunning = false;
						
						if ( position.isRootPosition( ) && packageTransmitter.isWatchDogTriggerRunning( ) ) {
							
							watchdogTriggerWasRunning = true;
							packageTransmitter.stopWatchDogTrigger( );
							
						}
						
						// Enum compareTo follows the declaration order in SerialBaudRate. A wish
						// above the tree maximum is clamped to that maximum unless JAC mode 6 is
						// set.
						if ( baudrate.compareTo( maximumBaudrateInTree ) > 0 && !JacMode.getMode( 6 ) ) {
							
							// if we are at maximum, no need to send it again
							if ( this.baudrate != maximumBaudrateInTree ) {
								
								if ( specificNode != null &&
									 specificNode.isAutomaticMeasurementRunning( ) ) {
									
									autoMeasurementWasRunning = true;
									specificNode.stopAutomaticMessages( true );
									
								}
								
								BUtil.println( position.getPositionString( ) 
									         + " wished baud rate: " + baudrate 
									         + ",maximum: " + maximumBaudrateInTree 
									         + ". Setting to maximum" );

								BfbMessageData setNewBaudrateMessage =
									new BfbMessageData( 129, maximumBaudrateInTree.getBfbValue( ) );
								
								sendInternal(
										new BfbMessage( setNewBaudrateMessage ),
										new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_MS, 100, true ) );
								
								parent.setDownlinkBaudRate( position.getParentPortNumber( ), maximumBaudrateInTree );
								
								this.baudrate = maximumBaudrateInTree;
								
							} else {
								
								BUtil.println( position.getPositionString( ) 
									         + " wished baud rate: " + baudrate 
									         + ",maximum: " + maximumBaudrateInTree 
									         + ". Baudrate already at maximum." );
								
							}
							
						} else {
							
							if ( specificNode != null &&
								 specificNode.isAutomaticMeasurementRunning( ) ) {
								
								autoMeasurementWasRunning = true;
								specificNode.stopAutomaticMessages( true );
								
							}
	
							BfbMessageData setBaudrateMessage = 
								new BfbMessageData( 129, baudrate.getBfbValue( ) );
							
							sendInternal(
									new BfbMessage( setBaudrateMessage ),
									new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_MS, 100, true ) );
							
							parent.setDownlinkBaudRate( position.getParentPortNumber( ), baudrate );
							
							this.baudrate = baudrate;
							
						}
						
						// Resumes only what this call paused, so a trigger or measurement that was
						// off stays off.
						if ( watchdogTriggerWasRunning ) {
							
							packageTransmitter.startWatchDogTrigger( 0 );
							
						}
						
						if ( autoMeasurementWasRunning ) {
							
							specificNode.startAutomaticMessages( true );
							
						}
						
						success = true;
						
					}
					
				}
				
			} finally {
				
				if ( !core )
				
					state = NodeState.IDLE;
				
			}
			
		}
		
		return success;
		
	}

	/**
	 * After the wait, the parent disables and re-enables the UART of this node's port; a parent
	 * without a hub helper does nothing there.
	 */
	private synchronized void prepareDownload( int waitMs ) {
		
		sendInternal(
				BfbCommand.PREPARE_FOR_DOWNLOAD.getBfbMessage( ),
				new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_MS,
						 waitMs, true ) );
	
		// reset the uart of the parent port
		parent.resetUart( position.getParentPortNumber( ) );
		
	}
	
	/**
	 * In JAC mode 2 nothing is sent at all.
	 */
	public synchronized void resetDevice( int waitMs ) {
		
		if ( !JacMode.getMode( 2 ) ) {
		
			sendInternal(
					BfbCommand.RESET_DEVICE.getBfbMessage( ),
					new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_MS,
							                 waitMs, true ) );
        }
	}
	
	/**
	 * Decodes the first answer byte into mA on two scales: below 100 it counts steps of 10 mA,
	 * from 100 up it counts steps of 100 mA above a base of 90 steps. Examples: 45 gives 450 mA,
	 * 99 gives 990 mA, 100 gives 1000 mA, 120 gives 3000 mA.
	 */
	private synchronized boolean readRequired24VSupplyCurrent( ) { 
		
		boolean success = true;

		BfbMessageData curr = 
			sendInternal(
					BfbCommand.GET_REQUIRED_24V_CURRENT.getBfbMessage( ),
					new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID,
							                 4, 
							                 true ) );
		
		if ( curr != null ) {
			
			int currByte = curr.getMessage( )[ 0 ];
			
			// convert to mA
			if ( currByte < 100 )
				
				required24VSupplyCurrentmA = currByte * 10;				
			
			else
				
				required24VSupplyCurrentmA = ( currByte - 90 ) * 100;				
			
		} else {
			
			BUtil.println( "reading required 24V supply current version failed at " 
			               + position.getPositionString( ) );
			
			success = false;
			
		}	
		
		return success;
	}
	
	/**
	 * Stores the first byte of the answer as the device type; startAndCheckInitialization reads it
	 * right after.
	 */
	private synchronized boolean readDeviceType( ) {
		
		boolean success = true;
		
		BfbMessageData message =
				sendInternal(
						BfbCommand.GET_DEVICE_TYPE.getBfbMessage( ),
						new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID,
								                 1, 
								                 true  ) );
		
		
		if ( message != null ) deviceType = new BfbUtil.BfbDeviceType( message.getMessage( ) [ 0 ] );
			
		else {
			
			BUtil.println( "reading device type failed at " 
					       + position.getPositionString( ) );
			
			success = false;
			
		}
		
		return success;
		
	}
	
	/**
	 * Creates a hub helper only when the BIS type is "bfb" (compared in lower case) and the BIS
	 * has a hub group. Any exception while inspecting the BIS is printed and yields null.
	 */
	protected synchronized SpecificHubNode createHub( ) {

		SpecificHubNode hub = null;
		
		if ( bis != null ) {
		
			try {
				
				if ( bis.bisGroup.getBisType( ).toLowerCase( ).equals( "bfb" ) ) {
					
					if ( bis.hubGroup != null ) {
						
						hub = new SpecificHubNode( this );
						
					}
	
				} else {
					
					BUtil.println( "bis type error: expected: \"bfb\", is: " + bis.bisGroup.getBisType( ).toLowerCase( ) + " at " + position.getPositionString( ) );
					
				}
				
			} catch ( Exception e ) {
				
				e.printStackTrace( );
				
			}
		
		}

		return hub;
		
	}
	
	/**
	 * Takes the type from the BIS type group rather than from the read device type. On a mismatch
	 * it logs, and if the read type was reset to 0 it returns 0. Without a BIS, or with a BIS
	 * whose type is not "bfb", it returns type 0, which createSpecificNode turns into a
	 * NotImplementedSpecificNode.
	 */
	public synchronized BfbUtil.BfbDeviceType getType( ) {
	
		BfbUtil.BfbDeviceType type = new BfbUtil.BfbDeviceType( 0 );
		
		if ( bis != null ) {
		
			try {
				
				if ( bis.bisGroup.getBisType( ).toLowerCase( ).equals( "bfb" ) ) {
					
					type = new BfbUtil.BfbDeviceType( bis.typeGroup.getBefDeviceTypeInt( ) );
					
					if ( deviceType.type != type.type ) {
						
						BUtil.println( "Warning: type missmatch: read type: " + deviceType + ",  type in bis is " + type.toString( ) );
						
						if ( deviceType.type == 0 ) type = new BfbUtil.BfbDeviceType( 0 );
						
					} 
					
				} else {
					
					BUtil.println( "bis type error: expected: \"bfb\", is: " + bis.bisGroup.getBisType( ).toLowerCase( ) + " at " + position.getPositionString( ) );
					
				}
				
			} catch ( Exception e ) {
				
				e.printStackTrace( );
				
			}
		
		}

		return type;
		
	}
	
	/**
	 * Runs in stages, each only when the one before ended COMPLETE: basic reads, optional firmware
	 * update, root watchdog, 24V request, specific node and hub creation, hub initialization, then
	 * specific-node initialization. Only after every stage does the node become IDLE and raise
	 * EVENT_INITIALIZED. Any failure sets ERROR and raises EVENT_NODE_ERROR. The whole run holds
	 * this node's lock.
	 */
	public synchronized void initialize( BfbFixNodeIfc fixNodeAttributes ) {
		
		// INITIALIZING lets send and managerStartDownloadFirmware work before the node is idle.
		state = NodeState.INITIALIZING;
		
		InitializeState initState = InitializeState.COMPLETE;
		
		try {
			
			long startTime = System.currentTimeMillis( );
			
			initState = startAndCheckInitialization( );
			
			while ( initState == InitializeState.INITIALIZING ) {
				
				Thread.yield( );
				
				if ( System.currentTimeMillis( ) > startTime + MAX_INITIALISATION_TIME_MS ) {
					
					BUtil.println( "BFB device initialize timeout at " + position.getPositionString( ) );
					
					initState = InitializeState.ERROR;
					
					break;
					
				}
				
				initState = startAndCheckInitialization( );
				
			}
			
			// Updates only when JAC mode 5 is off, the basic reads succeeded, no automatic
			// download is on record for this position and a BIS exists. The record check keeps the
			// re-run after a download from starting another one.
			if (!JacMode.getMode( 5 ) && initState == InitializeState.COMPLETE 
					&& !fixNodeAttributes.firmwareAutomaticallyDownloaded( position ) && bis != null ) {
				
				StringBuffer pathToFirmware = new StringBuffer(); 
				String firmwareType = bis.typeGroup.getName( );

				// pathToFirmware is an output parameter: the call fills it with the file path and
				// returns the newest firmware date, or null when no file of this type exists.
				String newestFirmwareDate = JacUtil.getMspFirmwareDate( pathToFirmware, firmwareType );

				if ( newestFirmwareDate == null ) {

					// Without a firmware file the device type falls back to 0, but initialization
					// goes on.
					deviceType = new BfbUtil.BfbDeviceType( 0 );
					BUtil.println( "Warning: no firmware file of type '" + firmwareType + "' available" );
					
				} else {

					BUtil.println( "Bfb device " + deviceType.toString( ) + " at " + position.getPositionString( ) + ": loaded firmware " 
							+ getFirmwareVersion( ) + ", latest firmware: " + newestFirmwareDate );

					// firmware update, if older or forced by JAC mode
					if ( BfbUtil.compareFirmwareVersions( getFirmwareVersion( ), newestFirmwareDate ) < 0 || JacMode.getMode( 4 ) ) {
						
						byte[] firmware = null;
						
						if ( pathToFirmware.length( ) > 0 ) 
							
							firmware = BFileUtil.readFile( pathToFirmware.toString( ) );
						
						// An empty path or an unreadable file leaves firmware null, which ends
						// initialization in ERROR.
						if ( firmware == null || !managerStartDownloadFirmware( firmware ) ) 
							
							initState = InitializeState.ERROR;
						
						
						if ( initState == InitializeState.COMPLETE ) {
							
							if ( managerDownloadFirmware( ) ) {
								
								// Records the download for this position before re-initializing,
								// so the firmware check above sees it.
								fixNodeAttributes.notifyAutoFirmwareDownload( position, true );
								
								// The root is reset, its parent port is reset, and initialize runs
								// again from the start. A non-root node asks its parent to
								// disconnect its port instead; both paths return without setting a
								// final state or raising an event here.
								if ( getPosition( ).isRootPosition( ) ) {
									
									resetDevice( 0 );
									parent.resetPortConnection( position.getParentPortNumber( ) );
									initialize( fixNodeAttributes ); // re initialize tree
									
									return;
									
								} else {
									
									parent.disconnectPort( position.getParentPortNumber( ) ); // removes the node from list
									
									return;
									
								}
								
							} else
							
								initState = InitializeState.ERROR;
							
						}										
						
					}
					
				}
	
			}
									
			// Only the root sets the watchdog, with core=true because the state is not IDLE yet.
			// 5800 ms becomes 58 tenths, and the trigger interval computed in
			// writeWatchdogTimeMilliSeconds is 2610 ms. JAC mode 2 skips this.
			if ( initState == InitializeState.COMPLETE && position.isRootPosition( ) && !JacMode.getMode( 2 ) ) {
				
				int watchdogTimeSetting = 5800; // (5.8 seconds)				
				writeWatchdogTimeMilliSeconds( watchdogTimeSetting, true );
				
				Thread.yield( );
				
			}		
			
			if ( initState == InitializeState.COMPLETE && required24VSupplyCurrentmA > 0 ) {
				
				// The parent grants current only while it is idle; the result is not checked here.
				parent.request24VCurrent( position.getParentPortNumber( ), required24VSupplyCurrentmA );
				
			}
			
			if ( initState == InitializeState.COMPLETE ) {
				
				specificNode = createSpecificNode( );
				
				// null comes only from type 23 without a calibrated clock, after the parent was
				// already told to disconnect this port; the method then ends with the state still
				// INITIALIZING.
				if ( specificNode == null ) return;
				
				// create the hub, if the bis describes one
				specificHubNode = createHub( );
				
				if ( specificHubNode != null ) {
					
					if ( outQueue != null ) outQueue.setMessageSendTimeout( 1 );
					
					startTime = System.currentTimeMillis( );
					
					// The hub gets its own retry loop, bounded by the hub's time limit.
					initState = specificHubNode.startAndCheckInitialization( );
					
					// initialize hub
					while ( initState == InitializeState.INITIALIZING ) {
						
						Thread.yield( );
											
						if ( System.currentTimeMillis( ) > startTime + specificHubNode.getMaxInitialisationTimeMs( ) ) {
							
							BUtil.println( "Hub initialize timeout at " + position.getPositionString( ) );
							initState = InitializeState.ERROR;
							break;
							
						}
						
						initState = specificHubNode.startAndCheckInitialization( );
						
					}
					
				}
				
			}
			
			if ( initState == InitializeState.COMPLETE && specificNode != null ) {

				startTime = System.currentTimeMillis( );
				
				initState = specificNode.startAndCheckInitialization( );
				
				// initialize specific node
				while ( initState == InitializeState.INITIALIZING ) {
					
					Thread.yield( );
										
					// Besides its own time limit, this loop also stops once the node's state has
					// turned ERROR meanwhile.
					if ( System.currentTimeMillis( ) > startTime + specificNode.getMaxInitialisationTimeMs( )
					     || state == NodeState.ERROR ) {
						
						BUtil.println( "Specific node initialize timeout at " + position.getPositionString( ) );
						initState = InitializeState.ERROR;
						break;
						
					}
					
					initState = specificNode.startAndCheckInitialization( );
					
				}										
				
			}
			
			if ( initState == InitializeState.COMPLETE ) {
				
				state = NodeState.IDLE;
				nodeEventHandler.handleNodeEvent( BfbNodeEventHandlerIfc.BfbNodeEvent.EVENT_INITIALIZED, position );
				BUtil.println( "BFB device initialization completed at " + position.getPositionString( ) );
				
			} else {
				state = NodeState.ERROR;
				BUtil.println( "BFB device initialization failed at " + position.getPositionString( ) );
				
				nodeEventHandler.handleNodeEvent( BfbNodeEventHandlerIfc.BfbNodeEvent.EVENT_NODE_ERROR, position );
				
			}
			
		} catch ( Exception e ) {
			
			nodeEventHandler.handleNodeEvent( BfbNodeEventHandlerIfc.BfbNodeEvent.EVENT_NODE_ERROR, position );
			state = NodeState.ERROR;
			e.printStackTrace( );
			
		}
		
	}
	
	
	/**
	 * Chooses the helper class from the BIS-based type of getType. Several types share one class:
	 * 24 and 71, 27 and 77, and 91 and 92. Every other value, 0 included, gets a
	 * NotImplementedSpecificNode, so null comes only from type 23.
	 */
	private AbstractSpecificNode createSpecificNode( ) {

	AbstractSpecificNode specificNode = null;
	
	switch ( getType( ).type ) {
		
		case 20: {

			specificNode = new SpecificPcuIoNode( this );
			break;
			
		}

		case 16: {

			specificNode = new SpecificBfbSensorNode( this );
			break;
			
		}
		
		case 21: {

			specificNode = new SpecificBfbHmiNode( this );
			break;
			
		}
		
		case 22: {

			specificNode = new SpecificJac0Node( this );
			break;
			
		}
		
		case 23: {

			specificNode = new SpecificJac1Node( this );
			
			// An uncalibrated clock makes the parent disconnect this port and request calibration
			// for it, and no helper is created.
			if ( !((SpecificJac1Node)specificNode).getDcoDiagnostics( ).isClockCalibrated ) {
				
				BUtil.println( "Clock not yet calibrated, enabling calibration and removing node" );
				
				parent.disconnectPort( position.getParentPortNumber( ) );
				parent.setClockCalibrationFlag( position.getParentPortNumber( ), true );
				
				specificNode = null;
				
			}
			
			break;
			
		}
		
		case 24: {
			
			specificNode = new SpecificCmuIoNode( this );
			break;
		
		}
		
		case 25: {
			
			specificNode = new SpecificCmuCcaNode( this );
			break;
			
		}
		
		case 26: {
			
			specificNode = new SpecificCmuCca2Node( this );
			break;
			
		}
		
		case 71: {
			
			specificNode = new SpecificCmuIoNode( this );
			break;
			
		}

		case 75: {
			
			specificNode = new SpecificHeLmNode( this );
			break;
			
		}

		case 27: {
			
			specificNode = new SpecificMmsIoNode( this );
			break;
			
		}
		
		case 77: {
			
			specificNode = new SpecificMmsIoNode( this );
			break;
			
		}

		case 70: {
			
			specificNode = new SpecificCu5IoNode( this );
			break;
			
		}
		
		case 76: {
			
			specificNode = new SpecificDdnpIoCtrlBdNode( this );
			break;
			
		}

		case 91:
		case 92: {
			
			specificNode = new SpecificHubNode( this );
			break;
			
		}		

		case 63: {	
			
			specificNode = new SpecificLMCBNode( this );
			break;
			
		}
		
		case 62: {	
	        specificNode = new SpecificSmcbNode( this );
			break;
		}

		default: {
		
			specificNode = new NotImplementedSpecificNode( this );
			break;
			
		}

	}
	
	if ( specificNode != null ) {

		if ( specificNode instanceof NotImplementedSpecificNode ) {

			BUtil.println( "Not supported bfb node added: " + deviceType.toString( ) );

		} else {

			BUtil.println( "Added specific " + getType( ).toString( ) + " node" );

		}

	}
	
		return specificNode;	
	
}
		
	

	/**
	 * Asks the parent to disconnect this node's port; removing the node is left to that path.
	 */
	public synchronized void managerDisconnect( ) {
		
		parent.disconnectPort( position.getParentPortNumber( ) );
		
	}

	/**
	 * During initialize the state is left alone. Otherwise the node must be IDLE and moves to
	 * FIRMWARE_DOWNLOAD, where it stays after a successful import until something else changes it.
	 * The internal download event is raised before the import, and a failed import outside
	 * initialization returns the node to IDLE. A null image returns false without any event.
	 */
	public synchronized boolean managerStartDownloadFirmware( byte[] firmware ) {
		
		boolean success = true;
		
		if ( firmware == null ) return false;
		
		if ( state != NodeState.INITIALIZING ) {
			
			if ( !isIdle( ) ) return false;
			
			state = NodeState.FIRMWARE_DOWNLOAD;
			
		}
		
		nodeEventHandler.handleNodeEvent( BfbNodeEventHandlerIfc.BfbNodeEvent.EVENT_INTERNAL_FIRMWARE_DOWNLOAD, position );
		
		try {
			
			success = firmwareImage.importHexImage( firmware );
			
		} catch ( Exception e ) {
			
			
			firmwareStateChanged( 
					DownloadState.ERROR, 
					0F, 
					"Hex image import failed" );
			
			e.printStackTrace( );
			
			success = false;
			
		}

		if ( success ) {
			
			firmwareStateChanged( 
					DownloadState.HEX_IMAGE_IMPORTED, 
					0F, 
					null );
			
		} else {
			
			firmwareStateChanged( 
					DownloadState.ERROR, 
					0F, 
					"Hex image import failed" );
			
		}
		
		if ( !success && state != NodeState.INITIALIZING ) {
			
			state = NodeState.IDLE;
			
		}
		
		return success;
		
	}
	
	/**
	 * Runs the download in order: a PREPARING event, the root's watchdog stops, automatic messages
	 * stop, the link drops to the wakeup rate, the device is prepared, the bootloader version and
	 * maximum rate are read, the link rises to that maximum, then the packets go out. Each step
	 * runs only if the ones before succeeded. The baud rate writes use core=true because the node
	 * is not IDLE here.
	 */
	public synchronized boolean managerDownloadFirmware( ) { 
		
		boolean success = true;
		
		try {
			
			firmwareStateChanged( 
					DownloadState.PREPARING, 
					0F, 
					null );
			
			if ( position.isRootPosition( ) ) {
				
				packageTransmitter.stopWatchDogTrigger( );
				
			}
			
			if ( specificNode != null )
				
				success = specificNode.stopAutomaticMessages( true );
			
			if ( success ) success = writeBaudrateAlways( BfbUtil.BFB_BAUDRATE_WAKEUP, true );
			
			if ( success ) {
				
				// The root waits 0 ms and then has its parent port reset; any other node waits
				// 1000 ms, and prepareDownload also resets the UART of its port.
				if ( position.isRootPosition( ) ) {
					
					prepareDownload( 0 );
					parent.resetPortConnection( position.getParentPortNumber( ) );
					
				} else {
					
					prepareDownload( 1000 );

				}
				
			}
			
			if ( success ) {
				
				// The version read here is the bootloader's, and it replaces the stored firmware
				// version.
				success = readFirmwareVersion( );
				
				if ( !success )
					
					firmwareStateChanged( 
							DownloadState.ERROR, 
							0F, 
							"Reading bootloader firmware version failed" );
				
			}
			
			if ( success ) {
				
				BUtil.println( "Bootloader firmware version: " 
						     + firmwareVersion );			

				success = readMaximumBaudrate( );

				if ( !success )

					firmwareStateChanged( 
							DownloadState.ERROR, 
							0F, 
							"Reading maximum baudrate failed" );

			}
			
			if ( success ) {
				
				success = writeBaudrateAlways( maximumBaudrateInTree, true );	

				if ( !success ) 
					
					firmwareStateChanged( 
							DownloadState.ERROR, 
							0F, 
							"Writing maximum baudrate failed" );
				
			}
			
			if ( success ) {

				firmwareStateChanged( 
						DownloadState.DOWNLOADING, 
						0F, 
						null );
				
				BfbMessage firmwarePaket = firmwareImage.getNextMessage( );
				
				long startTime = System.currentTimeMillis( );
				
				// Each packet waits for an acknowledgement; a null answer ends the loop as a
				// communication error.
				while ( firmwarePaket != null && success ) {
					
					BfbMessageData data = 
						
						sendInternal(
								firmwarePaket, 
								new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true ) );
					
					// Limits progress events to about one per second. Example: packets
					// acknowledged at 0.4 s and 1.1 s produce one event, at the second packet.
					if ( startTime + 1000 < System.currentTimeMillis( ) ) { // each second notifies
					
						firmwareStateChanged( 
								DownloadState.DOWNLOADING, 
								firmwareImage.getProgress( ), 
								null );				
						
						startTime = System.currentTimeMillis( );		
						
					}

					if ( data != null )
						
						firmwarePaket = firmwareImage.getNextMessage( );
					
					else 
						
						success = false;
					
				}
				
				if ( success ) {
					
					firmwareStateChanged( 
							DownloadState.DONE, 
							1F, 
							"Firmware download done" );		
					
				} else {
					
					firmwareStateChanged( 
							DownloadState.ERROR, 
							0F, 
							"Firmware download communication error" );		
					
					// Clears the partly sent image, so a later attempt has to import it again.
					firmwareImage.clear( );
					
				}

				// these device types get an explicit reset after the download
				if ( deviceType.type == 63 || deviceType.type == 27 )
				
					 resetDevice( 0 );
				
			}
			
			

		} catch ( Exception e ) {
			
			firmwareStateChanged( 
					DownloadState.ERROR, 
					0F, 
					"Unspecified firmware download error" );
			
			success = false;
			
			firmwareImage.clear( );
			
			e.printStackTrace( );
			
			nodeEventHandler.handleNodeEvent( BfbNodeEventHandlerIfc.BfbNodeEvent.EVENT_NODE_ERROR, position );
			state = NodeState.ERROR;
			
		}
		
		return success;
		
	}
	
	
	public float getDownloadProgress( ) {
		
		return firmwareImage.getProgress( );
		
	}
	

	
	/**
	 * Sends the wish in tenths of a second and converts the first answer byte back to ms. Example:
	 * 5800 goes out as 58, and an answer of 58 returns 5800. No answer returns -1.
	 */
	private final synchronized int queryWatchdogTimeMilliSeconds( int desiredWathdogTime ) {
		
		BfbMessageData watchdogTimeData
			= new BfbMessageData( 33, desiredWathdogTime / 100 );
		
		BfbMessageData feedback =
			sendInternal(
					new BfbMessage( watchdogTimeData ),
					new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID,
							                 33, 
							                 true ) );
		
		if ( feedback != null )
			
			return feedback.getMessage( ) [ 0 ] * 100;
		
		else return -1;
		
	}
	
	/**
	 * Accepts 0, which turns the watchdog off, or 3000 to 25500 ms; 25500 ms is 255 tenths. The
	 * time is truncated to tenths, so 5850 ms is sent as 58. The device answers with the time it
	 * actually set, and that value is returned, so it can differ from the request. The result is
	 * -1 when the range check fails, when the node is not idle without core, or when no answer
	 * comes.
	 */
	public final synchronized int writeWatchdogTimeMilliSeconds( int watchdogTime, boolean core ) {
		
		int setTimeMs = -1;
		
		// core: internal call, allowed when the node is not idle
		if ( isIdle( ) || core ) {		
			
			if ( watchdogTime > 0 && watchdogTime < 3000 ) { // 0 = watchdog off
				
				BUtil.println( "Requested watchdog time of " + watchdogTime + "ms is too short at " + position.getPositionString( ) );
				return -1;
				
			}
			
			if ( watchdogTime > 25500 ) {
				
				BUtil.println( "Requested watchdog time of " + watchdogTime + "ms is too long at " + position.getPositionString( ) );
				return -1;
				
			}
			
			int timeDeciSec = watchdogTime / 100;
			
			if ( timeDeciSec > 0 ) {
				
				// The trigger interval is 45 ms per tenth, which is 45 percent of the watchdog
				// time: 58 tenths give 2610 ms. It starts before the device has confirmed the
				// time.
				int intterupCycleTimeMs = 3 * 15 * ( timeDeciSec ); 
				
				packageTransmitter.startWatchDogTrigger( intterupCycleTimeMs );
				
			}
			
			BfbMessageData watchdogTimeData = null;
			watchdogTimeData = new BfbMessageData( 32, timeDeciSec );
			
			BfbMessageData feedback = null;		
			
			feedback =
				sendInternal(
						new BfbMessage( watchdogTimeData ),
						new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID,
								                 32, 
								                 true ) );
			if ( feedback != null ) {
			
				setTimeMs = feedback.getMessage( ) [ 0 ] * 100;
				
				// With an answer of 0 the trigger stops; a nonzero request also logs a failure.
				if ( setTimeMs == 0 ) { 

					// 0 means the watchdog is off, so stop triggering
					if ( watchdogTime != 0 )
						BUtil.println( "GenericNode.writeWatchdogTimeMilliSeconds() failed at " + position.getPositionString( ) + " requested: " + watchdogTime + "ms, set: 0=off" );

					packageTransmitter.stopWatchDogTrigger();
				}

				else if ( setTimeMs >= 3000 ) {

					// trigger interval based on the time set by the device
					int intterupCycleTimeMs = 3 * 15 * ( feedback.getMessage( ) [ 0 ] );		
					// Restarts the trigger from the answered value, so its interval follows what
					// the device actually set.
					packageTransmitter.startWatchDogTrigger( intterupCycleTimeMs );
				}

				else {	
					// An answer between 0 and 3000 ms is only logged, and the trigger keeps the
					// interval started above.
					BUtil.println( "GenericNode.writeWatchdogTimeMilliSeconds() at " + position.getPositionString( ) + " requested: " + watchdogTime + "ms, set: " + setTimeMs + "ms" );
				}
			} else {
				BUtil.println( "GenericNode.writeWatchdogTimeMilliSeconds() failed at " + position.getPositionString( ) );
			}
			
		}
		
		return setTimeMs; // note: can deviate from the requested watchdog time!
		
	}
	
	/**
	 * Only an idle node passes the request on; otherwise it returns false without asking.
	 */
	protected synchronized boolean askParentForAdditional24VCurrent( int currentMa ) {
		
		if ( isIdle( ) ) {
				
			return parent.request24VCurrent( position.getParentPortNumber( ), currentMa );
		
		}
		
		return false;
		
	}
	
	/**
	 * When the node is not idle the release is silently dropped.
	 */
	protected synchronized void informParentOfReduced24VCurrent( int currentMa ) {
		
		if ( isIdle( ) ) {
				
			parent.release24VCurrent( position.getParentPortNumber( ), currentMa );
			
		}
		
	}

	public synchronized SpecificHubNode getHub( ) {

		return specificHubNode;
		
	}

	public synchronized AbstractSpecificNode getSpecificNode( ) {

		return specificNode;
		
	}

	public synchronized String readBisInternal( ) {
		
		return readBis( true );
		
	}
	
	/**
	 * Reads only while IDLE, or at any state with sendAlways. On a parse failure it logs the raw
	 * answer as hex and returns null, while the previous BIS stays stored. On success it returns
	 * the text of the newly parsed BIS.
	 */
	public synchronized String readBis( boolean sendAlways ) {
		
		boolean success = false;
		
		if ( isIdle( ) || sendAlways ) {	
		
			success = true;
			
			BfbMessageData bisData = null;
			bisData = sendInternal(
					BfbCommand.GET_BIS.getBfbMessage( ),
					new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID,
							                 0, true ) );
			
			
			if ( bisData == null ) {
				
				BUtil.println( "Reading bis data failed at " + position.getPositionString( ) );
				
				success = false;
				
			} else {
			
				try {
					
					bis = new BfbBis( bisData.getByteMessage( ) );
					
					
				} catch ( Exception e ) {
					
					e.printStackTrace( );
					
					try {
						
						if ( bisData.getMessage( ) != null ) {
							
							BUtil.println( "BIS: " + BConversion.intArrayToHexString( bisData.getMessage( ) ) );
							
						} else {
							
							BUtil.println( "BIS: empty" );
							
						}
						
					} catch ( Exception e2 ) {
						
						e2.printStackTrace( );
						
					}
					
					success = false;
					
				}
			
			}

		}
		
		if ( success ) {
			
			return bis.toString( );
			
		} else {
			
			return null;
			
		}
		
		
	}
	
	/**
	 * Both calls go straight to the outgoing queue, which is null after stop or remove.
	 */
	public synchronized void registerExpectedAutoMessageId( int messageId ) {
		
		outQueue.registerExpectedAutoMessageId( messageId );
		
	}
	
	public synchronized boolean unregisterExpectedAutoMessageId( int messageId ) {
		
		return outQueue.unregisterExpectedAutoMessageId( messageId );
		
	}
	
	/**
	 * Handlers that are RPC delegates get the framework's rpcServer assigned before they are
	 * added.
	 */
	@Override
	public synchronized void registerFirmwareDownloadEventHandler( BfbFirmwareEventHandlerIfc eventHandler ) {
		
		if ( eventHandler instanceof AbstractEventHandlerDelegate ) {
			
			((AbstractEventHandlerDelegate) eventHandler).rpcServer = JFramework.rpcServer;
			
		}
		
		firmwareEventHandlers.add( eventHandler );
		
	}
	
	@Override
	public synchronized void unregisterFirmwareDownloadEventHandler( BfbFirmwareEventHandlerIfc eventHandler ) {

		if ( eventHandler instanceof AbstractEventHandlerDelegate ) {
			
			((AbstractEventHandlerDelegate) eventHandler).rpcServer = JFramework.rpcServer;
			
		}
		
		firmwareEventHandlers.remove( eventHandler );
		
	}

	@Override
	public synchronized long getMaxInitialisationTimeMs( ) {
		
		return MAX_INITIALISATION_TIME_MS;
		
	}
	
	/**
	 * Only raises EVENT_DISCONNECT for this position; it does not change the tree itself.
	 */
	@Override
	public synchronized void disconnect( ) {

		nodeEventHandler.handleNodeEvent( BfbNodeEventHandlerIfc.BfbNodeEvent.EVENT_DISCONNECT, position );
		
	}

	/**
	 * Returns an empty string instead of null when nothing was read. After a download attempt it
	 * holds the bootloader version.
	 */
	@Override
	public synchronized String getFirmwareVersion( ) {
		
		if ( firmwareVersion != null ) {
			
			return firmwareVersion;
			
		} else {
			
			return "";
			
		}
			
	}

	@Override
	public synchronized String getDeviceType( ) {
		
		if ( deviceType != null ) {
		
			return deviceType.toString( );
			
		} else return "";
		
	}
	
	@Override
	public synchronized int getDeviceTypeInt( ) {
		
		if ( deviceType != null ) {
		
			return deviceType.type;
			
		} else {
			
			return 0;
			
		}
		
	}

	@Override
	public synchronized int getSupplyCurrent24V( ) {
		
		return required24VSupplyCurrentmA;
		
	}
	
	/**
	 * After stop or remove the incoming queue is gone, and registrations are silently ignored.
	 */
	@Override
	public synchronized void registerEventHandler( BfbMessageEventHandlerIfc eventHandler, BfbEventHandlerType type ) {

		if ( inQueue != null ) {
		
			inQueue.registerEventHandler( eventHandler, type );
			
		}
		
	}

	@Override
	public synchronized void unregisterEventHandler( BfbMessageEventHandlerIfc eventHandler ) {
		
		if ( inQueue != null ) {
			
			inQueue.unregisterEventHandler( eventHandler );
			
		}
		
	}
	
	/**
	 * Progress of one initialization stage; initialize keeps polling a stage while it reports
	 * INITIALIZING.
	 */
	public enum InitializeState {
		
		INITIALIZING,
		COMPLETE,
		ERROR
		
	}
	
	/**
	 * Each constant carries a readable label that toString returns.
	 */
	public enum NodeState {
		
		IDLE( "idle" ),
		ERROR( "error" ),
		NOT_INITIALIZED( "not initialized" ),
		INITIALIZING( "initializing" ),
		FIRMWARE_DOWNLOAD( "firmwared download" ),
		CHANGING_BAUDRATE( "changing baud rate" ),
		STOPPED( "stopped" );
		
		private String state;
		
		private NodeState( String state ) {
			
			this.state = state;
			
		}
		
		@Override
		public String toString( ) {
			
			return state;
			
		}
		
	}

	@Override
	public synchronized NodeState getStatus( ) {
		
		return state;
		
	}
	
	/**
	 * true means only that the node was idle and the message was passed to send; the answer is not
	 * checked.
	 */
	@Override
	public synchronized boolean sendCommand( int commandNumber ) {
		
		boolean success = false;
		
		if ( isIdle( ) ) {
			
			BfbMessageData messageData = new BfbMessageData( 131, commandNumber );
			BfbCommandBehaviour behaviour =  
				new BfbCommandBehaviour( 
						BfbCommandBehaviour.Behaviour.WAIT_MS, 50, true );
			send( new BfbMessage( messageData ), behaviour );
			success = true;
			
		}
		
		return success;
		
	}
	
	/**
	 * As with sendCommand, true means only that the node was idle when the message was sent.
	 */
	@Override
	public synchronized boolean sendAnyCommand( int id, int[] dec ) {
		
		boolean success = false;
		
		if ( isIdle( ) ) {
			
			BfbMessageData messageData = null;
			
			if ( id != 0x00 ) // if id == 0x00 then there is no messageData, all relevant data will be in in dec since in this case the id will have a specific meaning
				messageData = new BfbMessageData( id, dec );
			BfbCommandBehaviour behaviour =  
				new BfbCommandBehaviour( 
						BfbCommandBehaviour.Behaviour.WAIT_MS, 50, true );
			send( new BfbMessage( messageData ), behaviour );
			success = true;
			
		}
		
		return success;
		
	}
	
	
	/**
	 * Requires IDLE and then runs the range-checked variant with core=false; otherwise it returns
	 * -1.
	 */
	@Override
	public final synchronized int writeWatchdogTimeMilliSeconds( int watchdogTime ) {
		
		if ( isIdle( ) ) {
			
			return writeWatchdogTimeMilliSeconds( watchdogTime, false );
			
		} else return -1;
		
	}
	
	/**
	 * Does not change any rate itself: it raises EVENT_CHANGE_BAUDRATE with the wished rate, and
	 * true only means that the event was raised.
	 */
	@Override
	public synchronized boolean writeBaudrate( SerialBaudRate baudrate ) {
		
		// blocked on hub nodes, unless JAC mode 6 is set
		
		if ( specificHubNode == null || JacMode.getMode( 6 ) ) {
			
			nodeEventHandler.handleNodeEvent( BfbNodeEventHandlerIfc.BfbNodeEvent.EVENT_CHANGE_BAUDRATE, position, baudrate );
			
			return true;
			
		} else {
			
			return false;
			
		}
		
	}
	
	/**
	 * Returns the cached BIS without talking to the device; readBis() reads it again, but only
	 * while idle.
	 */
	@Override
	public synchronized String getBis( ) {
		
		if ( bis != null ) {
			
			return bis.toString( );
			
		} else {
			
			return null;
			
		}
		
	}
	
	@Override
	public synchronized String readBis( ) {
		
		return readBis( false );
		
	}
	
	/**
	 * Write a new BIS to a device node.
	 * The BIS will get a valid checksum.
	 * After successfully writing it to the uC, the new BIS will be read back.
	 * Then a comparison is done between the expected and the read result.
     *
	 * @param bis
	 *        The new BIS as a string
	 * 
	 * @return true, if the BIS was written and read back unchanged
	 */
	@Override
	public synchronized boolean writeBis( String bis ) {
		
		// Requires IDLE and a non-null text. The checksummed bytes are sent in numbered blocks,
		// each acknowledged; the BIS is then read back and compared.
		boolean success = false;
		
		if ( bis == null ) return false;
		
		if ( isIdle( ) ) {
			
			success = true;
			
			try {
		
				byte[] updatedBis = Bis.updateChecksum( bis.getBytes( ) );
				
				// A block carries at most 251 data bytes behind a two-byte block index, so a
				// message holds at most 253 values.
				int maxBlockLength = 251; 
				
				int noBlocks = 0;
				
				int lastBlockLength = updatedBis.length % maxBlockLength;
				
				int[] message = new int[ 253 ];			
				
				// Example: 600 bytes give 600 % 251 = 98, so 3 blocks: two full ones and a last
				// one of 98 bytes. 502 bytes give 2 full blocks, and lastBlockLength 0 keeps the
				// last block full.
				if ( updatedBis.length % maxBlockLength == 0 ) {
					
					noBlocks = updatedBis.length/maxBlockLength; 
					
				} else {
					
					noBlocks = updatedBis.length/maxBlockLength + 1; 
					
				}
				
				for ( int i = 0; i < noBlocks; i++ ) {
					
					// The block index goes out high part first, then low byte.
					message[ 0 ] = i>>8;
					message[ 1 ] = i & 0xFF;
	
					int currentBlockLength = maxBlockLength;				
					
					if ( noBlocks - 1 == i && lastBlockLength != 0 ) currentBlockLength = lastBlockLength;
					
					for ( int j = i * maxBlockLength; j < i * maxBlockLength + currentBlockLength; j++ ) {
	
						// j % 251 turns the position in the whole BIS into the position inside the
						// current block, shifted past the two index values.
						message[ j % maxBlockLength + 2 ] = updatedBis[ j ];
						
					}
					
					BfbMessageData data;
					
					if ( i < (noBlocks-1) ) {
						
						data =
							new BfbMessageData( 254, message );
	
					} else {
	
						// The last block is copied into an array of its own length, so values left
						// over from an earlier block are not sent.
						int[] lastMessage = new int[ currentBlockLength + 2 ];
						System.arraycopy( message, 0, lastMessage, 0, lastMessage.length );
	
						data =
							new BfbMessageData( 254, lastMessage );
	
					}
					
					BfbMessage bfbMessage = new BfbMessage( data );
	
					// Goes through send, so the node must still be IDLE. A missing acknowledgement
					// stops at once and the later blocks are not sent.
					BfbMessageData returnData =
							send( bfbMessage, 
								  new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, 
										  				   true ) );					
					
					if ( returnData == null ) {
						
						success = false;
						
						break;
						
					}
					
				}
				
				// compares the written bis with the read bis
				if ( success ) {
					
					// The read-back replaces this.bis. The compare uses the trimmed text of both
					// the stored BIS and a parse of the checksummed bytes that were sent.
					this.readBis( );
					
					if ( !this.bis.toString( ).trim( ).equals( new BfbBis( updatedBis ).toString( ).trim( ) ) ) {
						
						success = false;	
						
					}
					
				}
				
			} catch ( Exception e ) {
				
				success = false;
				
				e.printStackTrace( );
				
			}
			
		}
		
		return success;
		
	}
	
	/**
	 * Only imports the image and raises EVENT_FIRMWARE_DOWNLOAD; the packets go out in
	 * managerDownloadFirmware.
	 */
	@Override
	public synchronized boolean startDownloadFirmware( byte[] firmware ) {
		
		boolean success = managerStartDownloadFirmware( firmware );
		
		if ( success ) {
			
			nodeEventHandler.handleNodeEvent( BfbNodeEventHandlerIfc.BfbNodeEvent.EVENT_FIRMWARE_DOWNLOAD, position );
			
		}
		
		return success;
		
	}
	
	@Override
	public String getPositionString( ) {
		
		return position.getPositionString( );
		
	}
	
	@Override
	public BfbTreePosition getPosition( ) {
		
		return position;
		
	}

	@Override
	public synchronized SerialBaudRate getMaxBaudrate( ) {
		
		return maximumBaudrateInTree;
		
	}

	@Override
	public synchronized SerialBaudRate getCurrentBaudrate( ) {
		
		return baudrate;
		
	}

	/**
	 * Registers this node with the RPC server on every call, but creates the delegate only once.
	 */
	@Override
	public synchronized GenericNodeIfc getGenericDelegate( ) {
		
		JFramework.rpcServer.registerService( this );

		if ( delegate == null ) delegate = new GenericNodeDelegate( );
		
		return delegate;
		
	}

	/**
	 * Reads the state without taking the lock, so locked methods can call it freely.
	 */
	@Override
	public boolean isIdle( ) {
		
		if ( state == NodeState.IDLE ) {
			
			return true;
			
		} else return false;
		
	}

	/**
	 * The outgoing queue sees the data first so a pending answer can be matched; the incoming
	 * queue then passes it to the handlers. Any exception, including one from calls after stop or
	 * remove when the queues are null, is printed and reported as a node error.
	 */
	@Override
	public void messageReceived( BfbMessageData messageData ) {
		
		try {
			
			outQueue.messageReceived( messageData );

			inQueue.addData( messageData );
			
		} catch ( Exception e ) {
			
			e.printStackTrace( );
			nodeEventHandler.handleNodeEvent( BfbNodeEventHandlerIfc.BfbNodeEvent.EVENT_NODE_ERROR, position );
			
		}
		
	}

	/**
	 * Logs the reason for ERROR, otherwise the state name, then forwards the same values to every
	 * registered handler.
	 */
	@Override
	public void firmwareStateChanged( 
			DownloadState state, 
			float progress,
			String errorReason ) {
		
		if ( state == DownloadState.ERROR ) {
			
			BUtil.println( position.getPositionString( ) 
					+ " Firmware download: " 
					+ errorReason );
			
		} else {
			
			BUtil.println( position.getPositionString( ) 
					+ " Firmware download: " 
					+ state.name( ) );
		
		}
		
		for ( BfbFirmwareEventHandlerIfc handler : firmwareEventHandlers )
			
			handler.firmwareStateChanged( state, progress, errorReason );
		
	}

	/**
	 * Needs a hub helper. It disconnects the port, sleeps 1.5 s while holding this node's lock,
	 * then enables the port again. Any failure, or the lack of a hub, raises a node error for this
	 * node's position, not for the child's.
	 */
	@Override
	public synchronized void resetPortConnection( int portNumber ) { 
		
		boolean success = false;
		
		if ( specificHubNode != null ) {
			
			try {
				
				success = specificHubNode.disconnectPort( portNumber );
				Thread.sleep( 1500 ); // wait before enabling the port again
				
				if ( success )
					
					success = specificHubNode.enablePort( portNumber );
				
			} catch ( Exception e ) {
				
				success = false;
				
			}
			
		} else
			
			success = false;
		
		if ( !success ) nodeEventHandler.handleNodeEvent( BfbNodeEventHandlerIfc.BfbNodeEvent.EVENT_NODE_ERROR, position );
		
	}
	
	@Override
	public synchronized void enablePort( int portNumber ) { 
			
		if ( specificHubNode != null ) {
			
			// Clears the primarily-disabled mark first, so the port is not held off by it once
			// enabled.
			specificHubNode.setPortPrimarilyDisabled( portNumber, false );
			specificHubNode.enablePort( portNumber );
			
		}
		
	}
	
	/**
	 * Without a hub helper, or when the disconnect fails, a node error for this position is
	 * raised.
	 */
	@Override
	public synchronized void disconnectPort( int portNumber ) {
		
		boolean success = false;
		
		if ( specificHubNode != null ) {
			
			success =  specificHubNode.disconnectPort( portNumber );
			
		}
		
		if ( !success ) nodeEventHandler.handleNodeEvent( BfbNodeEventHandlerIfc.BfbNodeEvent.EVENT_NODE_ERROR, position );
		
	}	

	/**
	 * Applies only while this node is IDLE and has a hub helper; otherwise the change is silently
	 * dropped.
	 */
	@Override
	public synchronized void setDownlinkBaudRate( int portNumber, SerialBaudRate baudrate ) {
		
		if ( isIdle( ) && specificHubNode != null ) {
			
			specificHubNode.setDownlinkBaudRate( portNumber, baudrate );
			
		}
		
	}

	/**
	 * Returns null while this node is not idle. A node without a hub helper allows only
	 * BFB_BAUDRATE_LOW_EMI.
	 */
	@Override
	public synchronized SerialBaudRate getDownlinkMaximumBaudRate( int portNumber ) {
		
		SerialBaudRate baudrate = null; 
		
		if ( isIdle( ) ) {
		
			if ( specificHubNode != null ) {
				
				baudrate = specificHubNode.getDownlinkMaximumBaudRate( portNumber );
				
			} else {
				
				baudrate = BfbUtil.BFB_BAUDRATE_LOW_EMI;
				
			}
			
		}
		
		return baudrate;
		
	}

	/**
	 * true means the request reached the hub helper while idle; the hub's own answer is not
	 * checked.
	 */
	@Override
	public synchronized boolean request24VCurrent( int portNumber, int currentMa ) {
		
		boolean success = false;
		
		if ( isIdle( ) ) {
		
			if ( specificHubNode != null ) {
				
				specificHubNode.request24VCurrent( portNumber, currentMa );
				
				success = true;
				
			} else {

				success = false;
				
			}
			
		}
		
		return success;
		
	}

	/**
	 * Unlike request24VCurrent, this has no idle check.
	 */
	@Override
	public synchronized void release24VCurrent( int portNumber, int currentMa ) {

		if ( specificHubNode != null ) {
			
			specificHubNode.release24VCurrent( portNumber, currentMa, false );
			
		}
		
	}	
	
	/**
	 * Disables and then re-enables the UART of the given port; a node without a hub helper does
	 * nothing.
	 */
	@Override
	public void resetUart( int parentPortNumber ) {
		
		if ( specificHubNode != null ) {
			
			specificHubNode.disableUart( parentPortNumber );
			specificHubNode.enableUart( parentPortNumber );
			
		}
		
	}

	/**
	 * A successful firmware version read counts as a working connection; the stored version is
	 * updated as a side effect.
	 */
	@Override
	public boolean testConnection( ) {
		
		return readFirmwareVersion( );
		
	}
	
	@Override
	public boolean debugLoopRunning( ) {
		
		return debugLoopThread == null ? false : debugLoopThread.isRunning( );
		
	}
	
	/**
	 * Starts a new loop only when none is running. It clears the stop flag that BfbUtil shares
	 * across all nodes, so loops that have ended elsewhere are not re-armed until they are started
	 * again. Stopping waits up to 1 s for the thread.
	 */
	@Override
	public void debugLoop( boolean start, int numBytesToSend ) {

		if ( start ) {

			if ( debugLoopThread == null || !debugLoopThread.isRunning( ) ) {

				debugLoopThread = new DebugLoopThread( numBytesToSend );

				BfbUtil.stopDegugLoops = false;
				debugLoopThread.start( );

				BUtil.println("DebugLoopThread started");

			}

		} else {

			if ( debugLoopThread != null ) {
				
				debugLoopThread.stopThread( );
				debugLoopThread = null;
				
			}

		}

	}
	
	/**
	 * Sends a numbered echo message again and again until it is stopped, a reply fails or differs,
	 * or the shared stop flag is set.
	 */
	private class DebugLoopThread extends Thread {
		
		private volatile boolean running = false;
		
		private final int numBytesToSend;
		private final int pauseEvery;
		
		public DebugLoopThread( int numBytesToSend ) {
			
			this.setPriority( Thread.MIN_PRIORITY );
			this.setName( "DebugLoopThread" );
			
			// Lengths are capped at 253; smaller values are kept as given.
			if ( numBytesToSend > 253 ){
				
				this.numBytesToSend = 253;
				
			} else {
				
				if ( numBytesToSend < 1 ) {
					
					this.numBytesToSend = numBytesToSend;
					
				} else {
					
					this.numBytesToSend = numBytesToSend;
					
				}
				
				
			}
			
			// Number of loops between 1 ms sleeps, scaled by the link rate; for example, a baud
			// value of 115200 gives a sleep every 57 loops.
			pauseEvery = baudrate.getBaudValue( ) / 2000; // number of loops between short pauses
			
		}
		
		@Override
		public void run( ) {
			
			running = true;
			
			int loopCount = 0;
			int length = numBytesToSend;
			
			// Message layout: slot 0 holds the loop counter mod 256, the next slots hold the
			// characters of the position string, and the rest hold their own index. Example:
			// length 8 with a 3-character position gives counter, three characters, then 4, 5, 6,
			// 7.
			String bfbMessageString = position.getPositionString( );
			int[] loopMessage = new int[ length ];
			
			for ( int i = 0; i < Math.min( bfbMessageString.length( ), length - 1 ); i++ ) {
				
				loopMessage[ i + 1 ] = bfbMessageString.charAt( i );
				
			}
			
			for ( int i = bfbMessageString.length( ) + 1; i < length; i++ ) {
				
				loopMessage[ i ] = i;
				
			}
			
			while ( running ) {
				
				try {
				
					// The flag is static in BfbUtil, so one failing loop ends the loops of every
					// node.
					if ( !BfbUtil.stopDegugLoops ) {
						
						loopCount++;
						
						loopMessage[ 0 ] = loopCount % 256;
						
						long sentTime = System.currentTimeMillis( );
						
						// readDebugLoop also returns false when the node is not IDLE, which ends
						// the loop like a failed reply.
						boolean success = readDebugLoop( loopMessage );
						
						// A false result after stopThread has cleared running just ends the loop
						// without setting the shared flag.
						if ( !success && running ) { // in case of stopping the thread, simply exit, default error handling not necessary
							
							BfbUtil.stopDegugLoops = true; 
							
							String text = "Debug loop failed in loop no " + loopCount;
							
							BUtil.println( text );
						
							running = false;
							
						} else if ( System.currentTimeMillis( ) - sentTime > 500 ) 
							
							BUtil.println( 
									position.getPositionString( ) 
									+ " debug loop no: " 
									+ loopCount
									+ " loop time: "
									+ ( System.currentTimeMillis( ) - sentTime ) );
						
						if ( loopCount % 1000 == 0 ) {

							BUtil.println( 
									position.getPositionString( ) 
									+ " debug loop no: " 
									+ loopCount );
							
						}
						
						yield( );
						
						// Yields after every loop and sleeps 1 ms after every pauseEvery loops.
						if ( loopCount % pauseEvery == 0 ) {

							sleep( 1 );

						}

					} else {
						
						running = false; // in case of stopping the thread, simply exit, default error handling not necessary
						
						return;
						
					}
				
				} catch ( Exception e ) {
					
					BfbUtil.stopDegugLoops = true;
					
					BUtil.println( 
							position.getPositionString( ) 
							+ " debug loop no: " 
							+ loopCount );
					
					running = false;
					
				}
				
			}
			
		}
		
		
		/**
		 * Waits at most 1 s for the thread to end, then logs in either case.
		 */
		public void stopThread( ) {

			try {

				running = false;
				interrupt( );
				join( 1000 );

			} catch ( Exception e ) {

				BUtil.println( "Error while stopping DebugLoopThread" );

			}

			BUtil.println( "DebugLoopThread stopped" );
			
		}
		
		public boolean isRunning( ) {
			
			return running;
			
		}
		
	}


	/**
	 * Sends the message as debug loop request and checks that the answer echoes it.
	 *  
	 * @return true, if the answer matches the sent message
	 *
	 */
	private synchronized boolean readDebugLoop(int[] message) {
		
		boolean success = false;
		
		if ( isIdle( ) ) {
			
			success = true;

			BfbMessage bfbMessage = new BfbMessage( new BfbMessageData( 10, message ) );
			BfbMessageData debugData = null;
			debugData = sendInternal( bfbMessage,
					new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID,
							10, true ) );

			
			if ( debugData == null ) {
				
				success = false;
				
			} else {
				
				if ( !Arrays.equals(message, debugData.getMessage() ) ) {
					
					BUtil.println( "Reading debug loop answer missmatch at "
							+ position.getPositionString() );
					
					success = false;
					
				} 	
				
			}	

		}
		
		return success;
		
	}

	/**
	 * Forwarded to the hub helper; a node without one ignores the call.
	 */
	@Override
	public void setClockCalibrationFlag( int portNumber, boolean calibrationRequested ) {
		
		if ( specificHubNode != null ) {
			
			specificHubNode.setClockCalibrationFlag( portNumber, calibrationRequested );
			
		}
		
	}

}
