/*
 * Builds a text report of the system's hardware identity (JAC controller, CU/5 IO board, HMI
 * panels, BSNL IO board, LN2 level sensor, CMU CCA, turbo pump and probehead) and stores it in the
 * system info parameter. initialize looks up every source parameter in the Configuration and
 * parses the JAC Bis once. loop is called periodically: it logs changes to two probehead text
 * values and uses a cycle counter to choose how updateSystemInfo runs. updateSystemInfo rebuilds
 * only the sections whose source changed, keeps each section in its own field, and joins them all
 * onto the parameter's default text. initialize must run before loop, because loop dereferences
 * the parameters that initialize looks up.
 */
package ch.bruker.cu5.logic.feature;

import ch.bruker.jac.JacUtil;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.JacBis;
import ch.bruker.jac.config.JacBisParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.jac.config.SystemInfoParameter;
import ch.bruker.jac.hal.JacBfbBisParameter;
import ch.bruker.util.BUtil;
import ch.bruker.util.Bis;

public class SystemInfoLogger {
    private Cu5Modules cu5Modules;

    /**
     * Counts loop calls since initialize or restart and selects the update mode: below 80, exactly
     * 80, or above 80. Being an int, it wraps to a negative value after Integer.MAX_VALUE
     * increments, which would send loop back into the first branch.
     */
    private int timer = 0;

    private String jacBisInfo;
    private String cu5BisAdditionalInfo;
    private String cu5IoBdInfo;
    private String bfbHmiInfo;
    /**
     * The MRI HMI, BSNL IO board and LN2 sections start as empty strings because they are only
     * built on MRI systems or BSNL systems. When they are skipped they add nothing to the report
     * and still pass the null checks before publishing.
     */
    private String bfbHmiMriInfo = "";
    private String bsnlIoBdInfo = "";
    private String ln2SensorInfo = "";
    /**
     * These sections start null, and the report is not published until each of them has been
     * built.
     */
    private String cmuCcaInfo;
    private String tpInfo;
    private String picsInfo;

    private SystemInfoParameter systemInfo;
    private EnumParameter systemType;

    /**
     * The last-seen values start empty, so the first loop logs any non-empty PICS name or customer
     * info once.
     */
    private String oldPicsName = "";
    private String oldPicsId = "";
    private String oldPicsSN = "";
    private String oldTopspinCustomerInfo = "";

    private StringParameter tpElecName;
    private String oldTpElecName = "";
    private StringParameter tpHwVersion;
    private String oldTpHwVersion = "";
    private StringParameter tpFwVersion;
    private String oldTpFwVersion = "";

    private JacBfbBisParameter cu5IoBdBis;
    private JacBfbBisParameter bfbHmiBis;
    private JacBfbBisParameter bfbHmiMriBis;
    private JacBfbBisParameter bsnlIoBdBis;
    private JacBfbBisParameter ln2SensorBis;
    private JacBfbBisParameter cmuCcaBis;

    /**
     * config is not used here; every field except cu5Modules stays unset until initialize runs.
     */
    public SystemInfoLogger(Configuration config, Cu5Modules cu5Modules) {
        super();
        this.cu5Modules = cu5Modules;
    }

    public void initialize(Configuration config) {
        timer = 0;
        systemInfo = (SystemInfoParameter) config.getParameter("JAC_SYSTEM_INFO");
        systemType = (EnumParameter) config.getParameter("JAC_SYSTEM_TYPE");
        try {
            // Two newlines separate the parameter's default text from the first section of the
            // report.
            cu5BisAdditionalInfo = "\n\n";
        } catch (Exception e) {
            cu5BisAdditionalInfo = "\n\n";
        }
        JacBisParameter jacBis = (JacBisParameter) config.getParameter("JAC_BIS");
        try {
            // The JAC Bis is parsed only here, so later changes to it are not reflected until
            // initialize is called again.
            JacBis jacBisParsed = new JacBis(jacBis.getValue().getBytes());
            jacBisInfo = "Jac: " + jacBisParsed.productionGroup.getProductID() + " "
                    + jacBisParsed.nameGroup.getName() + "\n";
            jacBisInfo += "ECL: " + jacBisParsed.productionGroup.getECL() + "\n";
            jacBisInfo += "Serial Number: " + jacBisParsed.productionGroup.getSerialNumber() + "\n\n";
        } catch (Exception e) {
            // If parsing fails, the raw value goes into the report, so the JAC section has text
            // whether or not parsing succeeds.
            jacBisInfo = "Invalid JAC Bis:\n" + jacBis.getValue() + "\n\n";
        }
        // These parameters are cached here and read again on every updateSystemInfo call.
        cu5IoBdBis = (JacBfbBisParameter) config.getParameter("CU5_IO_BOARD_BIS");
        bfbHmiBis = (JacBfbBisParameter) config.getParameter("BFB_HMI_BIS");
        bfbHmiMriBis = (JacBfbBisParameter) config.getParameter("BFB_HMI_MRI_BIS");
        bsnlIoBdBis = (JacBfbBisParameter) config.getParameter("BSNL_IO_BOARD_BIS");
        ln2SensorBis = (JacBfbBisParameter) config.getParameter("LN2_LEVEL_SENOSR_BIS");
        cmuCcaBis = (JacBfbBisParameter) config.getParameter("CMU_CCA_BIS");
        tpElecName = (StringParameter) config.getParameter("TURBOPUMP_ELEC_NAME");
        tpHwVersion = (StringParameter) config.getParameter("TURBOPUMP_HW_VERSION");
        tpFwVersion = (StringParameter) config.getParameter("TURBOPUMP_FW_VERSION");
    }

