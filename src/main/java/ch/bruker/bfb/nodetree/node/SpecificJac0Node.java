package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbCommandBehaviour;
import ch.bruker.bfb.message.BfbCommand;
import ch.bruker.bfb.message.BfbErrorException;
import ch.bruker.bfb.message.BfbHubJac0ErrorException;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.BUtil;

/**
 * Specific part of a Jac0 node, attached to its GenericNode.
 * 
 */

public final class SpecificJac0Node extends AbstractSpecificNode implements SpecificJac0NodeIfc {

    private static final long serialVersionUID = 8046462861251849880L;


    public SpecificJac0Node(GenericNode genericNode){

    	super(genericNode);
    }

    
    
    /*
     *********************************************
     * Begin SpecificJac0NodeIfc
     *********************************************
     */
    
    
    /**
	 * Jac alarm on.
	 * @return True on success.
	 */
	@Override
	public boolean jacAlarmOn() {

    	// The command waits for an acknowledgement. Any non-null reply counts as success, and null
    	// is reported as failure.
    	BfbMessageData receivedData = genericNode.send(BfbCommand.JAC_ALARM_ON.getBfbMessage(),
    												   new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
		if (receivedData != null) {
			
			return true;
		}
		return false;   	
    }

    /**
	 * Jac alarm off.
	 * @return True on success.
	 */
	@Override
	public boolean jacAlarmOff() {

    	// Same rule as alarm on: only a non-null reply counts as success.
    	BfbMessageData receivedData = genericNode.send(BfbCommand.JAC_ALARM_OFF.getBfbMessage(),
    												   new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
		if (receivedData != null) {
			
			return true;
		}
		return false;   	
    }

    
    
    /*
     ***********************************************
     * Begin AbstractSpecificNode methods
     ***********************************************
     */

   /**
     * Get the specific delegate.
     * @return NodeDelegate as `AbstractNodeDelegate` in order to decide its specific type at client side.
     */
    public AbstractNodeDelegate getSpecificJac0NodeDelegate() {
    	
    	// Registers this node with the RPC server on every call, even when the delegate already
    	// exists. The delegate itself is created only once and then reused.
    	JFramework.rpcServer.registerService(this);
        
        if ( specificDelegate == null ) {
        
        	specificDelegate = new SpecificJac0NodeDelegate();
		}
        return specificDelegate; 
    }
    
    
    /**
     * Start the initialization of the specific part of this node.
     * @return `InitializeState.COMPLETE` if all hub ports were disconnected, `InitializeState.ERROR` otherwise.
     */
    @Override
    public synchronized GenericNode.InitializeState startAndCheckInitialization() {
        
    	// Initialization of this node consists only of disconnecting every hub port. The result
    	// depends solely on whether all disconnects succeed, and no partial state is reported.
    	if ( genericNode.getHub().disconnectAllPorts() ) {
    		
            return GenericNode.InitializeState.COMPLETE;
        }    	
    	return GenericNode.InitializeState.ERROR;
    }


    //**** Begin : Overwriting of parent class methods ******************************************************************

	/**
	 * Wrap the general error into a Jac0 specific error.
	 */
	@Override
    public BfbErrorException getSpecificErrorException(BfbErrorException bfbErrorException){
    	
    	return new BfbHubJac0ErrorException(bfbErrorException);
    }
	
	
    /**
     * What to do with errors.
     * Logs the error and decides on the action from the specific error code.
     * @param bfbErrorException The error as a BfbException of the general set of bfb error codes.
     * @return What to do on error.
     */
    @Override
    public BfbErrorAction getBfbErrorAction(BfbErrorException bfbErrorException){
    	
    	// Codes without a case keep this LOG default; the default branch only prints the raw code
    	// and changes nothing.
    	BfbErrorAction bfbErrorAction = BfbErrorAction.LOG;
    	// The cast always succeeds because this class is final and getSpecificErrorException here
    	// always wraps the error as a BfbHubJac0ErrorException.
    	BfbHubJac0ErrorException bfbHubJac0ErrorException = (BfbHubJac0ErrorException) getSpecificErrorException(bfbErrorException);
    	
    	BUtil.println("SpecificJac0Node.getBfbErrorAction(): Error " + bfbHubJac0ErrorException.getMessage());
    
    	switch (bfbHubJac0ErrorException.errorCode) {
        
    		case NO_ERROR:
    		case ILLEGAL_PARAM_CMD:
    		case VALUE_OUT_OF_RANGE:
    		case ADC_INIT_ERROR:
    		case BIS_MISSING:
    			bfbErrorAction = BfbErrorAction.RESET_NODE;
    			break;
        
    		// Communication errors
    		case USB_DISCONNECTED:
    			bfbErrorAction = BfbErrorAction.RESET_NODE;
    			break; 
            // Faults on the uplink reset the whole node, while a fault on port n resets only that
            // port. The same pattern holds for checksum, RX FIFO and TX FIFO errors.
            case UPLINK_CHECKSUM_ERROR:
                bfbErrorAction = BfbErrorAction.RESET_NODE;
                break;
            case PORT0_CHECKSUM_ERROR:
                bfbErrorAction = BfbErrorAction.RESET_PORT_0;
                break;
            case PORT1_CHECKSUM_ERROR:
                bfbErrorAction = BfbErrorAction.RESET_PORT_1;
                break;
            case PORT2_CHECKSUM_ERROR:
                bfbErrorAction = BfbErrorAction.RESET_PORT_2;
                break;
            case PORT3_CHECKSUM_ERROR:
                bfbErrorAction = BfbErrorAction.RESET_PORT_3;
                break;            
            case UPLINK_RX_FIFO_OVERFLOW:
                bfbErrorAction = BfbErrorAction.RESET_NODE;
                break;
            case PORT0_RX_FIFO_OVERFLOW:
                bfbErrorAction = BfbErrorAction.RESET_PORT_0;
                break;
            case PORT1_RX_FIFO_OVERFLOW:
                bfbErrorAction = BfbErrorAction.RESET_PORT_1;
                break;
            case PORT2_RX_FIFO_OVERFLOW:
                bfbErrorAction = BfbErrorAction.RESET_PORT_2;
                break;            
            case PORT3_RX_FIFO_OVERFLOW:
                bfbErrorAction = BfbErrorAction.RESET_PORT_3;
                break;            
            case UPLINK_TX_FIFO_OVERFLOW:
                bfbErrorAction = BfbErrorAction.RESET_NODE;
                break;
            case PORT0_TX_FIFO_OVERFLOW:
                bfbErrorAction = BfbErrorAction.RESET_PORT_0;
                break;
            case PORT1_TX_FIFO_OVERFLOW:
                bfbErrorAction = BfbErrorAction.RESET_PORT_1;
                break;
            case PORT2_TX_FIFO_OVERFLOW:
                bfbErrorAction = BfbErrorAction.RESET_PORT_2;
                break;            
            case PORT3_TX_FIFO_OVERFLOW:
                bfbErrorAction = BfbErrorAction.RESET_PORT_3;
                break;
        
        	default:
        		// Logs the numeric code value so unlisted codes can be told apart.
        		BUtil.println("SpecificJac0Node.getBfbErrorAction(): Unknown bfb error: " + bfbHubJac0ErrorException.errorCode.getValue());    		
    	}
    	 
        return bfbErrorAction;
    }
    //**** End : Overwriting of parent class methods ********************************************************************
      
    
	/**
	 * Enable pulses on port pin.
	 * @return True on success.
	 */
	public boolean enableClockCalibration() {

    	// The calibration pulses are enabled by a single command. A null reply is reported as
    	// false.
    	BfbMessageData receivedData = genericNode.send(BfbCommand.ENABLE_CAL_PULSE.getBfbMessage(),
				   new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
		if (receivedData != null) {
			
			return true;
		}
		return false;   	
	}
    
}
