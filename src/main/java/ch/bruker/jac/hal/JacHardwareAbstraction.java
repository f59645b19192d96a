/*
 * Registers the hub firmware, firmware-progress, Bis, diagnostic, alarm and hub1-availability
 * parameters in the Configuration at construction, then keeps them in step with the hardware.
 * Add/remove callbacks for hubs, the Jac0 node and an unknown node store the node reference and
 * attach or detach the matching Bis and firmware parameters. Hub1 measurement telegrams refresh
 * the supercap and supply values. Hub1 is marked available once both its node has been added and a
 * telegram has arrived, whichever comes first. CPU temperature, jacos version and Java version are
 * read on demand from sysfs files or shell commands.
 */
package ch.bruker.jac.hal;

import ch.bruker.bfb.nodetree.BfbTreePosition;
import ch.bruker.bfb.nodetree.node.GenericNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificHubNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificJac0NodeIfc;
import ch.bruker.bfb.nodetree.node.hubjac1.HubJac1MeasurementTelegram;
import ch.bruker.bfb.nodetree.node.hubjac1.HubJac1MeasurementTelegramEventHandlerIfc;
import ch.bruker.jac.JacUtil;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.JacGuiGroupDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleBooleanParameter;
import ch.bruker.jac.config.SimpleFloatParameter;
import ch.bruker.jac.config.SimpleInt32Parameter;
import ch.bruker.jac.util.JacOsCommand;
import ch.bruker.serial.ComPortHandler;
import ch.bruker.util.BFileUtil;
import ch.bruker.util.BUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Handles configurations from the hardware as Hub and Jac node (Bis) and corresponding firmwares
 */
public class JacHardwareAbstraction implements HubJac1MeasurementTelegramEventHandlerIfc, JacNodeHolderIfc{
    
    /**
     * Guards only the four node references. Getters take just this lock, not the instance monitor,
     * so they wait only for the short reference assignment and not for a whole synchronized
     * add/remove callback or telegram handler.
     */
    private Object nodeHolderLock = new Object();
    
    
    /**
     * Jac Cpu temperature
     */
    private SimpleInt32Parameter   cpuTemperature;
    
    /**
     * Supercap temperature
     */
    private SimpleInt32Parameter   superCapTemperature;
    
    /**
     * Supercap voltage
     */
    private SimpleInt32Parameter   superCapVoltage;
    
    /**
     * Supply voltage
     */
    private SimpleInt32Parameter   supplyVoltage;
    
    /**
     * JacUsbHub0 node
     */
    private SpecificHubNodeIfc specificHubJac0NodeIfc;
    
    /**
     * Bis for the Hub0 node
     */
    private JacBfbBisParameter jacHub0Bis;
    
    /**
     * Firmware Parameter to upload firmware to BfbUsbHub0
     */
    private BfbFirmwareParameter jacUsbHub0Firmware;
    
    /**
     * Firmware download progress of BfbUsbHub0 in percent
     */
    private SimpleFloatParameter jacUsbHub0FirmwareProgress;
    
    /**
     * Parameter to control the alarm output to be high or low
     */
    private JacAlarmOutputParameter alarmOutput;
    
    /**
     * JacBfbHub1 node
     */
    private SpecificHubNodeIfc specificHubJac1NodeIfc;
    
    /**
     * Bis for Hub1 node
     */
    private JacBfbBisParameter jacHub1Bis;
    
    /**
     * Firmware Parameter to upload firmware to BfbHub1
     */
    private BfbFirmwareParameter jacBfbHub1Firmware;
    
    /**
     * Firmware download progress of BfbHub1 in percent
     */
    private SimpleFloatParameter jacBfbHub1FirmwareProgress;
    
    
    /**
     * JacUnknownNode
     */
    private GenericNodeIfc specificUnknownNodeIfc;
    
    /**
     * Bis for the unknown node
     */
    private JacBfbBisParameter jacUnknownNodeBis;
    