    /**
     * Only the counter is reset, so the 80-cycle grace period starts over. The cached sections and
     * last-seen values are kept.
     */
    public void restart() {
        timer = 0;
    }

    public void loop() {
        // This only logs the change; the probehead section itself is rebuilt in updateSystemInfo.
        if (!oldPicsName.equals(cu5Modules.picsName.getValue())) {
            BUtil.println("Parameter Changed PICS_NAME: \""
                    + cu5Modules.picsName.getValue() + "\"");
            oldPicsName = cu5Modules.picsName.getValue();
        }
        if (!oldTopspinCustomerInfo.equals(cu5Modules.topspinCustomerInfo.getValue())) {
            BUtil.println("Parameter Changed TOPSPIN_CUSTOMER_INFO: \""
                    + cu5Modules.topspinCustomerInfo.getValue() + "\"");
            oldTopspinCustomerInfo = cu5Modules.topspinCustomerInfo.getValue();
        }
        // During the first 80 cycles only try to build the info while it is invalid,
        // then force it once, afterwards rebuild it on every change.
        if (timer < 80) {
            if (!systemInfo.isValid()) {
                // With both flags false, the first parse failure returns at once and leaves the
                // later sections unprocessed. Each change flag is cleared before parsing, so a
                // value that failed here is not parsed again until it changes or the forced update
                // at cycle 80 runs.
                updateSystemInfo(false, false);
            }
        } else if (timer == 80) {
            if (!systemInfo.isValid()) {
                // The forced pass rereads every source regardless of change flags, and it writes
                // "Invalid" text for any source that fails. This lets a report be published even
                // when some hardware never delivered a valid Bis.
                updateSystemInfo(true, false);
            }
        } else {
            // From cycle 81 on, only changed sources are rebuilt, and a failure is recorded as
            // invalid text instead of aborting the update.
            updateSystemInfo(false, true);
        }
        timer++;
    }

