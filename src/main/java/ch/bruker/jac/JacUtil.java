/*
 * Holds the JAC device catalogue and the file layout the application works in, and scans the
 * subsystem firmware directory for the newest firmware image. Each path constant is fixed at class
 * initialization from BUtil.isWindows: on Windows it points under C:/TEMP/jac, elsewhere under
 * /tmp, /opt/jac and /media. On Windows, setFlashPath can add a prefix to four non-final flash
 * paths, so it has to run before createPaths and before any firmware search meant to use the
 * prefixed locations. getMspFirmwareDate relies on getFirmwareFiles for the recursive directory
 * walk.
 */
package ch.bruker.jac;

import ch.bruker.jac.config.JacPublicDefinitions.SystemType;
import ch.bruker.util.BUtil;

import java.io.File;
import java.util.Vector;

public class JacUtil {
	
	/**
	 * Ties each device kind to its SystemType number, its firmware namespace string and its own
	 * multicast identifier. Neither string is unique: CU5 and CU5_MRI share "cu5", three BMPC
	 * constants share "mms-bmpc-3", and many constants share an identifier, so a string can't be
	 * mapped back to one constant.
	 */
	public enum FirmwareNameSpace {
		JAC(SystemType.JAC.value, "jac", "JAC_JAC_DEVICE_ADVERTISER_SERVICE"),
		PCU(SystemType.PCU.value, "pcu", "JAC_PCU_DEVICE_ADVERTISER_SERVICE"),
		CMU_RS(SystemType.CMURS.value, "cmu-rs", "JAC_DEVICE_ADVERTISER_SERVICE"),
		CMU_BNL(SystemType.CMUBNL.value, "cmu-bnl", "JAC_DEVICE_ADVERTISER_SERVICE"),
		CMU_BHNL(SystemType.CMUBHNL.value, "cmu-bhnl","JAC_DEVICE_ADVERTISER_SERVICE" ),
		CMU_RZ(SystemType.CMURZ.value, "cmu-rz", "JAC_DEVICE_ADVERTISER_SERVICE"),
		CMU_CF(SystemType.CMUCF.value, "cmu-cf", "JAC_CMU_AUX_DEVICE_ADVERTISER_SERVICE"),
		LEVEL_SENSOR(SystemType.LEVELSENSOR.value, "levelsensor", "JAC_LEVELSENSOR_DEVICE_ADVERTISER_SERVICE"),
		ALPHA_POLARIZER(SystemType.ALPHA_POLARIZER.value, "alpha", "JAC_ALPHA_DEVICE_ADVERTISER_SERVICE"),
		CU5(SystemType.CU5.value, "cu5", "JAC_CU5_DEVICE_ADVERTISER_SERVICE"),
		CU5_MRI(SystemType.CU5_MRI.value, "cu5", "JAC_CU5_DEVICE_ADVERTISER_SERVICE"),
		RETROFIT_CU(SystemType.RETROFIT_CU.value, "retrofit-cu", "JAC_RETROFIT_CU_DEVICE_ADVERTISER_SERVICE"),
		RETROFIT_BMPC(SystemType.RETROFIT_BMPC.value, "retrofit-bmpc", "JAC_RETROFIT_BMPC__DEVICE_ADVERTISER_SERVICE"),
		MMS_BMU_50_USR(SystemType.MMS_BMU_50_USR.value, "mms-bmu-50-usr", "JAC_MMS_DEVICE_ADVERTISER_SERVICE"),
		MMS_BMU_51_US_R(SystemType.MMS_BMU_51_US_R.value, "mms-bmu-51-us-r", "JAC_MMS_DEVICE_ADVERTISER_SERVICE"),
		MMS_BMU_52_US(SystemType.MMS_BMU_52_US.value, "mms-bmu-52-us", "JAC_MMS_DEVICE_ADVERTISER_SERVICE"),
		MMS_BMU_53_CF(SystemType.MMS_BMU_53_CF.value, "mms-bmu-53-cf", "JAC_MMS_DEVICE_ADVERTISER_SERVICE"),
		MMS_BMPC_3_21T_FTMS(SystemType.MMS_BMPC_3_21T_FTMS.value, "mms-bmpc-3", "JAC_MMS_BMPC_DEVICE_ADVERTISER_SERVICE"),
		MMS_BMPC_3(SystemType.MMS_BMPC_3.value, "mms-bmpc-3", "JAC_MMS_BMPC_DEVICE_ADVERTISER_SERVICE"),
		MMS_BMPC_3_AEON(SystemType.MMS_BMPC_3_AEON.value, "mms-bmpc-3", "JAC_MMS_BMPC_DEVICE_ADVERTISER_SERVICE"),
		MASCRP_LIFT(SystemType.MASCRP_LIFT.value, "mascrp-lift", "JAC_MASCRP_LIFT_DEVICE_ADVERTISER_SERVICE"),
		CFPU(SystemType.MMS_CFPU.value, "cfpu", "JAC_CFPU_ADVERTISER_SERVICE"),
		DDNP(SystemType.DDNP.value, "ddnp", "JAC_DDNP_ADVERTISER_SERVICE"),
		MASCRP_PUMPSTATION(SystemType.MASCRP_PUMPSTATION.value, "mascrp-pumpstation", "JAC_MASCRP_PUMPSTATION_ADVERTISER_SERVICE")
		