    /**
     * Jac0 node
     */
    private SpecificJac0NodeIfc specificJac0NodeIfc;
    
    /**
     * Represents state of Hub1
     */
    private SimpleBooleanParameter jacHub1Available;
    
    /**
     * Constructor
     * @param config the configuration
     */
    public JacHardwareAbstraction(Configuration config){
        
        //Configure the parameter for initialization of the JacHub0 Node
        this.jacUsbHub0Firmware = new BfbFirmwareParameter();
        // Every parameter below is created and configured before it is handed to
        // config.addParameter, so it is registered fully set up.
        this.jacUsbHub0Firmware.setDisplayedNameAndUnit("Jac USB Hub0 Firmware", "");
        config.addParameter("JAC_USB_HUB0_FIRMWARE", this.jacUsbHub0Firmware);
        
        // The firmware download handler registered in jacHub0Added writes the node's progress
        // times 100 into this parameter, so it holds percent.
        this.jacUsbHub0FirmwareProgress = new SimpleFloatParameter(0, 0, 100, 1, Parameter.ParameterStorageClass.VOLATILE,
                "5.1", Parameter.ParameterAccessLevel.PAR_READ_ONLY);
        jacUsbHub0FirmwareProgress.setDisplayedNameAndUnit("Jac USB Hub0 Firmware Download Progress", "%");
        config.addParameter("JAC_USB_HUB0_FIRMWARE_DOWNLOAD_PROGRESS", jacUsbHub0FirmwareProgress);
        
        this.jacHub0Bis = new JacBfbBisParameter();
        this.jacHub0Bis.setDisplayedNameAndUnit("Jac USB Hub0 Bis", "");
        config.addParameter("JAC_USB_HUB0_BIS", this.jacHub0Bis);
        
        
        //Configure the parameter for initialization of the JacBfbHub1 Node
        this.jacBfbHub1Firmware = new BfbFirmwareParameter();
        this.jacBfbHub1Firmware.setDisplayedNameAndUnit("Jac Bfb Hub1 Board Firmware", "");
        config.addParameter("JAC_BFB_HUB1_FIRMWARE", this.jacBfbHub1Firmware);
        
        this.jacBfbHub1FirmwareProgress = new SimpleFloatParameter(0, 0, 100, 1, Parameter.ParameterStorageClass.VOLATILE,
                "5.1", Parameter.ParameterAccessLevel.PAR_READ_ONLY);
        jacBfbHub1FirmwareProgress.setDisplayedNameAndUnit("Jac Bfb Hub1 Firmware Download Progress", "%");
        config.addParameter("JAC_BFB_HUB1_FIRMWARE_DOWNLOAD_PROGRESS", jacBfbHub1FirmwareProgress);
        
        this.jacHub1Bis = new JacBfbBisParameter();
        this.jacHub1Bis.setDisplayedNameAndUnit("Jac Hub Hub1 Bis", "");
        config.addParameter("JAC_HUB_HUB1_BIS", this.jacHub1Bis);
        
        
        //Configure the parameter for initialization of the JacUnknownNode Node
        this.jacUnknownNodeBis = new JacBfbBisParameter();
        this.jacUnknownNodeBis.setDisplayedNameAndUnit("Jac Unknown node Bis", "");
        config.addParameter("JAC_UNKNOWN_NODE_BIS", this.jacUnknownNodeBis);
        
        //Configure input and process values for diagnostics
        this.cpuTemperature = new SimpleInt32Parameter(273, 273, 400, 1, Parameter.ParameterStorageClass.VOLATILE,"3", Parameter.ParameterAccessLevel.PAR_READ_ONLY);
        // Holds Kelvin, matching the conversion in updateCpuTemperature; only that method writes
        // it.
        this.cpuTemperature.setLogHeaderInfo(JacGuiGroupDefinitions.JacUtilities.JAC_CPU_TEMP);
        config.addParameter("JAC_CPU_TEMP", this.cpuTemperature, "Jac Cpu Temperature", "K");
        
        this.superCapTemperature = new SimpleInt32Parameter(273, 273, 400, 1, Parameter.ParameterStorageClass.VOLATILE,"3", Parameter.ParameterAccessLevel.PAR_READ_ONLY);
        this.superCapTemperature.setLogHeaderInfo(JacGuiGroupDefinitions.JacUtilities.JAC_SUPERCAP_TEMP);
        config.addParameter("JAC_SUPERCAP_TEMP", this.superCapTemperature, "Jac SuperCap Temperature", "K");
        
        // Filled from telegram.superCapVoltage by the hub1 telegram handler, not by any local
        // measurement.
        this.superCapVoltage = new SimpleInt32Parameter(0, 0, 50, 1, Parameter.ParameterStorageClass.VOLATILE,"2", Parameter.ParameterAccessLevel.PAR_READ_ONLY);
        this.superCapVoltage.setLogHeaderInfo(JacGuiGroupDefinitions.JacUtilities.JAC_SUPERCAP_VOLTAGE);
        config.addParameter("JAC_SUPERCAP_VOLTAGE", this.superCapVoltage, "Jac SuperCap Voltage", "V");
        
        this.supplyVoltage = new SimpleInt32Parameter(0, 0, 50, 1, Parameter.ParameterStorageClass.VOLATILE,"2", Parameter.ParameterAccessLevel.PAR_READ_ONLY);
        this.supplyVoltage.setLogHeaderInfo(JacGuiGroupDefinitions.JacUtilities.JAC_SUPPLY_VOLTAGE);
        config.addParameter("JAC_SUPPLY_VOLTAGE", this.supplyVoltage, "Jac Supply Voltage", "V");
        
        // Receives this object, which implements JacNodeHolderIfc, so the alarm parameter can
        // reach the node getters below. Its value is re-applied whenever hub0 is added.
        this.alarmOutput = new JacAlarmOutputParameter(false, "on", "off", Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PRIVATE, this);
        this.alarmOutput.setLogHeaderInfo(JacGuiGroupDefinitions.JacUtilities.JAC_ALARM_OUTPUT, Parameter.ParameterLogType.NOT_LOGGED);
        config.addParameter("JAC_ALARM_OUTPUT", this.alarmOutput, "Jac alarm output", "");
        
        // Starts false. It becomes true only when jacHub1Connected and jacHub1MessageReceived are
        // both set, and it returns to false when hub1 is removed.
        this.jacHub1Available = new SimpleBooleanParameter(false, "available", "not available", Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_READ_ONLY);
        this.jacHub1Available.setDisplayedNameAndUnit("Jac hub 1 available", "");
        config.addParameter("JAC_HUB1_AVAILABLE", this.jacHub1Available);

    }
    
