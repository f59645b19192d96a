package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.AbstractEventHandlerDelegate;
import ch.bruker.bfb.BfbCommandBehaviour;
import ch.bruker.bfb.BfbEventHandlerType;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.BfbUtil;
import ch.bruker.bfb.message.BfbCommand;
import ch.bruker.bfb.message.BfbErrorException;
import ch.bruker.bfb.message.BfbHmiErrorException;
import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.jac.main.JFramework;
import ch.bruker.serial.SerialBaudRate;
import ch.bruker.util.BConversion;
import ch.bruker.util.BUtil;

/**
 * Specialized implementation of the BFB HMI (display) node.
 * 
 * <p>HMI specific methods that substitute the corresponding
 * generic methods in {@link GenericNode}.</p>
 * 
 * <p>For each function of the end user there should be such a method
 * implemented here. This ensures good encapsulation. SpecificBfbHmiNode
 * uses the block write message types of the BFB protocol
 * but defines the commands and event messages specific for the HMI node.</p>
 */
public final class SpecificBfbHmiNode extends AbstractSpecificNode implements
        SpecificBfbHmiNodeIfc {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 3292292683975863697L;

    /**
     * Predefined display fill pattern white.
     */
    public static final int PATTERN_WHITE = 0;
    /**
     * Predefined display fill pattern black.
     */
    public static final int PATTERN_BLACK = 1;
    /**
     * Predefined display fill pattern vertical stripes.
     */
    public static final int PATTERN_VERT_STRIPES = 2;

    public static final int BEEP_START = 1;
    public static final int BEEP_STOP = 2;
    public static final int BEEP_SHORT = 3;
    public static final int BEEP_LONG = 4;

    // ----------------------------------------------
    // BFB message commands specific for the HMI node
    // ----------------------------------------------

    private static final int COMMAND_CLEAR_DISPLAY = 0x51;
    private static final int COMMAND_DISPLAY_SIMPLE_CELL = 0x52;
    private static final int COMMAND_DISPLAY_BUTTON = 0x53;
    private static final int COMMAND_DISPLAY_BUTTON_CST = 0x5E;
    private static final int COMMAND_DISPLAY_ANIMATION = 0x54;
    private static final int COMMAND_DELETE_TOP_CELLS = 0x55;
    private static final int COMMAND_DIM_SCREEN = 0x56;

    private static final int COMMAND_BEEP = 0x57;
    private static final int COMMAND_CALIBRATE_TOUCH_SCRN = 0x58;
    private static final int COMMAND_SET_LED = 0x59;
    private static final int COMMAND_SET_CONTRAST = 0x5A;
    private static final int COMMAND_SET_BRIGHTNESS = 0x5B;
    private static final int COMMAND_GET_CONTRAST = 0x5C;
    private static final int COMMAND_GET_BRIGHTNESS = 0x5D;

    /**
     * Command identifiers sent as block write single byte commands.
     */
    private static final int COMMAND_GET_HW_CODE = 0x32;
    private static final int COMMAND_GET_24V_DIAGNOSTIC = 0x33;

    /**
     * Answer identifiers for the Bfb module. Used to filter the received
     * messages.
     */
    private static final int HW_CODE_ANSWER_ID = 0x06;
    private static final int DIAGNOSTIC_24V_ANSWER_ID = 0x07;
    private static final int BRIGHTNESS_ANSWER_ID = 0x63;

    /**
     * Auto message identifiers for the Bfb module signalizing events.
     * Used to filter the received messages.
     */
    private static final int EVENT_BUTTON_CLICKED = 0x60;
    private static final int EVENT_CELL_TOUCHED = 0x61;
    private static final int CONTRAST_ANSWER_ID = 0x62;
    private static final int HEARTBEAT = 0x64;
    private static final int EVENT_BUTTON_RELEASED = 0x65;
    private static final int EVENT_BUTTON_PRESSED = 0x66;

    /**
     * First hardware version with 24V DC/DC converter.
     */
    private static final int FIRST_HW_VERSION_WITH_24VDCDC = 2;

    private final int LCD_WIDTH = 240;
    private final int LCD_HEIGHT = 128;

    private BfbEventHandlerType cellTouchedHandler = new BfbEventHandlerType(EVENT_CELL_TOUCHED);
    private BfbEventHandlerType buttonClickedHandler = new BfbEventHandlerType(EVENT_BUTTON_CLICKED);
    private BfbEventHandlerType buttonReleasedHandler = new BfbEventHandlerType(EVENT_BUTTON_RELEASED);
    private BfbEventHandlerType buttonPressedHandler = new BfbEventHandlerType(EVENT_BUTTON_PRESSED);
    private BfbEventHandlerType heartbeatPacketHandler = new BfbEventHandlerType(HEARTBEAT);

    private WriteLoopThread writeLoopThread = null;

    // ----------------------------------------------
    // General Methods
    // ----------------------------------------------

    /**
     * Constructor.
     *
     * @param node genericNode the node is linked to
     */
    public SpecificBfbHmiNode(GenericNode node) {
        super(node);
    }

    /**
     * {@inheritDoc}
     * Sets the baud rate and starts the automatic messages. The initialize
     * state is then determined.
     * 
     */
    @Override
    public synchronized GenericNode.InitializeState startAndCheckInitialization() {

        boolean success = genericNode.writeBaudrateAlways(SerialBaudRate.BAUDRATE_115200, true);

        if (success) {
            success = startAutomaticMessages(true);
        }

        GenericNode.InitializeState initState =
                (success ? GenericNode.InitializeState.COMPLETE : GenericNode.InitializeState.ERROR);

        return initState;
    }

    // ----------------------------------------------
    // HMI specific Methods
    // ----------------------------------------------

    /**
     * Clears the display and fills it with a pattern from {@link #PATTERN_WHITE},
     * {@link #PATTERN_BLACK} or {@link #PATTERN_VERT_STRIPES}.
     * @param pattern The desired background pattern.
     */
    @Override
    public synchronized void clearDisplay(int pattern) {
        genericNode.send(
                new BfbMessage(new BfbMessageData(COMMAND_CLEAR_DISPLAY, pattern)),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, false));
    }

    /**
     * Draws a cell without animation and without button functionality on the
     * display.
     * @param id The id of the cell (1-255).
     * @param x The upper left x position in pixels.
     * @param y The upper left y position in pixels.
     * @param width The width of the cell in pixels.
     * @param height The height of the cell in pixels.
     * @param pxDat The pixels of the cell row by row, each element either 0 or 1.
     * Can be null if the cell should be empty.
     * @throws IncompatibleCellUpdateException The module reported an incompatible
     * cell update.
     * @throws CellIdOutOfOrderException The module reported the cell id as out of order.
     */
    @Override
    public synchronized void displaySimpleCell(int id, int x, int y, int width, int height, int[] pxDat)
            throws IncompatibleCellUpdateException, CellIdOutOfOrderException {
        if (id > 0xFF || id < 1 || x + width > LCD_WIDTH || x < 0
                || y + height > LCD_HEIGHT || y < 0 || width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Argument out of bounds");
        }

        int[] header = new int[]{
            id, x, y, width, height
        };

        int[] pixelBytes = bitArrayToByteArray(pxDat, true);
        int[] data = new int[header.length + pixelBytes.length];
        System.arraycopy(header, 0, data, 0, header.length);
        System.arraycopy(pixelBytes, 0, data, header.length, pixelBytes.length);

        try {
            sendData(COMMAND_DISPLAY_SIMPLE_CELL, data);
        } catch (BfbHmiErrorException e) {
            if (e.errorCode == BfbHmiErrorException.ErrorCode.INCOMPATIBLE_CELL_UPDATE) {
                throw new IncompatibleCellUpdateException();
            } else if (e.errorCode == BfbHmiErrorException.ErrorCode.CELL_ID_OOO) {
                throw new CellIdOutOfOrderException();
            } else {
                throw e;
            }
        }
    }

    /**
     * Draws a cell with button functionality on the display.
     * 
     * @param cellTypeCst If true the cell is sent with the CST button command.
     * @param id The id of the cell (1-255).
     * @param x The upper left x position in pixels.
     * @param y The upper left y position in pixels.
     * @param width The width of the cell in pixels.
     * @param height The height of the cell in pixels.
     * @param pxDatInactive The pixels of the cell when the button is inactive (unpressed),
     * row by row, each element either 0 or 1. Can be null if the cell should be empty.
     * @param pxDatActive The pixels of the cell when the button is active (pressed).
     * If null the module is told to invert the inactive state automatically.
     * @throws IncompatibleCellUpdateException The module reported an incompatible
     * cell update.
     * @throws CellIdOutOfOrderException The module reported the cell id as out of order.
     */
    @Override
    public synchronized void displayButton(boolean cellTypeCst, int id, int x, int y, int width, int height,
            int[] pxDatInactive, int[] pxDatActive)
            throws IncompatibleCellUpdateException, CellIdOutOfOrderException {
        if (id > 0xFF || id < 1 || x + width > LCD_WIDTH || x < 0
                || y + height > LCD_HEIGHT || y < 0 || width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Argument out of bounds");
        }

        boolean autoInvert = (pxDatActive == null);
        int[] header = new int[]{
            id, x, y, width, height, (autoInvert ? 1 : 2)
        };
        int[] inactiveBytes = bitArrayToByteArray(pxDatInactive, true);
        int[] activeBytes = bitArrayToByteArray(pxDatActive, true);
        int[] data = new int[header.length + inactiveBytes.length + activeBytes.length];
        System.arraycopy(header, 0, data, 0, header.length);
        System.arraycopy(inactiveBytes, 0, data, header.length, inactiveBytes.length);
        System.arraycopy(activeBytes, 0, data, header.length + inactiveBytes.length, activeBytes.length);

        try {
            if (cellTypeCst) {
                sendData(COMMAND_DISPLAY_BUTTON_CST, data);
            } else {
                sendData(COMMAND_DISPLAY_BUTTON, data);
            }
        } catch (BfbHmiErrorException e) {
            if (e.errorCode == BfbHmiErrorException.ErrorCode.INCOMPATIBLE_CELL_UPDATE) {
                throw new IncompatibleCellUpdateException();
            } else if (e.errorCode == BfbHmiErrorException.ErrorCode.CELL_ID_OOO) {
                throw new CellIdOutOfOrderException();
            } else {
                throw e;
            }
        }
    }

    /**
     * Draws an animated cell without button functionality on the display.
     * @param id The id of the cell (1-255).
     * @param x The upper left x position in pixels.
     * @param y The upper left y position in pixels.
     * @param width The width of the cell in pixels.
     * @param height The height of the cell in pixels.
     * @param msInterval The interval between two displayed images (10-2560 ms).
     * It is sent in units of 10 ms.
     * @param loop Whether to start the animation again after all the images have
     * been displayed
     * @param pxDat The images of the animation. Interpretation of pixel values
     * is the same as in {@link #displaySimpleCell}.
     * @throws IncompatibleCellUpdateException The module reported an incompatible
     * cell update.
     * @throws CellIdOutOfOrderException The module reported the cell id as out of order.
     */
    @Override
    public synchronized void displayAnimation(int id, int x, int y, int width, int height, int msInterval,
            boolean loop, int[][] pxDat)
            throws IncompatibleCellUpdateException, CellIdOutOfOrderException {
        if (id > 0xFF || id < 1 || msInterval > 2560 || msInterval < 10
                || x + width > LCD_WIDTH || x < 0
                || y + height > LCD_HEIGHT || y < 0 || width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Argument out of bounds");
        }

        int nImg = pxDat.length;
        int interval = (msInterval / 10) - 1;
        int[] header = new int[]{
            id, x, y, width, height, nImg, interval, (loop ? 1 : 0)
        };

        int pxDatImgLength = (int) Math.ceil(width * height / 8.0);
        int[] data = new int[pxDatImgLength * nImg + header.length];
        System.arraycopy(header, 0, data, 0, header.length);

        for (int i = 0; i < pxDat.length; i++) {
            int[] imageBytes = bitArrayToByteArray(pxDat[i], true);
            System.arraycopy(imageBytes, 0, data, header.length + i * pxDatImgLength, pxDatImgLength);
        }

        try {
            sendData(COMMAND_DISPLAY_ANIMATION, data);
        } catch (BfbHmiErrorException e) {
            if (e.errorCode == BfbHmiErrorException.ErrorCode.INCOMPATIBLE_CELL_UPDATE) {
                throw new IncompatibleCellUpdateException();
            } else if (e.errorCode == BfbHmiErrorException.ErrorCode.CELL_ID_OOO) {
                throw new CellIdOutOfOrderException();
            } else {
                throw e;
            }
        }
    }

    /**
     * Deletes all cells from a given id onwards.
     * @param fromId The smallest id to be deleted.
     */
    @Override
    public synchronized void deleteTopCells(int fromId) {
        genericNode.send(
                new BfbMessage(new BfbMessageData(COMMAND_DELETE_TOP_CELLS, fromId)),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
    }

    /**
     * Dims the screen.
     */
    @Override
    public synchronized void dimScreen() {
        genericNode.send(
                new BfbMessage(new BfbMessageData(COMMAND_DIM_SCREEN, new int[0])),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
    }

    /**
     * Makes the beeper sound.
     * @param mode One of the BEEP_ constants.
     */
    @Override
    public synchronized void beep(int mode) {
        genericNode.send(
                new BfbMessage(new BfbMessageData(COMMAND_BEEP, mode)),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
    }

    /**
     * Initiates the touch screen calibration.
     */
    @Override
    public synchronized void startCalibration() {
        genericNode.send(
                new BfbMessage(new BfbMessageData(COMMAND_CALIBRATE_TOUCH_SCRN, 0)),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
    }

    /**
     * Sets the color and brightness of one LED beneath the display.
     * The sum of the amounts by which r, g and b exceed 50 must not be greater than 50.
     * @param nr The LED number (0-3).
     * @param r Strength of the red LED in the color mixer (0-255)
     * @param g Strength of the green LED in the color mixer (0-255)
     * @param b Strength of the blue LED in the color mixer (0-255)
     */
    @Override
    public synchronized void setLED(int nr, int r, int g, int b) {
        if (nr > 3 || nr < 0 || r > 255 || r < 0 || g > 255 || g < 0 || b > 255 || b < 0) {
            throw new IllegalArgumentException("Argument out of bounds");
        }
        
        if(Math.max(0, r - 50) + Math.max(0, g - 50) + Math.max(0, b - 50) > 50) {
            throw new IllegalArgumentException("LED too bright");
        }
        
        int[] rgb = new int[]{nr, r, g, b};
        genericNode.send(
                new BfbMessage(new BfbMessageData(COMMAND_SET_LED, rgb)),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
    }

    /**
     * Sets the contrast of the display.
     * @param contrast Value between 0 and 255
     */
    @Override
    public synchronized void setContrast(int contrast) {
        if (contrast > 255 || contrast < 0) {
            throw new IllegalArgumentException("Argument out of bounds");
        }

        genericNode.send(
                new BfbMessage(new BfbMessageData(COMMAND_SET_CONTRAST, new int[]{contrast})),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
    }

    /**
     * Read out the contrast of the display.
     * @return the contrast from the LCD (1 byte) (0-255)
     */
    @Override
    public synchronized int getContrast() {
        BfbMessageData answer =
                genericNode.send(
                new BfbMessage(new BfbMessageData(COMMAND_GET_CONTRAST)),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID, CONTRAST_ANSWER_ID, true));
        return (int) BConversion.byteArrayToLong(answer.getByteMessage(), 1, 0);
    }

    /**
     * Sets the brightness of the LCD backlight.
     * @param brightness Value between 0 and 255
     */
    @Override
    public synchronized void setBrightness(int brightness) {
        if (brightness > 255 || brightness < 0) {
            throw new IllegalArgumentException("Argument out of bounds");
        }
        genericNode.send(
                new BfbMessage(new BfbMessageData(COMMAND_SET_BRIGHTNESS, new int[]{brightness})),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
    }

    /**
     * Read out the brightness of the LCD backlight.
     * @return the brightness from the LCD (first byte of the answer)
     */
    @Override
    public synchronized int getBrightness() {
        BfbMessageData answer =
                genericNode.send(
                new BfbMessage(new BfbMessageData(COMMAND_GET_BRIGHTNESS)),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID, BRIGHTNESS_ANSWER_ID, true));
        return answer.getMessage()[0];
    }

    /**
     * Requests the hardware code.
     * @return The HW-Code.
     */
    @Override
    public synchronized int getHardwareCode() {
        BfbMessageData answer =
                genericNode.send(
                new BfbMessage(new BfbMessageData(131, COMMAND_GET_HW_CODE)),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID, HW_CODE_ANSWER_ID, true));
        return answer.getMessage()[0];
    }

    /**
     * Requests the result of the 24V diagnostic measurement.
     * @return Result of the 24V diagnostic measurement.
     */
    @Override
    public synchronized int get24VDiagnostic() {
        BfbMessageData answer =
                genericNode.send(
                new BfbMessage(new BfbMessageData(131, COMMAND_GET_24V_DIAGNOSTIC)),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID, DIAGNOSTIC_24V_ANSWER_ID, true));
        return answer.getMessage()[0];
    }

    /**
     * Enables or disables user input handling.
     * @param enabled Enable user input?
     */
    @Override
    public synchronized void setUserInputEnabled(boolean enabled) {
        int command = enabled ? 0x4 : 0x5;
        genericNode.send(
                new BfbMessage(new BfbMessageData(131, new int[]{command})),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
    }

    // -----------------------------------------------
    // helper Methods
    // -----------------------------------------------

    /**
     * Packs one pixel per element into bytes, most significant bit first.
     */
    private int[] bitArrayToByteArray(int[] bitArray, boolean invert) {
        if (bitArray == null) {
            return new int[0];
        }

        int[] byteArray = new int[(bitArray.length + 7) / 8];

        for (int i = 0; i < bitArray.length; i++) {
            int bit = ((bitArray[i] == 1 && invert == false) || (bitArray[i] == 0 && invert == true)) ? 1 : 0;
            byteArray[i / 8] += bit * (1 << (7 - i % 8));
        }
        return byteArray;
    }

    /**
     * Sends data to the HMI module, split into blocks of at most 252 bytes.
     * Each block is prefixed by one byte marking its position:
     * 1 = first block, 0 = middle block, 2 = last block, 3 = only block.
     * @param command The command to send.
     * @param data The data to send.
     * @return true if the last block was acknowledged, false if data is null or sending failed
     */
    private boolean sendData(int command, int[] data) {
        boolean success = true;

        if (data == null) {
            return false;
        }

        try {
            int maxBlockLength = 252;
            int nrOfBlocks = ((data.length - 1) / maxBlockLength) + 1;
            int lastBlockLength = (data.length - 1) % maxBlockLength + 1;

            for (int i = 0; i < nrOfBlocks; i++) {
                boolean firstBlock = (i == 0);
                boolean lastBlock = (i == nrOfBlocks - 1);
                int currentBlockLength = (lastBlock ? lastBlockLength : maxBlockLength);

                int[] message = new int[currentBlockLength + 1];
                message[0] = (lastBlock && firstBlock ? 0x03 : (lastBlock ? 0x02 : (firstBlock ? 0x01 : 0x00)));
                System.arraycopy(data, i * maxBlockLength, message, 1, currentBlockLength);

                success = genericNode.send(
                        new BfbMessage(new BfbMessageData(command, message)),
                        new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true)) != null;
            }
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }

        return success;
    }

    // ----------------------------------------------
    // Inherited Methods from AbstractSpecificNode
    // ----------------------------------------------

    /**
     * {@inheritDoc}
     * Registers this node at the RPC server.
     * 
     */
    @Override
    public AbstractNodeDelegate getBfbHmiDelegate() {

        JFramework.rpcServer.registerService(this);

        if (specificDelegate == null) {
            specificDelegate = new SpecificBfbHmiNodeDelegate();
        }
        return specificDelegate;
    }

    /**
     * Registers a handler for button clicked events.
     * @param messageEventListener {@link ch.bruker.bfb.BfbMessageEventHandlerIfc}
     */
    @Override
    public void registerButtonClickedEventHandler(BfbMessageEventHandlerIfc messageEventListener) {

        if (messageEventListener instanceof AbstractEventHandlerDelegate) {
            ((AbstractEventHandlerDelegate) messageEventListener).rpcServer = JFramework.rpcServer;
        }

        genericNode.registerEventHandler(messageEventListener, buttonClickedHandler);
    }

    /**
     * Unregister the delegate.
     * @param messageEventHandler {@link ch.bruker.bfb.BfbMessageEventHandlerIfc}
     */
    @Override
    public void unregisterButtonClickedEventHandler(BfbMessageEventHandlerIfc messageEventHandler) {

        genericNode.unregisterEventHandler(messageEventHandler);
    }

    /**
     * Registers a handler for button released events.
     * @param messageEventListener {@link ch.bruker.bfb.BfbMessageEventHandlerIfc}
     */
    @Override
    public void registerButtonReleasedEventHandler(BfbMessageEventHandlerIfc messageEventListener) {

        if (messageEventListener instanceof AbstractEventHandlerDelegate) {
            ((AbstractEventHandlerDelegate) messageEventListener).rpcServer = JFramework.rpcServer;
        }

        genericNode.registerEventHandler(messageEventListener, buttonReleasedHandler);
    }

    /**
     * Unregister the delegate.
     * @param messageEventHandler {@link ch.bruker.bfb.BfbMessageEventHandlerIfc}
     */
    @Override
    public void unregisterButtonReleasedEventHandler(BfbMessageEventHandlerIfc messageEventHandler) {

        genericNode.unregisterEventHandler(messageEventHandler);
    }

    /**
     * Registers a handler for button pressed events.
     * @param messageEventListener {@link ch.bruker.bfb.BfbMessageEventHandlerIfc}
     */
    @Override
    public void registerButtonPressedEventHandler(BfbMessageEventHandlerIfc messageEventListener) {

        if (messageEventListener instanceof AbstractEventHandlerDelegate) {
            ((AbstractEventHandlerDelegate) messageEventListener).rpcServer = JFramework.rpcServer;
        }

        genericNode.registerEventHandler(messageEventListener, buttonPressedHandler);
    }

    /**
     * Unregister the delegate.
     * @param messageEventHandler {@link ch.bruker.bfb.BfbMessageEventHandlerIfc}
     */
    @Override
    public void unregisterButtonPressedEventHandler(BfbMessageEventHandlerIfc messageEventHandler) {

        genericNode.unregisterEventHandler(messageEventHandler);
    }

    /**
     * Registers a handler for cell touched events.
     * @param messageEventListener {@link ch.bruker.bfb.BfbMessageEventHandlerIfc}
     */
    @Override
    public void registerCellTouchedEventHandler(BfbMessageEventHandlerIfc messageEventListener) {

        if (messageEventListener instanceof AbstractEventHandlerDelegate) {
            ((AbstractEventHandlerDelegate) messageEventListener).rpcServer = JFramework.rpcServer;
        }

        genericNode.registerEventHandler(messageEventListener, cellTouchedHandler);
    }

    /**
     * Unregister the delegate.
     * @param messageEventHandler {@link ch.bruker.bfb.BfbMessageEventHandlerIfc}
     */
    @Override
    public void unregisterCellTouchedEventHandler(BfbMessageEventHandlerIfc messageEventHandler) {

        genericNode.unregisterEventHandler(messageEventHandler);
    }

    /**
     * Method to register a handler for the heartbeat packets.
     * @param messageEventListener {@link ch.bruker.bfb.BfbMessageEventHandlerIfc}
     */
    public void registerHeartbeatPacketHandler(BfbMessageEventHandlerIfc messageEventListener) {

        if (messageEventListener instanceof AbstractEventHandlerDelegate) {
            ((AbstractEventHandlerDelegate) messageEventListener).rpcServer = JFramework.rpcServer;
        }

        genericNode.registerEventHandler(messageEventListener, heartbeatPacketHandler);
    }

    /**
     * Unregister the heartbeat packet delegate.
     * @param messageEventHandler {@link ch.bruker.bfb.BfbMessageEventHandlerIfc}
     */
    public void unregisterHeartbeatPacketHandler(BfbMessageEventHandlerIfc messageEventHandler) {

        genericNode.unregisterEventHandler(messageEventHandler);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public boolean startAutomaticMessages(boolean internalUse) {
        boolean success = true;

        success = genericNode.send(new BfbMessage(
                new BfbMessageData(
                131,
                BfbCommand.START_AUTOSCAN.getValue())),
                new BfbCommandBehaviour(
                BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true),
                internalUse) != null;

        if (success) {
            genericNode.registerExpectedAutoMessageId(EVENT_BUTTON_CLICKED);
            genericNode.registerExpectedAutoMessageId(EVENT_CELL_TOUCHED);
            genericNode.registerExpectedAutoMessageId(EVENT_BUTTON_PRESSED);
            genericNode.registerExpectedAutoMessageId(EVENT_BUTTON_RELEASED);
            genericNode.registerExpectedAutoMessageId(HEARTBEAT);
        }

        automaticMeasurementRunning = success;

        return success;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public boolean stopAutomaticMessages(boolean internalUse) {
        boolean success = genericNode.send(new BfbMessage(
                new BfbMessageData(
                131,
                BfbCommand.STOP_AUTOSCAN.getValue())),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true),
                internalUse) != null;

        if (success) {
            genericNode.unregisterExpectedAutoMessageId(EVENT_BUTTON_CLICKED);
            genericNode.unregisterExpectedAutoMessageId(EVENT_CELL_TOUCHED);
            genericNode.unregisterExpectedAutoMessageId(EVENT_BUTTON_PRESSED);
            genericNode.unregisterExpectedAutoMessageId(EVENT_BUTTON_RELEASED);
            genericNode.unregisterExpectedAutoMessageId(HEARTBEAT);
        }

        automaticMeasurementRunning = !success;

        return success;
    }

    /**
     * Produces the HMI specific {@link BfbErrorException} from the general
     * {@link BfbErrorException}.
     * @param generalException {@link ch.bruker.bfb.message.BfbErrorException}
     * @return BfbErrorException {@link ch.bruker.bfb.message.BfbErrorException}
     */
    @Override
    public BfbErrorException getSpecificErrorException(BfbErrorException generalException) {
        return new BfbHmiErrorException(generalException);
    }

    /**
     * Determines the action to take for an error reported by the bfb.
     * @param generalException {@link ch.bruker.bfb.message.BfbErrorException}
     * @return BfbErrorAction {@link AbstractSpecificNode.BfbErrorAction}
     */
    @Override
    public AbstractSpecificNode.BfbErrorAction getBfbErrorAction(BfbErrorException generalException) {

        AbstractSpecificNode.BfbErrorAction action = BfbErrorAction.LOG;

        BfbHmiErrorException e = (BfbHmiErrorException) getSpecificErrorException(generalException);

        BUtil.println("SpecificBfbHmiNode.getBfbErrorAction(): Error " + e.getMessage());

        switch (e.errorCode) {
            // these errors lead to a reset of the node
            case NO_ERROR:
            case ILLEGAL_PARAM_CMD:
            case VALUE_OUT_OF_RANGE:
            case ADC_INIT_ERROR:
            case BIS_MISSING:
                action = BfbErrorAction.RESET_NODE;
                break;

                // all other errors are only logged
            default:
                action = BfbErrorAction.LOG;
        }

        return action;
    }

    // Remaining methods from AbstractSpecificNode
    /**
     * {@inheritDoc}
     * Stops the write loop thread if it is running.
     * 
     */
    @Override
    public void stop() {

        if (writeLoopThread != null) {
            writeLoopThread.stopThread();
            writeLoopThread = null;
        }
    }

    @Override
    public void writeLoop(boolean start) {

        if (start) {
            if (writeLoopThread == null) {
                writeLoopThread = new WriteLoopThread();
                BfbUtil.stopDegugLoops = false;

                writeLoopThread.start();
            }
        } else {
            if (writeLoopThread != null) {

                writeLoopThread.stopThread();
                writeLoopThread = null;
            }
        }
    }

    @Override
    public synchronized void startWatchdog() {
        genericNode.send(
                new BfbMessage(new BfbMessageData(32, 71)),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID, 32, true));
    }

    @Override
    public synchronized void sendWatchdogKeepAlive() {
        genericNode.send(
                new BfbMessage(),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, false));
    }

    /**
     * Debug thread which repeatedly writes a cell with random pixels to the display
     * until it is stopped or writing fails.
     */
    private class WriteLoopThread extends Thread {

        /**
         * running
         */
        private volatile boolean running = false;

        /**
         * Constructor.
         */
        public WriteLoopThread() {
            setPriority(MIN_PRIORITY);
            setName("WriteLoopThread");
        }

        /**
         * Overwrites {@link #run() } method of {@link Thread}.
         */
        @Override
        public synchronized void run() {

            running = true;
            int loopCount = 0;

            int w1 = (int) ((LCD_WIDTH - 6) / 8.0) * 8;
            int h1 = (LCD_HEIGHT - 20) - 8;
            int[] pxDat1 = new int[w1 * h1];
            
            int w2 = LCD_WIDTH - 16;
            int h2 = LCD_HEIGHT - 1;
            int[] pxDat2 = new int[w2 * h2];
            
            for (int i = 0; i < pxDat1.length; i++) {
                pxDat1[i] = (int) Math.round(Math.random());
            }
            
            for (int i = 0; i < pxDat2.length; i++) {
                pxDat2[i] = (int) Math.round(Math.random());
            }

            String text;

            while (running) {
                try {
                    if (!BfbUtil.stopDegugLoops) {

                        loopCount++;

                        // Write a frame
                        try {
                            displaySimpleCell(1, 0, 0, w1, h1, pxDat1);
                        } catch (Exception e) {
                            BfbUtil.stopDegugLoops = true;
                            text = "Bis read failed in loop no " + loopCount;

                            BUtil.println(text);

                            e.printStackTrace();

                            running = false;
                        }

                        if (loopCount % 1000 == 0) {
                            BUtil.println(genericNode.getPositionString() + " hmi loop no: " + loopCount);
                        }

                        yield();
                    } else {
                        running = false;
                    }
                } catch (Exception e) {

                    BUtil.println(genericNode.getPositionString() + " hmi loop no: " + loopCount);

                    running = false;
                }
            }
        }

        /**
         * Stop the thread.
         */
        public void stopThread() {

            try {
                running = false;
                interrupt();
                join(1000L);
            } catch (Exception e) {
                BUtil.println("Error while stopping WriteLoopThread");
            }

            BUtil.println("WriteLoopThread stopped");
        }
    }

    // --------------------------------------------------
    // Inner Classes representing the Bfb-Errors
    // --------------------------------------------------
    /**
     * Exception for incompatible cell updates.
     */
    public class IncompatibleCellUpdateException extends Exception {

        /**
         * serial version.
         */
        private static final long serialVersionUID = -4736431300108391291L;
    }

    /**
     * Exception for cell id updates out of order.
     */
    public class CellIdOutOfOrderException extends Exception {

        /**
         * serial version.
         */
        private static final long serialVersionUID = 1631174623145200217L;
    }
}
