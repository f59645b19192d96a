/*
 * Callback for each parsed input state, which is null when parsing failed.
 */
package ch.bruker.bfb.nodetree.node.cmuio;

public interface CmuIoInputStateEventHandlerIfc 
{
    void cmuIoInputStateReceived(CmuIoInputState inputState);
}