    /**
     * If this Jac Hub 1 is connected
     */
    private boolean jacHub1Connected = false;
    
    /**
     * If a measurement message from Jac Hub 1 has been received
     */
    private boolean jacHub1MessageReceived = false;
    
    /**
     * Runs under the instance monitor, like the add/remove callbacks, so the hub1 flags below are
     * read and written consistently with jacHub1Added and jacHub1Removed.
     */
    @Override
    public synchronized void hubJac1MeasurementTelegramReceived(HubJac1MeasurementTelegram telegram) {
        this.superCapTemperature.setValueAndUpdate(telegram.superCapTemperature);
        this.superCapVoltage.setValueAndUpdate(telegram.superCapVoltage);
        // Logs only when the value changes, so a steady voltage does not print on every telegram.
        // lastSuperCapVoltage starts at 0, so the first non-zero reading is logged.
        if (this.superCapVoltage.getValue() != this.lastSuperCapVoltage){
            this.lastSuperCapVoltage = this.superCapVoltage.getValue();
            BUtil.println("SuperCap voltage: " + this.lastSuperCapVoltage);
        }
        this.supplyVoltage.setValueAndUpdate(telegram.supplyVoltage);
        // Records the telegram so that a later jacHub1Added can set availability even if the node
        // arrives after the first measurement.
        this.jacHub1MessageReceived = true;
        // Covers the order where the node was added first. The check against false avoids updating
        // a parameter that is already true.
        if (this.jacHub1Connected && (this.jacHub1Available.getValue() == false)){
            this.jacHub1Available.setValueAndUpdate(true);
        }
    }
    
