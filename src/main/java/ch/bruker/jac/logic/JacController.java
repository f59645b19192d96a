/*
 * Wires the controller into the system: it registers the system, firmware, network and BIS
 * parameters, loads an optional main controller by reflection, and routes node tree events and hub
 * measurement telegrams to the hardware abstraction layer. The constructor registers the
 * application BIS before startUp reads it; startUp then compares the firmware namespace with the
 * BIS namespace and writes the system info text. The main controller and its resolved Method
 * fields are shared by startUp, shutDown, the periodic check and the namespace, Ethernet and proxy
 * queries. Each of these falls back to a built-in result when the object or its Method is null, or
 * when the call throws.
 */
package ch.bruker.jac.logic;

import ch.bruker.bfb.nodetree.BfbNodeTreeEventHandlerIfc;
import ch.bruker.bfb.nodetree.BfbNodeTreeEventHandlerIfc.NodeTreeEvent;
import ch.bruker.bfb.nodetree.BfbNodeTreeManagerIfc;
import ch.bruker.bfb.nodetree.node.GenericNodeIfc;
import ch.bruker.bfb.nodetree.node.NotImplementedSpecificNode;
import ch.bruker.bfb.nodetree.node.SpecificBfbHmiNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificBfbSensorNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificHubNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificJac0NodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificJac1NodeIfc;
import ch.bruker.bfb.nodetree.node.hubjac1.HubJac1MeasurementTelegram;
import ch.bruker.bfb.nodetree.node.hubjac1.HubJac1MeasurementTelegramEventHandler;
import ch.bruker.bfb.nodetree.node.hubjac1.HubJac1MeasurementTelegramEventHandlerIfc;
import ch.bruker.jac.JacUtil;
import ch.bruker.jac.JacUtil.FirmwareNameSpace;
import ch.bruker.jac.NetworkUtil.HttpProxyDevice;
import ch.bruker.jac.config.BisParameter;
import ch.bruker.jac.config.ByteArrayToStringParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.JacBisParameter;
import ch.bruker.jac.config.JacFirmwareUploadParameter;
import ch.bruker.jac.config.JacGuiGroupDefinitions;
import ch.bruker.jac.config.JacPublicDefinitions.SystemType;
import ch.bruker.jac.config.JacWriteMagicParameter;
import ch.bruker.jac.config.Parameter.ParameterAccessLevel;
import ch.bruker.jac.config.Parameter.ParameterLogType;
import ch.bruker.jac.config.Parameter.ParameterStorageClass;
import ch.bruker.jac.config.PicsParameter;
import ch.bruker.jac.config.SimpleEnumParameter;
import ch.bruker.jac.config.SimpleInt32Parameter;
import ch.bruker.jac.config.SimpleStringParameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.jac.config.SystemInfoParameter;
import ch.bruker.jac.hal.JacHardwareAbstraction;
import ch.bruker.jac.logic.PeriodicalCheck.PeriodicalCheckResponse;
import ch.bruker.jac.logic.PeriodicalCheck.PeriodicalCheckState;
import ch.bruker.util.BFileUtil;
import ch.bruker.util.BUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.List;
import java.util.TreeMap;

/**
 * The controller for the JAC operation. JacController deals with the user application 
 * and with the basic telegram and intrepretation of telegrams and other events
 * of the preconfigured JAC nodes. The JacController is connected to the Jac
 * hardware, that is the connected node tree. Incomming events will be processed
 * and telegrams will be interpreted. Also, default behaviour concerning the jac
 * nodes is defined here.
 * The main controller is optional. 
 */
public final class JacController extends AbstractMainController implements BfbNodeTreeEventHandlerIfc, HubJac1MeasurementTelegramEventHandlerIfc {
	
	/** Threshold voltage of the supercapacitors at which the parameter change is saved to non-volatile memory. */
	public static float FLASH_WRITE_THRESHOLD_VOLTAGE = 18.0f;

	/** Types of the bis with respect to the firmware running. */
	public enum FirmwareMatchesBis {
		/** The firmware running matches the application bis. */
		OK,
		/** The firmware running doesn't match the application bis. */
		MISSMATCH,
		/** The system is not yet initialized and therefore unknown. */
		UNKNOWN_INITIALIZING
	}

	/** Defines whether the bis and firmware match, don't match or if the system has not initialized. */
	private FirmwareMatchesBis firmwareMatchesBis = FirmwareMatchesBis.UNKNOWN_INITIALIZING; 


