package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.mmsio.MmsIoConfiguration;
import ch.bruker.bfb.nodetree.node.mmsio.MmsIoInputState;
import ch.bruker.bfb.nodetree.node.mmsio.MmsIoOutputs;

import java.io.Serializable;

public interface SpecificMmsIoNodeIfc extends Serializable, GenericNodeIfc {

    /**
     * Starts a single measurement retrieving all input values (asic state,
     * switches state, etc.).
     * 
     * @return A complete data set containing all data in its raw representation.
     */
    public abstract MmsIoInputState getData();

    /**
     * This eventhandler will be called each time a state message comes through
     * for this mmsio node.
     * 
     * @param eventHandler
     *            the eventhandler.
     */
    public abstract void registerInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler);

    /**
     * Removes the eventhandler from the registered eventhandler list.
     * 
     * @param eventHandler
     */
    public abstract void unregisterInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler);

    /**
     * Sets the outputs for this mmsio node.
     * 
     * @param outputs
     *               the output state.
     * @return true if the command was successfully sent, false otherwise
     *         (readback of the state can be done with mmsio.readbackOutputs).
     */
    public abstract boolean setOutputs(MmsIoOutputs outputs);

    /**
     * Reads back output state.
     * 
     * @return the current output state of this mmsio node.
     */
    public abstract MmsIoOutputs readbackOutputs();
    
    /**
     * Sets the configuration for this mmsio node.
     * 
     * @param config
     *            the configuration.
     * @return true if the command was successfully sent, false otherwise
     *         (readback of the state can be done with mmsio.readbackConfiguration).
     */
    public abstract boolean setConfiguration(MmsIoConfiguration config);
    
    /**
     * Reads back configuration.
     * 
     * @return the current configuration of this mmsio node.
     */
    public abstract MmsIoConfiguration readbackConfiguration();
    
    /**
     * Sends commands to first rs232 tunnel (@MM_TERM and @PS terminal).
     * The commands have to be sent as a sequence of integers (ascii coded).
     * The data package should end with the int 00000013 (CR).
     * 
     * @param command command sequence
     * @return true if the command was sent, false if not (no ack received)
     */
    public abstract boolean sendRs232Command1(int[] command);
    
    /**
     * Sends commands to second rs232 tunnel (@BPT/Trap terminal).
     * The commands have to be sent as a sequence of integers (ascii coded).
     * The data package should end with the int 00000013 (CR).
     * 
     * @param command command sequence
     * @return true if the command was sent, false if not (no ack received)
     */
    public abstract boolean sendRs232Command2(int[] command);

    public abstract AbstractNodeDelegate getMmsIoDelegate();
    
    public abstract boolean setTestMode(boolean testmode);

    public abstract boolean setBfb5VHwReset(boolean enable);
}
