/*
 * Exposes an Hmi node through RPC: each interface method passes className and its arguments, in
 * declared order, to the inherited rpcClient, and any result is cast to the declared return type.
 * The three display methods use callUnsafeRemoteMethod and let their two declared cell exceptions
 * through unchanged. All other methods go through callSafeRemoteMethod and ignore or cast its
 * result.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;

/**
 * Delegate which forwards the calls of the Hmi node via RPC.
 */
public final class SpecificBfbHmiNodeDelegate extends GenericNodeDelegate implements SpecificBfbHmiNodeIfc {
    /**
     * Kept fixed so serialized instances stay compatible across changes to the class as long as
     * this value is unchanged.
     */
    private static final long serialVersionUID = 5298700256946441536L;

    /**
     * Default Constructor
     */
    public SpecificBfbHmiNodeDelegate()
    {super(SpecificBfbHmiNodeDelegate.class.getName());}

    /**
     * Setters and commands such as this one discard whatever the call returns.
     */
    public void beep(int mode){ rpcClient.callSafeRemoteMethod(className, mode);}

    public void clearDisplay(int pattern){rpcClient.callSafeRemoteMethod(className, pattern);}

    public void deleteTopCells(int fromId){rpcClient.callSafeRemoteMethod(className, fromId);}

    public void dimScreen(){rpcClient.callSafeRemoteMethod(className);}

    public void displayAnimation(int id, int x, int y, int w, int h, int msInterval, boolean loop, int[][] pxDat)
        throws SpecificBfbHmiNode.IncompatibleCellUpdateException, SpecificBfbHmiNode.CellIdOutOfOrderException{
        try {rpcClient.callUnsafeRemoteMethod(className, id, x, y, w, h, msInterval, loop, pxDat);}
        catch (Exception e) {
            // The two declared cell exceptions are rethrown with their own type; every other
            // failure, checked or not, is wrapped in a RuntimeException, so callers only have to
            // handle those two.
            if (e instanceof SpecificBfbHmiNode.IncompatibleCellUpdateException) throw (SpecificBfbHmiNode.IncompatibleCellUpdateException)e;
            else if (e instanceof SpecificBfbHmiNode.CellIdOutOfOrderException) throw (SpecificBfbHmiNode.CellIdOutOfOrderException)e;
            else throw new RuntimeException(e);
        }
    }
    /**
     * Same exception mapping as displayAnimation, with both pixel arrays passed along unchanged.
     */
    public void displayButton(boolean cellTypeCst, int id, int x, int y, int w, int h, int[] pxDatInactive, int[] pxDatActive)
        throws SpecificBfbHmiNode.IncompatibleCellUpdateException, SpecificBfbHmiNode.CellIdOutOfOrderException	{
        try {rpcClient.callUnsafeRemoteMethod(className, cellTypeCst, id, x, y, w, h, pxDatInactive, pxDatActive);}
        catch (Exception e) {
            if (e instanceof SpecificBfbHmiNode.IncompatibleCellUpdateException) throw (SpecificBfbHmiNode.IncompatibleCellUpdateException)e;
            else if (e instanceof SpecificBfbHmiNode.CellIdOutOfOrderException) throw (SpecificBfbHmiNode.CellIdOutOfOrderException)e;
            else throw new RuntimeException(e);
        }
    }
    /**
     * Same exception mapping as displayAnimation.
     */
    public void displaySimpleCell(int id, int x, int y, int w, int h, int[] pxDat)
        throws SpecificBfbHmiNode.IncompatibleCellUpdateException, SpecificBfbHmiNode.CellIdOutOfOrderException{
        try {rpcClient.callUnsafeRemoteMethod(className, id, x, y, w, h, pxDat);}
        catch (Exception e) {
            if (e instanceof SpecificBfbHmiNode.IncompatibleCellUpdateException) throw (SpecificBfbHmiNode.IncompatibleCellUpdateException)e;
            else if (e instanceof SpecificBfbHmiNode.CellIdOutOfOrderException) throw (SpecificBfbHmiNode.CellIdOutOfOrderException)e;
            else throw new RuntimeException(e);
        }
    }
    /**
     * The result is cast to AbstractNodeDelegate, so a result of another type fails here with a
     * ClassCastException.
     */
    public AbstractNodeDelegate getBfbHmiDelegate(){return (AbstractNodeDelegate)rpcClient.callSafeRemoteMethod(className);}

    public void setLED(int nr, int r, int g, int b){rpcClient.callSafeRemoteMethod(className, nr, r, g, b);}

    public void setContrast(int contrast){rpcClient.callSafeRemoteMethod(className, contrast);}
    /**
     * The getters cast the result to Integer and unbox it to int.
     */
    public int getContrast(){return (Integer)rpcClient.callSafeRemoteMethod(className);}
    public void setBrightness(int brightness){rpcClient.callSafeRemoteMethod(className, brightness);}
    public int getBrightness(){return (Integer)rpcClient.callSafeRemoteMethod(className);}
    public int getHardwareCode(){return (Integer)rpcClient.callSafeRemoteMethod(className);}
    public int get24VDiagnostic(){return (Integer)rpcClient.callSafeRemoteMethod(className);}
    public void setUserInputEnabled(boolean enabled){rpcClient.callSafeRemoteMethod(className, enabled);}

    /**
     * Starts a touchscreen calibration of the Hmi.
     */
    public void startCalibration(){rpcClient.callSafeRemoteMethod(className);}
    /**
     * Each register method has an unregister counterpart that passes the handler object the same
     * way.
     */
    public void registerButtonClickedEventHandler(BfbMessageEventHandlerIfc handler){rpcClient.callSafeRemoteMethod(className, handler);}
    public void registerCellTouchedEventHandler(BfbMessageEventHandlerIfc handler){rpcClient.callSafeRemoteMethod(className, handler);}
    public void unregisterButtonClickedEventHandler(BfbMessageEventHandlerIfc handler){rpcClient.callSafeRemoteMethod(className, handler);}
    public void unregisterCellTouchedEventHandler(BfbMessageEventHandlerIfc handler){rpcClient.callSafeRemoteMethod(className, handler);}
    public void writeLoop(boolean start){rpcClient.callSafeRemoteMethod(className, start);}
    /**
     * Calls without arguments pass only className.
     */
    public void startWatchdog(){rpcClient.callSafeRemoteMethod(className);}
    public void sendWatchdogKeepAlive(){rpcClient.callSafeRemoteMethod(className);}
    public void registerButtonReleasedEventHandler(BfbMessageEventHandlerIfc handler){rpcClient.callSafeRemoteMethod(className, handler);}
    public void unregisterButtonReleasedEventHandler(BfbMessageEventHandlerIfc handler){rpcClient.callSafeRemoteMethod(className, handler);}
    public void registerButtonPressedEventHandler(BfbMessageEventHandlerIfc handler){rpcClient.callSafeRemoteMethod(className, handler);}
    public void unregisterButtonPressedEventHandler(BfbMessageEventHandlerIfc handler){rpcClient.callSafeRemoteMethod(className, handler);}
}