		;
				
		public final int systemType;
		public final String value;
		public final String specificMulticastIdentifier;
		private FirmwareNameSpace(int systemType, String value, String specificMulticastIdentifier) {
			this.systemType = systemType;
			this.value = value;
			this.specificMulticastIdentifier = specificMulticastIdentifier;
		}
		
		public String getMulticastSpecificId(){
			return specificMulticastIdentifier;
		}
	}

	/**
	 * Root of the RAM temp tree; the client, cmd and livelog paths below are built from it at
	 * class initialization, so they follow the same platform choice and never change later.
	 */
	public static final String JAC_RAM_TEMP_PATH = BUtil.isWindows ? "C:/TEMP/jac/tmp/" : "/tmp/jac/app/";
	
	public static final String JAC_CLIENT_RAM_TEMP_PATH = JAC_RAM_TEMP_PATH + "client/"; 

	
	public static final String JAC_CMD_RAM_TEMP_PATH = JAC_RAM_TEMP_PATH + "cmd/";
	public static final String JAC_CMD_APP_TO_OS_RAM_TEMP_PATH = JAC_CMD_RAM_TEMP_PATH + "app_to_os/";
	public static final String JAC_CMD_OS_TO_APP_RAM_TEMP_PATH = JAC_CMD_RAM_TEMP_PATH + "os_to_app/";
	
	public static final String JAC_LIVELOG_RAM_TEMP_PATH = JAC_RAM_TEMP_PATH + "livelog/"; 
	
	public static final String JAC_SYSOUT_DIR = "/var/log/jac/";
	public static String SYSOUT_FILENAME = "jac.log";
	
	
	public static final String JAC_FIRMWARE_PATH = BUtil.isWindows ? "C:/TEMP/jac/tmp/firmware/" : "/tmp/jac/firmware/";
	
	public static final String JAC_FLASH_PATH = BUtil.isWindows ? "C:/TEMP/jac/opt/flash/" : "/opt/jac/flash/";
	
	public static final String JAC_PARAM_FLASH_PATH = JAC_FLASH_PATH + "param/"; 
	
	/**
	 * These flash paths are not final so that setFlashPath can prefix them on Windows.
	 */
	public static String JAC_JAR_FLASH_PATH = "/opt/jac/jar/";

	public static String JAC_SUBSYSTEM_FIRMWARE_FLASH_PATH = "/opt/jac/subsystem_firmware/";
	public static String JAC_SERVICE_GUI_FLASH_PATH = "/opt/jac/user_software/servicegui/";
	public static String JAC_CURRENT_FIRMWARE_FLASH_PATH = BUtil.isWindows ? "current_firmware/" : "/opt/jac/current_firmware/";
	public static String JAC_USER_MANUAL_FLASH_PATH = "/opt/jac/docu/user_manual/";
	/**
	 * Does nothing except on Windows, where it prefixes the jar, subsystem firmware, service GUI
	 * and user manual paths; with flashPath "D:/jac" the jar path becomes "D:/jac/opt/jac/jar/".
	 */
	public static void setFlashPath(String flashPath) {
		if( ! BUtil.isWindows )
			return;
		
		// A repeated call with the same prefix finds the jar path already starting with it and
		// leaves all four paths alone, so the prefix is applied once; the jar path's state decides
		// for all four.
		if( ! JAC_JAR_FLASH_PATH.startsWith(flashPath) ){
			JAC_JAR_FLASH_PATH = flashPath + JAC_JAR_FLASH_PATH;
			JAC_SUBSYSTEM_FIRMWARE_FLASH_PATH = flashPath + JAC_SUBSYSTEM_FIRMWARE_FLASH_PATH;
			JAC_SERVICE_GUI_FLASH_PATH = flashPath + JAC_SERVICE_GUI_FLASH_PATH;
			JAC_USER_MANUAL_FLASH_PATH = flashPath + JAC_USER_MANUAL_FLASH_PATH;
		}
	}
	public static String SERVICE_TOOL_FILENAME = "ServiceGui.jar";
	public static String USER_MANUAL_FILENAME = "UserManual.pdf";
	
	
	public static final String JAC_USB_FLASH_PATH = BUtil.isWindows ? "C:/TEMP/jac/usbflash/" : "/media/jacUsb/"; 
	
	public static final String JAC_LOG_USB_FLASH_PATH = JAC_USB_FLASH_PATH + "log/"; 
	
	public static final String JAC_PARAM_USB_FLASH_PATH = JAC_USB_FLASH_PATH + "param/"; 
	
	public static final String JAC_CURRENT_FIRMWARE_USB_FLASH_PATH = JAC_USB_FLASH_PATH + "current_firmware/"; 

