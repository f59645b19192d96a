/*
 * Handles nodes without their own implementation: the node exposes a lazily created delegate and
 * routes every error through a generic error wrapper. getBfbErrorAction wraps the error, then
 * chooses reset or logging from its code.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.message.BfbErrorException;
import ch.bruker.bfb.message.BfbGenericErrorException;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.BUtil;

/**
 * This class represents nodes which are not implemented
 *  
 */

public class NotImplementedSpecificNode extends AbstractSpecificNode {
    
	private static final long serialVersionUID = -3608900338288640421L;

    public NotImplementedSpecificNode(GenericNode genericNode) {
        super(genericNode);
    }
    
    /**
     * Retrieve the delegate
     * @return The delegate of the node
     */
    public AbstractNodeDelegate getNotImplementedSpecificNodeDelegate(){
    	// Registers this node with the framework's RPC server on every call, then builds the
    	// delegate on the first call and returns the same one afterwards.
    	JFramework.rpcServer.registerService(this);
    	if (specificDelegate==null) specificDelegate = new NotImplementedSpecificNodeDelegate();
    	return specificDelegate;
    }

    @Override
    public BfbErrorException getSpecificErrorException(BfbErrorException generalException) {
        // Wraps the given error so its code can be read as a generic error code.
        return new BfbGenericErrorException(generalException);
    }

    @Override
    public BfbErrorAction getBfbErrorAction(BfbErrorException generalException) {
        BfbErrorAction bfbErrorAction = BfbErrorAction.LOG;
        // The cast relies on getSpecificErrorException returning a BfbGenericErrorException.
        BfbGenericErrorException genericErrorException = (BfbGenericErrorException) getSpecificErrorException(generalException);
        switch(genericErrorException.errorCode) {
            case NO_ERROR:
            case ILLEGAL_PARAM_CMD:
            case VALUE_OUT_OF_RANGE:
            case ADC_INIT_ERROR:
            // Each listed code, NO_ERROR included, falls through to a node reset.
            case BIS_MISSING:bfbErrorAction = BfbErrorAction.RESET_NODE;break;        
            default:
                // Other codes keep the LOG action and print their numeric value.
                BUtil.println("NotImplementedSpecificNode.getBfbErrorAction(): Unknown bfb error: "+genericErrorException.errorCode.getValue());
        }
        return bfbErrorAction;
    }

}
