/*
 * Callbacks fired by Cu5IoInputStateEventHandler, one for each recognised message kind: input
 * state, TP answer and CPR answer.
 */
package ch.bruker.bfb.nodetree.node.cu5io;

import ch.bruker.bfb.nodetree.node.pcuio.TpCommand;

public interface Cu5IoInputStateEventHandlerIfc {

    void cu5IoInputStateReceived(Cu5IoInputState state);
    
    void cu5IoTpAnswerReceived(TpCommand tpCommand);
    
    void cu5IoCprAnswerReceived(int[] cprAnswer);
}