    /**
     * forceUpdate rebuilds every section. forceUpdateIfChange keeps change detection but turns
     * parse failures into placeholder text. With neither flag set, a failure makes the method
     * return before anything is published. change records whether any section was rebuilt during
     * this call.
     */
    private void updateSystemInfo(boolean forceUpdate, boolean forceUpdateIfChange) {
        boolean change = false;
        // The same pattern repeats for each Bis: clear the flag, mark a change, parse the bytes,
        // and format product ID, name, ECL and serial number.
        if (cu5IoBdBis.hasChangedValue() || forceUpdate) {
            cu5IoBdBis.clearChange();
            change = true;
            try {
                Bis cu5IoBisParsed = new Bis(cu5IoBdBis.getValue().getBytes());
                cu5IoBdInfo = "CU/5 IO Board: " + cu5IoBisParsed.productionGroup.getProductID() + " "
                        + cu5IoBisParsed.nameGroup.getName() + "\n";
                cu5IoBdInfo += "ECL: " + cu5IoBisParsed.productionGroup.getECL() + "\n";
                cu5IoBdInfo += "Serial Number: " + cu5IoBisParsed.productionGroup.getSerialNumber() + "\n\n";
            } catch (Exception e) {
                if (forceUpdate || forceUpdateIfChange) {
                    cu5IoBdInfo = "Invalid CU/5 IO Board Bis:\n" + cu5IoBdBis.getValue() + "\n\n";
                } else {
                    return;
                }
            }
        }
        if (bfbHmiBis.hasChangedValue() || forceUpdate) {
            bfbHmiBis.clearChange();
            change = true;
            try {
                Bis hmiBisParser = new Bis(bfbHmiBis.getValue().getBytes());
                bfbHmiInfo = "Bfb Hmi: " + hmiBisParser.productionGroup.getProductID() + " "
                        + hmiBisParser.nameGroup.getName() + "\n";
                bfbHmiInfo += "ECL: " + hmiBisParser.productionGroup.getECL() + "\n";
                bfbHmiInfo += "Serial Number: " + hmiBisParser.productionGroup.getSerialNumber() + "\n\n";
            } catch (Exception e) {
                if (forceUpdate || forceUpdateIfChange) {
                    bfbHmiInfo = "Invalid HMI Bis:\n" + bfbHmiBis.getValue() + "\n\n";
                } else {
                    return;
                }
            }
        }
        // The MRI HMI is only read when the system type maps to CU5_MRI. On other systems its
        // section stays empty and its change flag is left set.
        if (JacUtil.getSystemType(systemType.getValue()) == JacPublicDefinitions.SystemType.CU5_MRI
                && (bfbHmiMriBis.hasChangedValue() || forceUpdate)) {
            bfbHmiMriBis.clearChange();
            change = true;
            try {
                Bis hmiBisParser = new Bis(bfbHmiMriBis.getValue().getBytes());
                bfbHmiMriInfo = "Mri Bfb Hmi: " + hmiBisParser.productionGroup.getProductID() + " "
                        + hmiBisParser.nameGroup.getName() + "\n";
                bfbHmiMriInfo += "ECL: " + hmiBisParser.productionGroup.getECL() + "\n";
                bfbHmiMriInfo += "Serial Number: " + hmiBisParser.productionGroup.getSerialNumber() + "\n\n";
            } catch (Exception e) {
                if (forceUpdate || forceUpdateIfChange) {
                    bfbHmiMriInfo = "No or invalid MRI HMI Bis:\n" + bfbHmiMriBis.getValue() + "\n\n";
                } else {
                    return;
                }
            }
        }
        // The BSNL IO board and LN2 sensor sections are only rebuilt on BSNL systems. Otherwise
        // they keep their last text, which is empty unless they were built earlier.
        if (cu5Modules.bsnlSystem.getValue()) {
            if (bsnlIoBdBis.hasChangedValue() || forceUpdate) {
                bsnlIoBdBis.clearChange();
                change = true;
                try {
                    Bis bsnlIoBisParsed = new Bis(bsnlIoBdBis.getValue().getBytes());
                    bsnlIoBdInfo = "BSNL IO Board: " + bsnlIoBisParsed.productionGroup.getProductID() + " "
                            + bsnlIoBisParsed.nameGroup.getName() + "\n";
                    bsnlIoBdInfo += "ECL: " + bsnlIoBisParsed.productionGroup.getECL() + "\n";
                    bsnlIoBdInfo += "Serial Number: " + bsnlIoBisParsed.productionGroup.getSerialNumber() + "\n\n";
                } catch (Exception e) {
                    if (forceUpdate || forceUpdateIfChange) {
                        bsnlIoBdInfo = "No or invalid BSNL IO Board Bis:\n" + bsnlIoBdBis.getValue() + "\n\n";
                    } else {
                        return;
                    }
                }
            }
            if (ln2SensorBis.hasChangedValue() || forceUpdate) {
                ln2SensorBis.clearChange();
                change = true;
                try {
                    Bis ln2SensorBisParsed = new Bis(ln2SensorBis.getValue().getBytes());
                    ln2SensorInfo = "Ln2 Level Sensor: " + ln2SensorBisParsed.productionGroup.getProductID() + " "
                            + ln2SensorBisParsed.nameGroup.getName() + "\n";
                    ln2SensorInfo += "ECL: " + ln2SensorBisParsed.productionGroup.getECL() + "\n";
                    ln2SensorInfo += "Serial Number: " + ln2SensorBisParsed.productionGroup.getSerialNumber() + "\n\n";
                } catch (Exception e) {
                    if (forceUpdate || forceUpdateIfChange) {
                        ln2SensorInfo = "No or invalid Ln2 Level Sensor Bis:\n" + ln2SensorBis.getValue() + "\n\n";
                    } else {
                        return;
                    }
                }
            }
        }
        if (cmuCcaBis.hasChangedValue() || forceUpdate) {
            cmuCcaBis.clearChange();
            change = true;
            try {
                Bis cmuCcaBisParsed = new Bis(cmuCcaBis.getValue().getBytes());
                cmuCcaInfo = "CMU CCA: " + cmuCcaBisParsed.productionGroup.getProductID() + " "
                        + cmuCcaBisParsed.nameGroup.getName() + "\n";
                cmuCcaInfo += "ECL: " + cmuCcaBisParsed.productionGroup.getECL() + "\n";
                cmuCcaInfo += "Serial Number: " + cmuCcaBisParsed.productionGroup.getSerialNumber() + "\n\n";
            } catch (Exception e) {
                if (forceUpdate || forceUpdateIfChange) {
                    cmuCcaInfo = "No or invalid CMU CCA Bis:\n" + cmuCcaBis.getValue() + "\n\n";
                } else {
                    return;
                }
            }
        }
        {
            // Turbo pump values are plain strings with no change flag, so they are compared with
            // the last values seen. For example, a new firmware string alone is enough to rebuild
            // the section.
            String tempTpElecName = tpElecName.getValue();
            String tempTpHwVersion = tpHwVersion.getValue();
            String tempTpFwVersion = tpFwVersion.getValue();
            if (!tempTpElecName.equals(oldTpElecName) || !tempTpHwVersion.equals(oldTpHwVersion)
                    || !tempTpFwVersion.equals(oldTpFwVersion) || forceUpdate) {
                oldTpElecName = tempTpElecName;
                oldTpHwVersion = tempTpHwVersion;
                oldTpFwVersion = tempTpFwVersion;
                change = true;
                try {
                    tpInfo = "Turbo Pump: \n";
                    tpInfo += "Name: " + tempTpElecName + "\n";
                    tpInfo += "Hardware: " + tempTpHwVersion + "\n";
                    tpInfo += "Firmware: " + tempTpFwVersion + "\n\n";
                } catch (Exception e) {
                    if (forceUpdate || forceUpdateIfChange) {
                        tpInfo = "No TP Info\n\n";
                    } else {
                        return;
                    }
                }
            }

        }
        {
            // Only the probehead product ID and serial number trigger a rebuild. The name is read
            // into the text, but a change of name alone does not refresh this section.
            String picsId = cu5Modules.picsProductionProductId.getValue();
            String picsSN = cu5Modules.picsProductionSerialNumber.getValue();
            if (!picsId.equals(this.oldPicsId) || !picsSN.equals(this.oldPicsSN) || forceUpdate) {
                this.oldPicsId = picsId;
                this.oldPicsSN = picsSN;
                change = true;
                try {
                    picsInfo = "Probehead: \n";
                    picsInfo += "Product Id: " + picsId + "\n";
                    picsInfo += "SN: " + picsSN + "\n";
                    picsInfo += "Name: " + cu5Modules.picsName.getValue() + "\n\n";
                } catch (Exception e) {
                    if (forceUpdate || forceUpdateIfChange) {
                        picsInfo = "No PICS Info\n\n";
                    } else {
                        return;
                    }
                }
            }
        }
        // The report is published only if a section changed in this call and every section that
        // starts as null has been built. For example, before cycle 80, the report stays
        // unpublished until every source has parsed once. bfbHmiMriInfo is not checked because it
        // starts empty.
        if (change && cu5BisAdditionalInfo != null && jacBisInfo != null && cu5IoBdInfo != null
                && bfbHmiInfo != null && bsnlIoBdInfo != null && ln2SensorInfo != null && cmuCcaInfo != null
                && tpInfo != null && picsInfo != null) {
            // Sections are appended in a fixed order after the parameter's default text. The
            // result is printed to standard output and stored with setValidValue. loop's first two
            // branches check isValid on this parameter to decide whether to build the report.
            String info = systemInfo.getDefaultValue();
            info += cu5BisAdditionalInfo;
            info += jacBisInfo;
            info += cu5IoBdInfo;
            info += bfbHmiInfo;
            info += bfbHmiMriInfo;
            info += bsnlIoBdInfo;
            info += ln2SensorInfo;
            info += cmuCcaInfo;
            info += tpInfo;
            info += picsInfo;
            System.out.println(info);
            systemInfo.setValidValue(info);
        }

    }
}