	/** Hardware abstraction layer */
	private final JacHardwareAbstraction hal;

	/** Handler for the Network Tree InputStateEvents*/
	private final HubJac1MeasurementTelegramEventHandler hubJac1MeasurementTelegramEventHandler = new HubJac1MeasurementTelegramEventHandler(this);
	
	/**
	 * Counts calls to periodicalCheckPerSecond; refreshing happens when the pre-increment value is
	 * a multiple of ten, so on calls 1, 11, 21 and so on. After the int wraps to negative values,
	 * the remainder is still 0 on every tenth value.
	 */
	private int periodicalCheckCounter = 0;
	
	/** The main controller */
	private Object mainController;
	/** startUp() from the main controller class to be executed. */
	private Method mainControllerStartUp;
	/** shutDown() from the main controller class to be executed. */
	private Method mainControllerShutDown;
	/** periodicalCheckPerSecond() from the main controller class to be executed. */
	private Method mainControllerPeriodicalCheck;
	/** getFirmwareNameSpace() from the main controller class to be executed. */
	private Method mainControllerGetFirmwareNameSpace;
	/** needsSecundaryEthernetAdapter() from the main controller class to be executed. */
	private Method mainControllerNeedsSecundaryEthernetAdapter;
	/** getHttpProxyDevices() from the main controller class to be executed. */
	private Method mainControllerGetHttpProxyDevices;
	