	/**
	 * Creates the RAM temp and flash directories; it uses the current JAC_JAR_FLASH_PATH, so call
	 * it after setFlashPath. mkdirs also makes missing parents and signals failure by returning
	 * false, so only unexpected exceptions reach the catch.
	 */
	public static void createPaths(){
		try {
			new File(JAC_CLIENT_RAM_TEMP_PATH).mkdirs();
			new File(JAC_CMD_APP_TO_OS_RAM_TEMP_PATH).mkdirs();
			new File(JAC_FLASH_PATH).mkdirs();
			new File(JAC_JAR_FLASH_PATH).mkdirs();
			new File(JAC_PARAM_FLASH_PATH).mkdirs();
			new File(JAC_CMD_RAM_TEMP_PATH).mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Creates the log, param and current_firmware folders on the USB flash location, including the
	 * base folder itself if it is absent.
	 */
	public static void createUsbFlashPaths(){
		try {
			new File(JAC_LOG_USB_FLASH_PATH).mkdirs();
			new File(JAC_PARAM_USB_FLASH_PATH).mkdirs();
			new File(JAC_CURRENT_FIRMWARE_USB_FLASH_PATH).mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the .bin image for name with the greatest stamp anywhere under
	 * JAC_SUBSYSTEM_FIRMWARE_FLASH_PATH, appends its absolute path to pathToFirmware as a second
	 * result, and returns the stamp. It returns null when no stamp sorts above "000000" or the
	 * scan throws. A null return doesn't mean the buffer is untouched: a file chosen before an
	 * exception is still appended.
	 */
	public static String getMspFirmwareDate(StringBuffer pathToFirmware, String name){
		String mspDate = "000000";
		File mspFirmwareFile = null;
		String fileBody = name + "_firmware_";
		BUtil.println("searching file '" + name + "_firmware_JJMMDD'");
		try {
			Vector<File> allFirmwareFiles = getFirmwareFiles(new File(JAC_SUBSYSTEM_FIRMWARE_FLASH_PATH), fileBody);
			if( ! allFirmwareFiles.isEmpty() ){  
				for (File firmwareFile : allFirmwareFiles) {
					// the date is the part after the second '_' up to the extension
					String filename = firmwareFile.getName();
					// For "pcu_firmware_JJMMDD.bin", split("_") gives ["pcu", "firmware",
					// "JJMMDD.bin"], and the split on "." below keeps "JJMMDD".
					String fileEnd = filename.split("_")[2];
					String tmpDate = fileEnd.split("\\.")[0];
					// Stamps are compared as text, which orders equal-length digit strings
					// numerically; on equal stamps the first file found stays chosen.
					if( tmpDate.compareTo(mspDate) > 0 ){
						mspDate = tmpDate;
						mspFirmwareFile = firmwareFile;
					}
				}
			}
		} catch (Exception e) {
			// Forces a null return even if a file was already chosen.
			mspDate = null;
			e.printStackTrace();
		}
		if( mspFirmwareFile != null ){
			pathToFirmware.append(mspFirmwareFile.getAbsolutePath());
		}
		// If the "000000" seed is still there, no file was picked, and this is reported as null
		// like a failed scan.
		return "000000".equals(mspDate) ? null : mspDate;
	}
	
	/**
	 * Walks subsystemFirmwareDir depth-first and collects each non-directory whose name contains
	 * fileBody and ends in ".bin"; given a single file, it returns that file alone or an empty
	 * list.
	 */
	public static Vector<File> getFirmwareFiles(File subsystemFirmwareDir, String fileBody) {
		Vector<File> fileList = new Vector<File>();
		if( subsystemFirmwareDir.isDirectory() ){
			File[] subFiles = subsystemFirmwareDir.listFiles();
			// listFiles returns null when the directory can't be read, and the directory is then
			// treated as empty.
			if( subFiles != null ){
				for (File childFile : subFiles) {
					fileList.addAll(getFirmwareFiles(childFile, fileBody));
				}
			}
		}else if( subsystemFirmwareDir.getName().contains(fileBody) && subsystemFirmwareDir.getName().endsWith(".bin") ){
			fileList.add(subsystemFirmwareDir);
		}
		return fileList;
	}

	
	

	/**
	 * Multicast identifier covering all JAC devices, in contrast to the per-kind FirmwareNameSpace
	 * identifiers.
	 */
	public static String MULTICAST_IDENTIFIER_ALL_JAC_DEVICES = "JAC_ALL_DEVICE_ADVERTISER_SERVICE";
	/**
	 * Indexes SystemType.values() by declaration order; a negative or too large value throws
	 * ArrayIndexOutOfBoundsException and yields SystemType.UNDEFINED, so null is never returned.
	 */
	public static SystemType getSystemType(int systemTypeValue) {
		SystemType systemType = null;
		try{
			systemType = SystemType.values()[systemTypeValue];
		}catch (Exception e) {
			systemType = SystemType.UNDEFINED;
		}
		return systemType;
	}
	
}
