package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;

import java.io.Serializable;

/**
 * Interface of the specific BfbHmiNode rpc methods.
 */
public interface SpecificBfbHmiNodeIfc extends Serializable {
	
	/**
	 * Delete all cells added after aAreaBeforeDelete.
	 * @param aAreaBeforeDelete this area must not be deleted, 
	 * cells after it will be deleted
	 */
	public void clearDisplay(int aAreaBeforeDelete);
	
	/**
	 * Display a simple cell. Add a cell with register 
	 * addresses, keyboard button, internal displayarea.
	 *
	 * @param registerAddr
	 *	The addresses of the registers, which contents are displayed.
	 * @throws SpecificBfbHmiNode.IncompatibleCellUpdateException
	 *         When the CellId of this Cell is connected to another than this cell type.
	 * @throws SpecificBfbHmiNode.CellIdOutOfOrderException
	 *         When the CellId is jumping (not continuos increased)
	 */ 
	public void displaySimpleCell(int aCellId, int keyboardButton, int displayFormat,
			int startInternalBfbHmiDisplayArea, int endInternalBfbHmiDisplayArea, int[] registerAddr) 
	throws SpecificBfbHmiNode.IncompatibleCellUpdateException, SpecificBfbHmiNode.CellIdOutOfOrderException;
	
	/**
	 * Display a Button Cell. Add a cell with icon, description text, keyboard button, internal displayarea.
	 *
	 * @param downloadWithAck
	 *	Shall the download be protected with
	 *	acknowledges? false means download without acknowledges, true means download with acknowledges.
	 * @param downloadIconApplicationData
	 *	The icon data to be displayed.
	 * @param downloadTextApplicationData
	 *	The text data to be displayed.
	 * @throws SpecificBfbHmiNode.IncompatibleCellUpdateException
	 *         When the CellId of this Cell is connected to another than this cell type.
	 * @throws SpecificBfbHmiNode.CellIdOutOfOrderException
	 *         When the CellId is jumping (not continuos increased)
	 */
	public void displayButton(boolean downloadWithAck, int aCellId, int keyboardButton,
			int startInternalBfbHmiDisplayArea, int endInternalBfbHmiDisplayArea, int displayFormat,
			int[] downloadIconApplicationData, int[] downloadTextApplicationData) 
	throws SpecificBfbHmiNode.IncompatibleCellUpdateException, SpecificBfbHmiNode.CellIdOutOfOrderException;

	/**
	 * Display an Animation in an own cell.
	 *
	 * @param downloadWithAck
	 *	Shall the download be protected with
	 *	acknowledges? false means download without acknowledges, true means download with acknowledges.
	 * @param pictureF1
	 * 	List of pictures to be displayed
	 * @throws SpecificBfbHmiNode.IncompatibleCellUpdateException
	 *         When the CellId of this Cell is connected to another than this cell type.
	 * @throws SpecificBfbHmiNode.CellIdOutOfOrderException 
	 * 	Cell ids must increase continoously
	 */
	public void displayAnimation(int aCellId, int keyboardButton, int aPicturePeriod, int repeatCount,
			int startInternalBfbHmiDisplayArea, int endInternalBfbHmiDisplayArea,
			boolean downloadWithAck, int[][] pictureF1)
	throws SpecificBfbHmiNode.IncompatibleCellUpdateException, SpecificBfbHmiNode.CellIdOutOfOrderException;
	
	/**
	 * Delete the given numbers (deleteTopCellCounter) of top cells 
	 * of the current display.
	 * @param deleteTopCellCounter 
	 * 	the number of cells to be deleted.
	 */
	public void deleteTopCells(int deleteTopCellCounter);
	
	/**
	 * Dim down the screen.
	 */
	public void dimScreen();
	
	/**
	 * Start a BFB beep.
	 * @param length length of the beep
	 */
	public void beep(int length);
	
	/**
	 * Start calibration sequence on the hmi board.
	 */
	public void startCalibration();
	
	/**
	 * Set a new LED (RGB) color and intensity.
	 */
	public void setLED(int red, int green, int blue, int intensity);
	
	/**
	 * Set LCD display contrast.
	 * @param contrast new LCD display contrast
	 */
	public void setContrast(int contrast);
	
	/**
	 * Get LCD display contrast.
	 * @return LCD display contrast
	 */
	public int getContrast();

	/**
	 * Set LCD backlight brightness.
	 * @param brightness new LCD backlight brightness
	 */
	void setBrightness(int brightness);
	
	/**
	 * Get currently used LCD backlight brightness.
	 * @return LCD backlight brightness
	 */
	public int getBrightness();
	
	/**
	 * Perform a hardware analysis.
	 * @return hw code.
	 */
	public int getHardwareCode();
		
	/**
	 * Perform a 24V diagnostic.
	 * @return diagnostic result code
	 */
	public int get24VDiagnostic();
	
	/**
	 * Enable the user input (touch panel events).
	 * @param enabled true enables, false disables the user input
	 */
	public void setUserInputEnabled(boolean enabled);
	
	/**
	 * ONLY FOR IMPLEMENTER!
	 * User this method to send message which are not
	 * part of this interface
	 * @return returns the specific delegate 
	 * of this specific node.
	 */
	public AbstractNodeDelegate getBfbHmiDelegate(); 	  

//--------------------------------------------- EVENT HANDLERS -----------------------------------------------------
	
	/**
	 * Register a event handler for the ButtonClickedEvent.
	 * @param eventHandler
	 */
	public void registerButtonClickedEventHandler(BfbMessageEventHandlerIfc eventHandler);

	public void unregisterButtonClickedEventHandler(BfbMessageEventHandlerIfc eventHandler);
	
	

	//---------------------------------------------------------------
	
	/**
	 * This event is fired when a cell in the application display area was touched.
	 * @param eventHandler
	 */
	public void registerCellTouchedEventHandler(BfbMessageEventHandlerIfc eventHandler);

	public void unregisterCellTouchedEventHandler(BfbMessageEventHandlerIfc eventHandler);
	
	
	//-------------------------------------------------------------
	
	/**
	 * This event is fired when on one button the release action is executed,
	 * this mean when this button was previously pressed and now is released.
	 * @param eventHandler
	 */
	public void registerButtonReleasedEventHandler(BfbMessageEventHandlerIfc eventHandler);

	public void unregisterButtonReleasedEventHandler(BfbMessageEventHandlerIfc eventHandler);
		

	//--------------------------------------------------------------
	
	/**
	 * This event is triggered once when the user touches one button at the touch panel.
	 * @param eventHandler
	 */
	public void registerButtonPressedEventHandler(BfbMessageEventHandlerIfc eventHandler);

	public void unregisterButtonPressedEventHandler(BfbMessageEventHandlerIfc eventHandler);
	
	
	/**
	 * ONLY FOR PME PORTAL SYSTEM INTERNAL USE!
	 */
	public void writeLoop(boolean activation);
	
	/**
	 * ONLY FOR PME PORTAL SYSTEM INTERNAL USE!
	 * Start the watchdog function.
	 */
	public void startWatchdog();

	/**
	 * ONLY FOR PME PORTAL SYSTEM INTERNAL USE!
	 * Send keep alive to watchdog.
	 */
	public void sendWatchdogKeepAlive();
	
}