	/**
	 * The only parameter here stored as NON_VOLATILE and writable at PAR_PUBLIC level; it defaults
	 * to "Undefined system".
	 */
	private final SimpleStringParameter systemName;
	/**
	 * Its labels come from the map built in the constructor; setSystemType sets it first, and
	 * startUp sets it again from the application BIS.
	 */
	private final SimpleEnumParameter systemType;
	/**
	 * Stays empty until startUp copies the serial number from the application BIS production
	 * group.
	 */
	private final SimpleStringParameter serialNumber;
	/**
	 * Stays empty until startUp copies the product ID from the application BIS production group.
	 */
	private final SimpleStringParameter partNumber;
	/**
	 * Set once in the constructor from the cached firmware file name, and used again in the system
	 * info text.
	 */
	private final SimpleStringParameter installedFirmware;
	/**
	 * Static, so every instance shares the first lookup; once set, even to "unknown", the
	 * directory is never read again.
	 */
	private static String currentFirmwareString = null; // filled on demand
	/**
	 * Holds the number parsed from the end of the firmware name, or 0 when it cannot be parsed.
	 */
	private final SimpleInt32Parameter installedFirmwareDate;
	/**
	 * Holds the eth0:0 address, or "[unknown]"; refreshed on every tenth periodic call.
	 */
	private final SimpleStringParameter jacPrimaryIpAddress;
	/**
	 * Holds the eth1 address or a status text; refreshed together with the MAC on every tenth
	 * periodic call.
	 */
	private final SimpleStringParameter jacSecondIpAddress;
	private final SimpleStringParameter jacSecondIpMac;
	/**
	 * Registered as JAC_CURRENT_PICS with volatile storage.
	 */
	private final PicsParameter picsParameter;
	/**
	 * Assigned last in the constructor; handleNodeTreeEvent gives it the HMI node when one is
	 * added and null when it is removed.
	 */
	private final BfbHmiDebugHandler bfbHmiDebugHandler;

	
	/**
	 * Constructor. 
	 * @param configuration The system configuration.
	 * @param nodeTreeManager The node tree.
	 * @param mainControllerClass String with the main controller class name. if null, no main controller.
	 */
	public JacController(final Configuration configuration, final BfbNodeTreeManagerIfc nodeTreeManager, final String mainControllerClass) {
		super(configuration, nodeTreeManager);

		// From here on, node added and removed events arrive in handleNodeTreeEvent.
		nodeTreeManager.registerListener(this);

		// The layer is built before any parameter, so startUp and the node events can rely on it.
		hal = new JacHardwareAbstraction(configuration);

		JacBisParameter jacBis = new JacBisParameter();
		configuration.addParameter("JAC_BIS", jacBis, "Jac BIS", "");
		// Wraps the same BIS object, so both names show one value, once as a structure and once as
		// a string of bytes.
		ByteArrayToStringParameter jacBisBA = new ByteArrayToStringParameter(jacBis);
		configuration.addParameter("JAC_BIS_BA", jacBisBA, "Jac BIS", "");
		
		// setSystemType and startUp read this parameter, under the name APPLICATION_BIS, to find
		// the system type, the namespace and the production data.
		BisParameter appBis = new BisParameter();
		configuration.addParameter("APPLICATION_BIS", appBis, "Application BIS", "");
		ByteArrayToStringParameter appBisBA = new ByteArrayToStringParameter(appBis);
		configuration.addParameter("APPLICATION_BIS_BA", appBisBA, "Application BIS", "");

		this.partNumber = new SimpleStringParameter("", ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY);
		configuration.addParameter("APPLICATION_PART_NUMBER", partNumber, "Part number ", "");
		
		this.serialNumber = new SimpleStringParameter("", ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY);
		configuration.addParameter("APPLICATION_SERIAL_NUMBER", serialNumber, "Serial Number", "");
		

		// Receives all four BIS parameters, both structured and byte views of the JAC and
		// application BIS.
		SimpleInt32Parameter writeMagic = new JacWriteMagicParameter(jacBis, jacBisBA, appBis, appBisBA);		
		configuration.addParameter("JAC_WRITE_MAGIC", writeMagic, "Magic number", "");
		
		ConnectedUsbDevicesParameter connectedDevices = new ConnectedUsbDevicesParameter();
		configuration.addParameter("JAC_NO_USB_DEVICES", connectedDevices);
		
		systemName = new SimpleStringParameter("Undefined system", ParameterStorageClass.NON_VOLATILE, ParameterAccessLevel.PAR_PUBLIC);
		configuration.addParameter("JAC_SYSTEM_NAME", systemName, "System name", "");
		
		// Sorted by type number. UNDEFINED is put first, so a namespace with the same systemType
		// number overwrites its label; two namespaces sharing a number leave the later label.
		TreeMap<Integer, String> systemTypeMap = new TreeMap<Integer, String>();
		systemTypeMap.put(SystemType.UNDEFINED.value, "undefined");
		for (FirmwareNameSpace f: FirmwareNameSpace.values()) {
			systemTypeMap.put(f.systemType, f.value);
		}
		systemType = new SimpleEnumParameter(SystemType.UNDEFINED.value, systemTypeMap, ParameterStorageClass.VOLATILE, "", ParameterAccessLevel.PAR_READ_ONLY);
		configuration.addParameter("JAC_SYSTEM_TYPE", systemType, "System type", "");
		
		this.installedFirmware = new SimpleStringParameter("unknown", ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY);
		configuration.addParameter("JAC_FIRMWARE", installedFirmware, "Installed firmware","");
		// The firmware directory is read here on the first construction; later constructions reuse
		// the static cache.
		installedFirmware.setValueAndUpdate(getCurrentFirmwareString());
		installedFirmwareDate = new SimpleInt32Parameter(0, 0, Integer.MAX_VALUE, 1, ParameterStorageClass.VOLATILE, "", ParameterAccessLevel.PAR_READ_ONLY);
		configuration.addParameter("JAC_FIRMWARE_DATE", installedFirmwareDate, "Firmware date", "");
		// Parses the value just set, so the two parameters always agree; for example,
		// "abc_12345.deb" gives the last "_" part "12345.deb", then "12345", then 12345.
		installedFirmwareDate.setValueAndUpdate(getCurrentFirmwareDate(installedFirmware.getValue()));
		installedFirmwareDate.setLogHeaderInfo(JacGuiGroupDefinitions.JacUtilities.JAC_FIRMWARE_DATE, ParameterLogType.EVENT_LOGGED);

		// The upload parameter is handed the application BIS it works with.
		JacFirmwareUploadParameter jacFirmwareUploadParameter = new JacFirmwareUploadParameter(appBis);
		configuration.addParameter("JAC_FIRMWARE_UPLOAD", jacFirmwareUploadParameter);
		
		// secondary ipaddress on jac
		this.jacSecondIpAddress = new SimpleStringParameter("", ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY);
		configuration.addParameter("JAC_SECOND_IP_ADDRESS", jacSecondIpAddress, "Actual IP address", "");
		this.jacSecondIpMac = new SimpleStringParameter("", ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY);
		configuration.addParameter("JAC_SECOND_IP_MAC", jacSecondIpMac, "Actual MAC address", "");
		// primaryAddress
		this.jacPrimaryIpAddress = new SimpleStringParameter("[unknown]", ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY);
		configuration.addParameter("JAC_PRIMARY_IP_ADDRESS", jacPrimaryIpAddress, "Primary IP address", "");
		// DHCP enabled bit
		JacSecondIpAddressUseDhcpParameter jacSecondIpAddressUseDhcpParameter = new JacSecondIpAddressUseDhcpParameter();
		// Sets the labels "dhcp" and "static" for the two states of the DHCP bit.
		jacSecondIpAddressUseDhcpParameter.setValueDescriptions("dhcp", "static");
		configuration.addParameter("JAC_SECOND_IP_ADDRESS_USE_DHCP", jacSecondIpAddressUseDhcpParameter, "IP address type", "");
		// static ip address
		StringParameter jacSecondIpAddressStaticParameter = new JacSecondIpAddressStaticParameter();
		configuration.addParameter("JAC_SECOND_IP_ADDRESS_STATIC", jacSecondIpAddressStaticParameter, "Static IP address", "");
		// subnet mask
		StringParameter jacSecondIpAddressSubnetMaskStaticParameter = new JacSecondIpAddressSubnetMaskStaticParameter();
		configuration.addParameter("JAC_SECOND_IP_ADDRESS_SUBNET_MASK_STATIC", jacSecondIpAddressSubnetMaskStaticParameter, "Static IP address subnet mask", "");
		// gateway
		StringParameter jacSecondIpAddressGatewayStaticParameter = new JacSecondIpAddressGatewayStaticParameter();
		configuration.addParameter("JAC_SECOND_IP_ADDRESS_GATEWAY_STATIC", jacSecondIpAddressGatewayStaticParameter, "Static IP address gateway", "");
		// use dns
		JacSecondIpAddressUseStaticDnsParameter jacSecondIpAddressUseStaticDnspParameter = new JacSecondIpAddressUseStaticDnsParameter();
		jacSecondIpAddressUseStaticDnspParameter.setValueDescriptions("enabled", "disabled");
		configuration.addParameter("JAC_SECOND_IP_ADDRESS_USE_STATIC_DNS", jacSecondIpAddressUseStaticDnspParameter, "Use static DNS server", "");
		// Makes the address, mask, gateway and static DNS switch depend on the DHCP bit.
		jacSecondIpAddressUseDhcpParameter.setDependentParams(jacSecondIpAddressStaticParameter, jacSecondIpAddressSubnetMaskStaticParameter, jacSecondIpAddressGatewayStaticParameter, jacSecondIpAddressUseStaticDnspParameter);
		// static dns
		StringParameter jacSecondIpAddressStaticDnsParameter = new JacSecondIpAddressStaticDnsIpParameter();
		configuration.addParameter("JAC_SECOND_IP_ADDRESS_STATIC_DNS", jacSecondIpAddressStaticDnsParameter, "Preferred static DNS server", "");
		// static alternate dns
		StringParameter jacSecondIpAddressStaticAlternateDnsParameter = new JacSecondIpAddressStaticAlternateDnsIpParameter();
		configuration.addParameter("JAC_SECOND_IP_ADDRESS_STATIC_ALTERNATE_DNS", jacSecondIpAddressStaticAlternateDnsParameter, "Alternate static DNS server", "");
		// Chains the two DNS server addresses under the static DNS switch, which itself depends on
		// the DHCP bit.
		jacSecondIpAddressUseStaticDnspParameter.setDependentParams(jacSecondIpAddressStaticDnsParameter, jacSecondIpAddressStaticAlternateDnsParameter);
		
		picsParameter = new PicsParameter(ParameterStorageClass.VOLATILE);
		configuration.addParameter("JAC_CURRENT_PICS", picsParameter, "Pics", "");
		
		JacDebugModeParameter debugMode = new JacDebugModeParameter();
		configuration.addParameter("JAC_DEBUG_MODE", debugMode, "Jac debug mode", "");
		
		JacAppCommandParameter jacAppCommandParameter = new JacAppCommandParameter();
		configuration.addParameter("JAC_JACAPP_COMMAND", jacAppCommandParameter, "Application to system command", "");
		
		// Runs before createMainController, so on its fallback path getFirmwareNameSpace still
		// returns the default JAC namespace; startUp later sets the type again from the BIS.
		setSystemType(appBis);
		
		// The main controller is built with the same configuration and node tree manager, after
		// all of these parameters exist, so its constructor can look them up.
		createMainController(mainControllerClass, configuration, nodeTreeManager);
		
		bfbHmiDebugHandler = new BfbHmiDebugHandler();
	}


