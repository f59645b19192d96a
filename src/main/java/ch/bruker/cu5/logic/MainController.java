/*
 * Assembles the CU5 firmware at runtime. The constructor builds the hardware abstraction, the CU5
 * controller and two HMI controllers (standard and MRI), creates their GUI forms and LED drivers,
 * registers volatile LED state and colour enum parameters in the configuration, and hooks the
 * controllers to the node tree manager. startUp starts the CU5 controller before initializing both
 * GUI forms. shutDown stops only the CU5 controller, and the per-second check is handed to the CU5
 * controller without the passed-in state.
 */
package ch.bruker.cu5.logic;

import ch.bruker.bfb.nodetree.BfbNodeTreeManagerIfc;
import ch.bruker.cu5.config.Cu5GuiGroupDefinitions;
import ch.bruker.cu5.hal.HardwareAbstraction;
import ch.bruker.cu5.hmigui.Cu5HmiGui;
import ch.bruker.cu5.hmigui.Cu5HmiLeds;
import ch.bruker.cu5.hmigui.Cu5MriHmiGui;
import ch.bruker.jac.JacUtil.FirmwareNameSpace;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.EnumParameter.EnumParameterRange;
import ch.bruker.jac.config.JacDefinitions.HmiLedColor;
import ch.bruker.jac.config.JacDefinitions.HmiLedState;
import ch.bruker.jac.config.Parameter.IsDefaultSelected;
import ch.bruker.jac.config.Parameter.ParameterAccessLevel;
import ch.bruker.jac.config.Parameter.ParameterLogType;
import ch.bruker.jac.config.Parameter.ParameterStorageClass;
import ch.bruker.jac.config.SimpleEnumParameter;
import ch.bruker.jac.hmidriver.HmiController;
import ch.bruker.jac.logic.AbstractMainController;
import ch.bruker.jac.logic.PeriodicalCheck.PeriodicalCheckResponse;
import ch.bruker.jac.logic.PeriodicalCheck.PeriodicalCheckState;

import java.util.TreeMap;

/**
 * Main Controller of CU5 firmware
 */
public final class MainController extends AbstractMainController {

	/**
	 * Receives startUp, shutDown and the per-second check, and also listens to node tree and
	 * firmware download events.
	 */
	private final Cu5Controller cu5Controller;

	/**
	 * Drives the standard HMI at the plug positions reported by the hardware abstraction.
	 */
	private final HmiController hmiController;

	/**
	 * Separate controller for the MRI HMI, built from its own plug positions.
	 */
	private final HmiController mriHmiController;
	
	/**
	 * Public, static and non-final, so any reassignment changes what getFirmwareNameSpace returns
	 * for every instance; it starts as JAC.
	 */
	public static FirmwareNameSpace firmwareNameSpace = FirmwareNameSpace.JAC;
	
	/**
	 * Created in the constructor but only usable after startUp has called initialize on it.
	 */
	private Cu5HmiGui cu5HmiGui;
	
	private Cu5MriHmiGui cu5MriHmiGui;