    /**
     * Updates the CPU temperature and returns it; always return -1 on Windows
     * @return the corresponding temperature
     */
    public int updateCpuTemperature() {
        // Starts at -1 so Math.max keeps the highest reading. It stays -1 if no sensor file
        // exists, and -1 is what Windows returns.
        int temp = -1;
        if (!BUtil.isWindows) {
            BufferedReader in = null;
            try {
                temp = -1;
                try {
                    // Scans hwmon0 to hwmon2 and temp1 to temp4, twelve candidate files, and keeps
                    // the maximum. Sensors outside these ranges are not seen.
                    for (int hwMonNum = 0; hwMonNum < 3; hwMonNum++) {
                        for (int tempFileNum = 1; tempFileNum < 5; tempFileNum++) {
                            String fileName = "/sys/class/hwmon/hwmon" + hwMonNum + "/temp" + tempFileNum + "_input";
                            File tempFile = new File(fileName);
                            try {
                                if (tempFile.exists()){
                                    // Example: a file holding "45000" gives 45000 / 1000.0 = 45.0,
                                    // plus 273.15 = 318.15, truncated to 318 K.
                                    temp = Math.max(temp, (int)(273.15f + Float.parseFloat(BFileUtil.readFirstLineOfFile(tempFile)) / 1000.0)); // get temperature in Kelvin, the hwmon input file holds millidegrees Celsius
                                }
                            } catch (Exception e) {
                                // Caught per file, so one unreadable or non-numeric sensor does
                                // not stop the scan of the others.
                                e.printStackTrace();
                            }
                        }
                    }    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stores the result even when it is -1 because no sensor was found.
                this.cpuTemperature.setValueAndUpdate(temp);
            } catch (Exception e) {
                e.printStackTrace();
                temp = -1;
            } finally {
                BUtil.closeIgnoringExceptions(in);
            }
        }
        return temp;
    }
    
    /**
     * Returns the version of jacos as string; returns "windows" on windows
     * @return the version as string
     */
    public String getJacOsVersion() {
        // Stays "unknown" when the command, the file read or the parsing fails.
        String versionString = "unknown";
        if (!BUtil.isWindows) {
            BufferedReader in = null;
            try {
                // Writes apt-cache's "Version: ..." line for the jacos-jac package to a temp file.
                // Splitting on a space then takes the second token, e.g. "Version: 1.2-3" gives
                // "1.2-3".
                JacOsCommand.execOsCommand(" /usr/bin/apt-cache show jacos-jac | grep Version >" + JacUtil.JAC_RAM_TEMP_PATH + "jacos_version.txt");
                in = new BufferedReader(new FileReader(JacUtil.JAC_RAM_TEMP_PATH + "jacos_version.txt"));
                String s = in.readLine();
                // An empty file makes readLine return null, and a line with no space makes index 1
                // invalid. The catch below handles both, leaving "unknown".
                versionString = s.split(" ")[1];
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                BUtil.closeIgnoringExceptions(in);
            }
        } else {
            versionString = "windows";
        }
        return versionString;
    }
    
    /**
     * Returns the version of java as string; uses System.getProperty("java.version") on Windows
     * @return the version as string
     */
    public String getJavaVersion() {
        // The running JVM's own version is the default. It is kept on Windows and whenever the
        // command or the parsing below fails.
        String versionString = System.getProperty("java.version");
        if (!BUtil.isWindows) {
            BufferedReader in = null;
            try {
                // java -fullversion writes to stderr, hence 2>&1 so the line reaches the file. The
                // version sits between double quotes, so splitting on a quote and taking index 1
                // extracts it.
                JacOsCommand.execOsCommand("/usr/bin/java -fullversion >" + JacUtil.JAC_RAM_TEMP_PATH + "java_version.txt 2>&1");
                in = new BufferedReader(new FileReader(JacUtil.JAC_RAM_TEMP_PATH + "java_version.txt"));
                String s = in.readLine();
                versionString = s.split("\"")[1];
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                BUtil.closeIgnoringExceptions(in);
            }
        }
        return versionString;
    }

    /**
     * Keep track of changes in SuperCap voltage
     */
    private float lastSuperCapVoltage = 0;
    
    /**
     * Returns the current SuperCap voltage
     * @return the corresponding voltage in Volt
     */
    public float getSuperCapVoltage() {
        // The int parameter value is widened to float.
        return superCapVoltage.getValue();
    }
    
    /**
     * Order matters: the Bis is bound to the node before it is seeded with the node's stored Bis,
     * and the firmware parameter and progress handler are attached before anything else can use
     * the node.
     */
    public synchronized void jacHub0Added(SpecificHubNodeIfc node) {
        synchronized (this.nodeHolderLock){
            this.specificHubJac0NodeIfc = node;
        }
        // The casts assume the hub object also implements GenericNodeIfc; otherwise a
        // ClassCastException is thrown here, after the reference has already been stored.
        this.jacHub0Bis.registerNodeIfc((GenericNodeIfc) node);
        //Initialize jacHub0Bis with the value stored in the hub
        this.jacHub0Bis.setValue(((GenericNodeIfc) node).getBis());
        this.jacUsbHub0Firmware.registerBfbNodeIfc((GenericNodeIfc) node);
        ((GenericNodeIfc) node).registerFirmwareDownloadEventHandler((state, progress, errorReason) -> this.jacUsbHub0FirmwareProgress.setValueAndUpdate(progress * 100));
        // Sets the alarm output to its own current value so its update runs again now that a hub0
        // node is present.
        this.alarmOutput.setValueAndUpdate(this.alarmOutput.getValue());
    }
    
    /**
     * Clears the reference first, so getters return null before the parameters are detached.
     */
    public synchronized void jacHub0Removed(SpecificHubNodeIfc node) {
        synchronized (this.nodeHolderLock){
            this.specificHubJac0NodeIfc = null;
        }
        this.jacHub0Bis.unregisterNodeIfc();
        this.jacUsbHub0Firmware.unregisterBfbNodeIfc();
    }
    
    /**
     * The Jac0 node is only held for getSpecificJac0Node; no parameters are attached to it.
     */
    public synchronized void jac0Added(SpecificJac0NodeIfc node) {
        synchronized (this.nodeHolderLock){
            this.specificJac0NodeIfc = node;
        }
    }
    
    public synchronized void jac0Removed(SpecificJac0NodeIfc node) {
        synchronized (this.nodeHolderLock){
            this.specificJac0NodeIfc = null;
        }
    }
    
    /**
     * Same wiring as hub0, plus the availability handshake with the telegram handler.
     */
    public synchronized void jacHub1Added(SpecificHubNodeIfc node) {
        synchronized (this.nodeHolderLock){
            this.specificHubJac1NodeIfc = node;
        }
        this.jacHub1Bis.registerNodeIfc((GenericNodeIfc) node);
        //Initialize jacHub1Bis with the value stored in the hub
        this.jacHub1Bis.setValue(((GenericNodeIfc) node).getBis());
        this.jacBfbHub1Firmware.registerBfbNodeIfc((GenericNodeIfc) node);
        ((GenericNodeIfc) node).registerFirmwareDownloadEventHandler((state, progress, errorReason) -> this.jacBfbHub1FirmwareProgress.setValueAndUpdate(progress * 100));
        this.jacHub1Connected  = true;
        // Covers the order where a telegram arrived first. jacHub1MessageReceived is never reset,
        // so re-adding hub1 after removal marks it available at once.
        if (this.jacHub1MessageReceived && (this.jacHub1Available.getValue() == false)){
            this.jacHub1Available.setValueAndUpdate(true);
        }
    }
    
    /**
     * Availability is cleared before the reference, so hub1 is already reported unavailable by the
     * time the getter returns null.
     */
    public synchronized void jacHub1Removed(SpecificHubNodeIfc node) {
        this.jacHub1Connected  = false;
        this.jacHub1Available.setValueAndUpdate(false);
        synchronized (this.nodeHolderLock){
            this.specificHubJac1NodeIfc = null;
        }
        this.jacHub1Bis.unregisterNodeIfc();
        this.jacBfbHub1Firmware.unregisterBfbNodeIfc();
    }
    
    /**
     * Only one unknown node is held; adding a second one replaces the reference, and the unknown
     * Bis is re-registered to the new node.
     */
    public synchronized void jacUnknownNodeAdded(GenericNodeIfc node) {
        synchronized (this.nodeHolderLock){
            this.specificUnknownNodeIfc = node;
        }
        this.jacUnknownNodeBis.registerNodeIfc(node);
        
        //This can be a unknown node on the Hub0 directly or if the Hub1 is not available at all on the Hub0 indirectly
        //If we have a unknown node on Hub0 directly --> we need a different Bis Parameter to handle the future BIS
        if (node.getPosition().equals(new BfbTreePosition(ComPortHandler.jacHubs))){
            // The unknown node sits at the hub root position itself, so hub0's Bis parameter is
            // pointed at it.
            this.jacHub0Bis.registerNodeIfc(node);
        } else if (node.getPosition().equals(new BfbTreePosition(ComPortHandler.jacHubs, 0))){
            // The unknown node sits at child 0 under the hubs, the place hub1 normally takes, so
            // hub1's Bis parameter is pointed at it.
            this.jacHub1Bis.registerNodeIfc(node);
        }
    }
    
    /**
     * Mirrors jacUnknownNodeAdded by position. It clears the single reference even if the node
     * removed is not the one currently held.
     */
    public synchronized void jacUnknownNodeRemoved(GenericNodeIfc node) {
        synchronized (this.nodeHolderLock){
            this.specificUnknownNodeIfc = null;
        }
        this.jacUnknownNodeBis.unregisterNodeIfc();
        if (node.getPosition().equals(new BfbTreePosition(ComPortHandler.jacHubs))){
            this.jacHub0Bis.unregisterNodeIfc();
        } else if (node.getPosition().equals(new BfbTreePosition(ComPortHandler.jacHubs, 0))){
            this.jacHub1Bis.unregisterNodeIfc();
        }
    }
    
    /**
     * Returns null while no hub0 node is present.
     */
    @Override
    public SpecificHubNodeIfc getSpecificJacUsbHub0Node() {
        synchronized (this.nodeHolderLock){
            return this.specificHubJac0NodeIfc;
        }
    }
    
    /**
     * Returns null while no hub1 node is present, including after jacHub1Removed.
     */
    @Override
    public SpecificHubNodeIfc getSpecificJacBfbHub1Node() {
        synchronized (this.nodeHolderLock){
            return this.specificHubJac1NodeIfc;
        }
    }
    
    /**
     * Returns only the most recently added unknown node, or null once any unknown node has been
     * removed.
     */
    @Override
    public GenericNodeIfc getSpecificJacUnknownBfbNode(){
        synchronized (this.nodeHolderLock){
            return this.specificUnknownNodeIfc;
        }

    }
    
    /**
     * Returns null until jac0Added runs and again after jac0Removed.
     */
    @Override
    public SpecificJac0NodeIfc getSpecificJac0Node() {
        synchronized (this.nodeHolderLock){
            return this.specificJac0NodeIfc;
        }
    }
    
    
    
}