	/**
	 * Takes the type from the application BIS; any exception while reading it, such as an
	 * unreadable BIS, selects JAC when the namespace is JAC, and UNDEFINED otherwise.
	 */
	private void setSystemType(BisParameter appBis) {
		
		try {
			int type = appBis.getBis().typeGroup.getSystemType();
			systemType.setValueAndUpdate(type);			
		} catch (Exception e) {
			if (getFirmwareNameSpace().equals(JacUtil.FirmwareNameSpace.JAC)) {
				systemType.setValueAndUpdate(SystemType.JAC.value);
			} else {
				systemType.setValueAndUpdate(SystemType.UNDEFINED.value);
			}
		}
		
		// Only prints the result; if the number has no known SystemType, the failure is printed
		// and the value is left as is.
		try {
 			BUtil.printTime("System type: " + systemType.getValue() + "; ");
			BUtil.print(JacUtil.getSystemType(systemType.getValue()).name()+ "\n");
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}


	/**
	 * Create the main controller.
	 * @param mainControllerClass Name of the main controller class to instantiate.
	 * @return Creation of the main controller was ok (or not necessary).
	 */
	private boolean createMainController(final String mainControllerClass, final Configuration configuration, final BfbNodeTreeManagerIfc nodeTreeManager) {
		// Stays true when no class name is given, so running without a main controller counts as
		// success.
		boolean success = true;
		if (mainControllerClass == null) {
			BUtil.println("Operation without main controller");
		} else {
			BUtil.println("Operation with main controller: " + mainControllerClass);
			try {
				// Needs a public constructor taking (Configuration, BfbNodeTreeManagerIfc). A null
				// parameter-type array in the lookups below means a method with no arguments.
				Class<?> controllerClass = Class.forName(mainControllerClass);
				Constructor<?> constructor = controllerClass.getConstructor(Configuration.class, BfbNodeTreeManagerIfc.class);
				mainController = constructor.newInstance(configuration, nodeTreeManager);
				// getDeclaredMethod finds only methods declared on this exact class, of any
				// access; getMethod below also finds inherited public ones. Lookups run in order,
				// so if periodicalCheckPerSecond is missing, startUp,
				// needsSecundaryEthernetAdapter and shutDown stay resolved while the later three
				// stay null.
				mainControllerStartUp = controllerClass.getDeclaredMethod("startUp", Configuration.class);
				mainControllerNeedsSecundaryEthernetAdapter = controllerClass.getDeclaredMethod("needsSecundaryEthernetAdapter", null);
				mainControllerShutDown = controllerClass.getDeclaredMethod("shutDown", null);
				mainControllerPeriodicalCheck = controllerClass.getDeclaredMethod("periodicalCheckPerSecond", PeriodicalCheckState.class);
				mainControllerGetFirmwareNameSpace = controllerClass.getDeclaredMethod("getFirmwareNameSpace", null);
				mainControllerGetHttpProxyDevices = controllerClass.getMethod("getHttpProxyDevices", null);
				success = true;
			} catch (Throwable e) {
				// Any Throwable, including a missing class or method, is printed rather than
				// rethrown; mainController may already be set with only some hooks resolved.
				success = false;
				e.printStackTrace();
			}
		}
		return success;
	}

	// ---------------------------------------------------------- BfbNodeTreeEventHandlerIfc	

	

    /**
     * Handle the event of a new or removed nodes.
     * We separate
     * <ul>
     * <li> Jac0
     * <li> Jac1
     * <li> BfbHmi
     * </ul>
     * from other nodes. 
	 * @param event Describes the event that is passed to the methid.
     * @param node Node that is added to or removed from the nodetree.
     */
    @Override
    public synchronized void handleNodeTreeEvent(NodeTreeEvent event, GenericNodeIfc node) {
        // Synchronized with startUp, shutDown and the periodic check, so node changes never
        // interleave with them. The checks are instanceof tests in order, so a node matching
        // several interfaces is handled by the first one only.
        switch (event) {
        case EVENT_NODE_ADDED:
            if (node instanceof SpecificJac0NodeIfc) {
                hal.jac0Added((SpecificJac0NodeIfc) node);
            }
            else if (node instanceof SpecificJac1NodeIfc) {
            	((SpecificBfbSensorNodeIfc) node).registerInputStateEventHandler(hubJac1MeasurementTelegramEventHandler);
            	((SpecificJac1NodeIfc) node).startAutomaticMessages();
            }
            else if (node instanceof SpecificBfbHmiNodeIfc) {
            	bfbHmiDebugHandler.registerNodeIfc((SpecificBfbHmiNodeIfc) node);
            } else if (node instanceof SpecificHubNodeIfc) {
            	// Hub nodes are told apart by device type: 22 goes to jacHub0Added, 23 to
            	// jacHub1Added, and any other hub type is ignored.
            	int type = node.getDeviceTypeInt();
            	if (type == 22) {   	
                    hal.jacHub0Added((SpecificHubNodeIfc) node);
					
				} else if (type == 23) {
                    hal.jacHub1Added((SpecificHubNodeIfc) node);
				}
            } else if (node instanceof NotImplementedSpecificNode) {
            	hal.jacUnknownNodeAdded(node);
            }
            break;

        // Mirrors the added cases; a removed Jac1 node needs no call, and the telegram handler is
        // not unregistered.
        case EVENT_NODE_REMOVED :
            if (node instanceof SpecificJac0NodeIfc) {
                hal.jac0Removed((SpecificJac0NodeIfc) node);
            }
            else if (node instanceof SpecificJac1NodeIfc) {
            	// nothing to do for a removed Jac1 node
            }
            else if (node instanceof SpecificBfbHmiNodeIfc) {
            	// Passing null detaches the HMI node from the debug handler.
            	bfbHmiDebugHandler.registerNodeIfc(null);
            } else if (node instanceof SpecificHubNodeIfc) {
            	// The same type numbers choose the removal call as in the added case.
            	int type = node.getDeviceTypeInt();
            	if (type == 22) {   	
                    hal.jacHub0Removed((SpecificHubNodeIfc) node);
                   
				} else if (type == 23) {
                    hal.jacHub1Removed((SpecificHubNodeIfc) node);
				}
            } else if (node instanceof NotImplementedSpecificNode) {
            	hal.jacUnknownNodeRemoved(node);
            }
            break;
            
        default:
        	BUtil.println("JacController.handleEvent(): unknown event: " + event.name());
            break;
        }
    }





	/**
	 * Start up.
	 */
	@Override
	public synchronized void startUp(Configuration configuration) {

		// Looks up the system info parameter by name and casts it directly.
		SystemInfoParameter sysInfo = (SystemInfoParameter) configuration.getParameter("JAC_SYSTEM_INFO");

		try {
			// Any exception in this block, such as an unreadable BIS, leads to the catch branch;
			// fields already set before the failure keep their new values.
			BisParameter appBisParameter = (BisParameter) configuration.getParameter("APPLICATION_BIS");
			String bisNameSpace = appBisParameter.getBis().typeGroup.getNameSpcae();
			FirmwareNameSpace nameSpace = getFirmwareNameSpace();
			// Compares the namespace string of the running firmware with the one stored in the
			// BIS.
			if (nameSpace.value.equals(bisNameSpace)) {
				this.firmwareMatchesBis = FirmwareMatchesBis.OK;
				BUtil.println("Firmware matches application bis: " + bisNameSpace);
			} else {
				BUtil.println("Missmatch: Firmware: " + nameSpace.value + ", application bis: " + bisNameSpace);
				this.firmwareMatchesBis = FirmwareMatchesBis.MISSMATCH;
			}
			int type = appBisParameter.getBis().typeGroup.getSystemType();
			systemType.setValueAndUpdate(type);	
			String ecl = appBisParameter.getBis().productionGroup.getECL();
			String sNumber = appBisParameter.getBis().productionGroup.getSerialNumber();
			serialNumber.setValueAndUpdate(sNumber);
			String prodId = appBisParameter.getBis().productionGroup.getProductID();
			partNumber.setValueAndUpdate(prodId);
			// The line about the wrong firmware is added only when the namespaces differ.
			String systemInfoString = "System: " + prodId + " " + appBisParameter.getBis().nameGroup.getName() + 
					"\nECL: " + ecl +
					"\nSerial number: " + sNumber +
					"\nFirmware: " + installedFirmware.getValue() + 
					(firmwareMatchesBis == FirmwareMatchesBis.OK?"":("\nWrong jac firmware loaded: " + nameSpace.value)) + 
			 		"\nJacos version: "+ hal.getJacOsVersion() +
			 		"\nJava version: "+ hal.getJavaVersion();
			sysInfo.setDefaultValue(systemInfoString);
		} catch (Exception e) {
			// Without a usable BIS, a JAC namespace counts as a match; otherwise
			// firmwareMatchesBis keeps its earlier value, UNKNOWN_INITIALIZING on the first call.
			if (getFirmwareNameSpace().equals(JacUtil.FirmwareNameSpace.JAC)) {
				this.firmwareMatchesBis = FirmwareMatchesBis.OK;
				BUtil.println("Firmware matches jac bis: jac");
				String systemInfoString = "System: JAC" + 
						"\nFirmware: " + installedFirmware.getValue();
				sysInfo.setDefaultValue(systemInfoString);						
			} else {
				String systemInfoString = "System: Configuration error, no valid application BIS found." +
						"\nFirmware: " + installedFirmware.getValue();
				sysInfo.setDefaultValue(systemInfoString);
			}
		} 

		// The main controller starts after the system info is written; its exceptions are printed
		// and do not stop startUp.
		if (mainController != null && mainControllerStartUp != null) {
			try {
				Object[] arr = new Object[1];
				arr[0] = configuration;
				mainControllerStartUp.invoke(mainController, arr);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized, so callers see the value set by the last completed startUp.
	 */
	public synchronized FirmwareMatchesBis doFirmwareAndBisMatch() {
		return firmwareMatchesBis;
	}
	
	
	/**
	 * Shut down.
	 */
	@Override
	public synchronized void shutDown() {
		// Exceptions from the main controller's shutDown are printed and not rethrown.
		if (mainController != null && mainControllerShutDown != null) {
			BUtil.println("shutting down main controller");
			try {
				mainControllerShutDown.invoke(mainController, (Object[]) null);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else {
			BUtil.println("No application controller to shut down");
		}
	}


	// ---------------------------------------------------------- HubJac1MeasurementTelegramEventHandlerIfc
			

	@Override
	public void hubJac1MeasurementTelegramReceived(HubJac1MeasurementTelegram telegram) {
		// Not synchronized; each telegram goes straight to the hardware abstraction layer on the
		// caller's thread.
		hal.hubJac1MeasurementTelegramReceived(telegram);
	}


	/**
	 * Routine called once per second by the periodical check thread.
	 */
	@Override
	public synchronized PeriodicalCheckResponse periodicalCheckPerSecond(PeriodicalCheckState currentState) {
		
		// CHECK_OK is returned unless the main controller answers; if its call throws, the result
		// stays CHECK_OK.
		PeriodicalCheckResponse response = PeriodicalCheckResponse.CHECK_OK;
		// network addresses and cpu temperature only every tenth call
		if(periodicalCheckCounter ++ % 10 == 0) {
			updatePrimaryIpAddress();
			updateSecondIpAddress();
			hal.updateCpuTemperature();
		}

			
		if (mainController != null && mainControllerPeriodicalCheck != null) {
			try {
				Object[] args = new Object[1];
				args[0] = currentState;
				// The main controller's response replaces this controller's own result completely.
				response = (PeriodicalCheckResponse) mainControllerPeriodicalCheck.invoke(mainController, args);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return response;
	}
	
	/**
	 * Checks the super cap voltage and requests saving to non-volatile memory
	 * when it drops below the flash write threshold.
	 */
	public PeriodicalCheckResponse timingCriticalPeriodicalCheckPerSecond(PeriodicalCheckState currentState) {
		// Not synchronized. On Windows it always returns CHECK_OK. With the threshold at 18.0,
		// saving is requested below 17.5 V. The message is printed only while the state is still
		// OK, and the recovery message only while in SAVED_PARAMS, so each change is logged once.
		PeriodicalCheckResponse response = PeriodicalCheckResponse.CHECK_OK;

		if (!BUtil.isWindows) {
			if (hal.getSuperCapVoltage() < FLASH_WRITE_THRESHOLD_VOLTAGE - 0.5f) {
				if (currentState == PeriodicalCheckState.OK) {
					BUtil.println("JacController.periodicalCheckPerSecond(): super cap voltage < " + FLASH_WRITE_THRESHOLD_VOLTAGE + "V");
				}
				response = PeriodicalCheckResponse.SAVE_TO_NONVOLATILE_MEMORY;
			} else if (currentState == PeriodicalCheckState.SAVED_PARAMS) {
				BUtil.println("JacController.periodicalCheckPerSecond(): super cap voltage >= " + FLASH_WRITE_THRESHOLD_VOLTAGE + "V");
			}
		}

		return response;
	}


	/**
	 * Falls back to "[unknown]" when eth0:0 has no address. The value is written only when it
	 * changes.
	 */
	private void updatePrimaryIpAddress() {
		// primary IP normally eth0:0, but this may change later
		String s = "[unknown]";
		InetAddress address = BUtil.getAddressToInterface("eth0:0");
		if (address != null) {
			s= address.getHostAddress();
		} 
		if (!jacPrimaryIpAddress.getValue().equals(s)) {
			jacPrimaryIpAddress.setValue(s);
		}
	}


	/**
	 * Gives three outcomes: "not available" for both values when no second adapter is needed; "no
	 * ethernet connection" when eth1 is missing, down or has no address; otherwise the address.
	 * The MAC is read from sysfs only off Windows.
	 */
	private void updateSecondIpAddress() {
		// secondary IP (eth1) normally in auto configration and only available when the necessary additionalEthernetAdapter is connected
		String mac = "not available";
		String ethAddr;
		if (needsSecundaryEthernetAdapter()) {
			ethAddr = "no ethernet connection";
			try {
				NetworkInterface ifc = NetworkInterface.getByName("eth1");
				if (ifc != null && ifc.isUp()) {
					InetAddress eth1Address = BUtil.getAddressToInterface("eth1"); // may return null!
					if (eth1Address != null) {
						ethAddr = eth1Address.getHostAddress();
					} 
				}
			} catch (Exception e) {
				//no ip found, no display
			}
			try {
				if (!BUtil.isWindows) {
					File f = new File("/sys/class/net/eth1/address");
					mac = BFileUtil.readFirstLineOfFile(f);
				}
			} catch (Exception e) {
				//no mac address found, no display
			}
		} else {
			ethAddr = "not available";
		}
		if (!jacSecondIpAddress.getValue().equals(ethAddr)) {
			jacSecondIpAddress.setValue(ethAddr);
		}
		if (!jacSecondIpMac.getValue().equals(mac)) {
			jacSecondIpMac.setValue(mac);
		}
	}


	/**
	 * Defaults to JAC when there is no main controller or hook, or when the call throws.
	 */
	@Override
	public FirmwareNameSpace getFirmwareNameSpace() {
		FirmwareNameSpace nameSpace = FirmwareNameSpace.JAC;
		if (mainController!= null && mainControllerGetFirmwareNameSpace != null) {
			try {
				nameSpace = (FirmwareNameSpace) mainControllerGetFirmwareNameSpace.invoke(mainController, (Object[]) null);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return nameSpace;
	}


	/**
	 * "unknown" is set before the lookup, so an empty directory, a failed list (null) or an
	 * exception all cache "unknown". File.list gives no set order, so with several files the name
	 * taken is not fixed.
	 */
	private String getCurrentFirmwareString() {
		if (currentFirmwareString == null) {
			currentFirmwareString = "unknown";

			try {
				File dir = new File(JacUtil.JAC_CURRENT_FIRMWARE_FLASH_PATH);
				String[] files = dir.list();
				if (files != null && files.length > 0) {
					if (files.length > 1) {
						BUtil.println("JacController.getCurrentFirmwareString(): Error: more than one file in current firmware path.");
					}
					currentFirmwareString = files[0];
				} else {
					BUtil.println("JacController.getCurrentFirmwareString(): Error: no file in current firmware path.");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return currentFirmwareString;
	}

	/**
	 * Returns 0 for "unknown", a null input, or a last "_" part whose text before the first dot is
	 * not an integer. A name without "_" is parsed whole; "fw.deb" gives 0.
	 */
	private int getCurrentFirmwareDate(String currentfirmwareString) {
		int currentFirmwareDate = 0;
		try {
			if (!currentfirmwareString.equals("unknown")) {
				String[] firmwareParts = currentfirmwareString.split("_");
				String datePossiblyPointDeb = firmwareParts[firmwareParts.length-1];
				currentFirmwareDate = Integer.parseInt(datePossiblyPointDeb.split("\\.")[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentFirmwareDate;
	}


	/**
	 * @return True of a secundary ethernet adapter is necessary
	 */
	@Override
	public boolean needsSecundaryEthernetAdapter() {
		// A null Boolean from the main controller fails to unbox inside the try, so the result
		// stays false.
		boolean needed = false;
		if (mainController != null && mainControllerNeedsSecundaryEthernetAdapter != null) {
			try {
				needed = (Boolean) mainControllerNeedsSecundaryEthernetAdapter.invoke(mainController, (Object[]) null);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			
		}
		return needed;
	}


	@Override
	public List<HttpProxyDevice> getHttpProxyDevices() {
		// Returns null, not an empty list, when there is no main controller or hook, or when the
		// call fails; callers must check for null.
		List<HttpProxyDevice> list = null;
		if (mainController != null && mainControllerGetHttpProxyDevices != null) {
			try {
				list = (List<HttpProxyDevice>) mainControllerGetHttpProxyDevices.invoke(mainController, (Object[]) null);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return list;
	}
}