	public MainController (Configuration configuration, BfbNodeTreeManagerIfc acbExtNodeTreeManager) {

		super(configuration, acbExtNodeTreeManager);

		// Built from the same configuration and used only here, to supply the controller and both
		// sets of plug positions.
		HardwareAbstraction hal = new HardwareAbstraction(configuration);

		cu5Controller = new Cu5Controller(hal, configuration);

		hmiController = new HmiController(hal.getCu5HmiPlugPositions());
		
		mriHmiController = new HmiController(hal.getCu5MriHmiPlugPositions());
		
		// the HMI GUI forms are created here and initialized later in startUp()

		cu5HmiGui = new Cu5HmiGui(hmiController, configuration);
		
		// Held only in a local variable; it is set up below through the parameters and default
		// colours passed to it.
		Cu5HmiLeds cu5HmiLeds = new Cu5HmiLeds(hmiController);
		
		cu5MriHmiGui = new Cu5MriHmiGui(mriHmiController, configuration);
		
		Cu5HmiLeds cu5MriHmiLeds = new Cu5HmiLeds(mriHmiController);

		// Maps each HmiLedState value to its display label. All eight state parameters below share
		// this map.
		TreeMap<Integer, String> enumVaVMap_ledStateColours = new TreeMap<Integer, String>();
		enumVaVMap_ledStateColours.put(HmiLedState.OFF.value, "off");
		enumVaVMap_ledStateColours.put(HmiLedState.ON.value, "on");
		enumVaVMap_ledStateColours.put(HmiLedState.FLASH.value, "flash");
		enumVaVMap_ledStateColours.put(HmiLedState.FLASH_SLOW.value, "flash slow");

		// Volatile, protected, unlogged, defaulting to OFF; addto adds it to the configuration,
		// and the cast narrows the returned value to EnumParameter.
		EnumParameter ledColdState = (EnumParameter) new SimpleEnumParameter(
				"CU5_LED_COLD_STATE",
				Cu5GuiGroupDefinitions.Leds.CU5_COLD_STATE,
				IsDefaultSelected.NO,
				"Led cold",
				new EnumParameterRange(HmiLedState.OFF.value, enumVaVMap_ledStateColours),
				ParameterStorageClass.VOLATILE,
				ParameterAccessLevel.PAR_PROTECTED,
				ParameterLogType.NOT_LOGGED).addto(configuration);

		EnumParameter ledWarmState = (EnumParameter) new SimpleEnumParameter(
				"CU5_LED_WARM_STATE",
				Cu5GuiGroupDefinitions.Leds.CU5_WARM_STATE,
				IsDefaultSelected.NO,
				"Led warm",
				new EnumParameterRange(HmiLedState.OFF.value, enumVaVMap_ledStateColours),
				ParameterStorageClass.VOLATILE,
				ParameterAccessLevel.PAR_PROTECTED,
				ParameterLogType.NOT_LOGGED).addto(configuration);

		EnumParameter ledUnplugState = (EnumParameter) new SimpleEnumParameter(
				"CU5_LED_UNPLUG_STATE",
				Cu5GuiGroupDefinitions.Leds.CU5_UNPLUG_STATE,
				IsDefaultSelected.NO,
				"Led unplug",
				new EnumParameterRange(HmiLedState.OFF.value, enumVaVMap_ledStateColours),
				ParameterStorageClass.VOLATILE,
				ParameterAccessLevel.PAR_PROTECTED,
				ParameterLogType.NOT_LOGGED).addto(configuration);

		EnumParameter ledErrorState = (EnumParameter) new SimpleEnumParameter(
				"CU5_LED_ERROR_STATE",
				Cu5GuiGroupDefinitions.Leds.CU5_ERROR_STATE,
				IsDefaultSelected.NO,
				"Led error",
				new EnumParameterRange(HmiLedState.OFF.value, enumVaVMap_ledStateColours),
				ParameterStorageClass.VOLATILE,
				ParameterAccessLevel.PAR_PROTECTED,
				ParameterLogType.NOT_LOGGED).addto(configuration);

		// The order is cold, warm, unplug, error, matching the default colours on the next line.
		cu5HmiLeds.registerLedStateParameters(ledColdState, ledWarmState, ledUnplugState, ledErrorState);

		// Blue for cold, green for warm, white for unplug and red for error, by argument position.
		cu5HmiLeds.setDefaultColors(Cu5HmiLeds.COLOR_BLUE, Cu5HmiLeds.COLOR_GREEN, Cu5HmiLeds.COLOR_WHITE, Cu5HmiLeds.COLOR_RED);
		
		
		// Reassigning the local only rebinds the name, so the objects already given to cu5HmiLeds
		// stay as they are. The MRI states default to ON instead of OFF.
		ledColdState = (EnumParameter) new SimpleEnumParameter(
				"CU5_MRI_LED_HEATER_STATE",
				Cu5GuiGroupDefinitions.Leds.CU5_MRI_HEATER_STATE,
				IsDefaultSelected.NO,
				"Led Heater",
				new EnumParameterRange(HmiLedState.ON.value, enumVaVMap_ledStateColours),
				ParameterStorageClass.VOLATILE,
				ParameterAccessLevel.PAR_PROTECTED,
				ParameterLogType.NOT_LOGGED).addto(configuration);

		ledWarmState = (EnumParameter) new SimpleEnumParameter(
				"CU5_MRI_LED_TEMPLO_STATE",
				Cu5GuiGroupDefinitions.Leds.CU5_MRI_TEMPLO_STATE,
				IsDefaultSelected.NO,
				"Led Temp Lo",
				new EnumParameterRange(HmiLedState.ON.value, enumVaVMap_ledStateColours),
				ParameterStorageClass.VOLATILE,
				ParameterAccessLevel.PAR_PROTECTED,
				ParameterLogType.NOT_LOGGED).addto(configuration);

		EnumParameter ledHiTemp = (EnumParameter) new SimpleEnumParameter(
				"CU5_MRI_LED_TEMPHI_STATE",
				Cu5GuiGroupDefinitions.Leds.CU5_MRI_TEMPHI_STATE,
				IsDefaultSelected.NO,
				"Led Temp hi",
				new EnumParameterRange(HmiLedState.ON.value, enumVaVMap_ledStateColours),
				ParameterStorageClass.VOLATILE,
				ParameterAccessLevel.PAR_PROTECTED,
				ParameterLogType.NOT_LOGGED).addto(configuration);

		ledErrorState = (EnumParameter) new SimpleEnumParameter(
				"CU5_MRI_LED_ERROR_STATE",
				Cu5GuiGroupDefinitions.Leds.CU5_MRI_ERROR_STATE,
				IsDefaultSelected.NO,
				"Led Error",
				new EnumParameterRange(HmiLedState.ON.value, enumVaVMap_ledStateColours),
				ParameterStorageClass.VOLATILE,
				ParameterAccessLevel.PAR_PROTECTED,
				ParameterLogType.NOT_LOGGED).addto(configuration);

		// The order is heater, temp lo, temp hi, error, so ledColdState and ledWarmState now carry
		// the MRI heater and temp lo parameters.
		cu5MriHmiLeds.registerLedStateParameters(ledColdState, ledWarmState, ledHiTemp, ledErrorState);

		
		// Maps HmiLedColor values to labels for the colour parameter below. Because it is a
		// TreeMap keyed by value, putting the same key again leaves one entry.
		TreeMap<Integer, String> enumVaVMap_ledHmiColour = new TreeMap<Integer, String>();
		enumVaVMap_ledHmiColour.put(HmiLedColor.OFF.value, "off");
		enumVaVMap_ledHmiColour.put(HmiLedColor.RED.value, "red");
		enumVaVMap_ledHmiColour.put(HmiLedColor.GREEN.value, "green");
		enumVaVMap_ledHmiColour.put(HmiLedColor.BLUE.value, "blue");
		enumVaVMap_ledHmiColour.put(HmiLedColor.WHITE.value, "white");
		enumVaVMap_ledHmiColour.put(HmiLedColor.BLUE.value, "blue");
		enumVaVMap_ledHmiColour.put(HmiLedColor.YELLOW.value, "yellow");
		enumVaVMap_ledHmiColour.put(HmiLedColor.ORANGE.value, "orange");
		
		// The heater colour parameter defaults to white and offers the labels of the colour map.
		ledColdState = (EnumParameter) new SimpleEnumParameter(
				"CU5_MRI_LED_HEATER_COLOR",
				Cu5GuiGroupDefinitions.Leds.CU5_MRI_HEATER_COLOR,
				IsDefaultSelected.NO,
				"Led Heater Color",
				new EnumParameterRange(HmiLedColor.WHITE.value, enumVaVMap_ledHmiColour),
				ParameterStorageClass.VOLATILE,
				ParameterAccessLevel.PAR_PROTECTED,
				ParameterLogType.NOT_LOGGED).addto(configuration);

		
		// Only one colour parameter is registered on the MRI LEDs, at index 0.
		cu5MriHmiLeds.registerLedColorParameter(0, ledColdState);

		// Red, blue, orange and red by argument position, matching the heater, temp lo, temp hi
		// and error order used above.
		cu5MriHmiLeds.setDefaultColors(Cu5HmiLeds.COLOR_RED, Cu5HmiLeds.COLOR_BLUE, Cu5HmiLeds.COLOR_ORANGE, Cu5HmiLeds.COLOR_RED);

		
		
		
		// cu5Controller is registered for both node events and firmware downloads, while the two
		// HMI controllers receive node events only.
		acbExtNodeTreeManager.registerListener(cu5Controller);

		acbExtNodeTreeManager.registerFirmwareDownloadListener(cu5Controller);

		acbExtNodeTreeManager.registerListener(hmiController);
		
		acbExtNodeTreeManager.registerListener(mriHmiController);
	}

	@Override
	public void startUp(Configuration configuration) {
		// The CU5 controller starts before either GUI form is initialized.
		cu5Controller.startUp(configuration);

		cu5HmiGui.initialize(configuration);
		
		cu5MriHmiGui.initialize(configuration);
	}

	@Override
	public void shutDown() {
		// Neither HMI controller nor GUI form gets a shutdown call here.
		cu5Controller.shutDown();
	}

	/**
	 * The per-second check result comes entirely from cu5Controller.
	 */
	@Override
	public PeriodicalCheckResponse periodicalCheckPerSecond (PeriodicalCheckState currentState) {
		// just forward this periodical to cu5Controller
		return cu5Controller.periodicalCheckPerSecond();
	}

	/*
	 * @see ch.bruker.jac.logic.AbstractMainController#getFirmwareNameSpace()
	 */
	@Override
	public FirmwareNameSpace getFirmwareNameSpace() {
		// Returns the current value of the static field, not a constant.
		return firmwareNameSpace;
	}
	
	/*
	 * @see ch.bruker.jac.logic.AbstractMainController#needsSecundaryEthernetAdapter()
	 */
	@Override
	public boolean needsSecundaryEthernetAdapter() {
		// Always true, with no dependence on configuration.
		return true;
	}
}
