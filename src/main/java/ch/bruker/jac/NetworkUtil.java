/*
 * Gives each network endpoint a fixed proxy address and links each proxied device to a display
 * label, a proxy identifier and one of those endpoints. Firmware-bearing devices take their
 * identifier from JacUtil.FirmwareNameSpace.value, so changing a namespace string there changes it
 * here too. The modem, UPS, power supply and display PC entries carry literal identifiers.
 */
package ch.bruker.jac;

public class NetworkUtil {

	/**
	 * One constant per endpoint; HttpProxyDevice refers to these, so several devices can point at
	 * the same endpoint.
	 */
	public enum HttpProxyIp {
		JAC("10.236.99.77"),
		COOLING_DEVICE("10.236.99.56"),
		CMU("10.236.99.57"),
		HE_LEVELSENS("10.236.99.59"),
		ALPHA("10.236.99.60"),
		CMU_SECONDARY_MAGNET("10.236.99.61"),
		MMS("10.236.99.62"),
		MASCRP_LIFT("10.236.99.63"),
		CFPU("10.236.99.64"),
		DDNP("10.236.99.65"),
		MASCRP_PUMPSTATION("10.236.99.66"),
		MMS_MODEM("10.236.99.2"),
		MMS_UPS("10.236.99.3"),
		MAGNET_PS("10.236.99.4"),
		MMS_DISPLAY_PC("10.236.99.5");
		
		public final String address;
		private HttpProxyIp(String proxyAddress) {
			this.address = proxyAddress;
		}
	}
	/**
	 * Several devices share an endpoint: CMU_RS, CMU_BNL, CMU_BHNL and CMU_RZ use CMU; PCU, CU5
	 * and RETROFIT_CU use COOLING_DEVICE; the BMU, BMPC and Retrofit BMPC entries use MMS. The
	 * three BMPC III entries also share the identifier "mms-bmpc-3", so neither the identifier nor
	 * the address alone picks out one device.
	 */
	public enum HttpProxyDevice {
		JAC("JAC Jaca Controller", JacUtil.FirmwareNameSpace.JAC.value, HttpProxyIp.JAC),
		PCU("Prodigy Pump Module", JacUtil.FirmwareNameSpace.PCU.value, HttpProxyIp.COOLING_DEVICE), 
		CMU_RS("CMU RS", JacUtil.FirmwareNameSpace.CMU_RS.value, HttpProxyIp.CMU),
		CMU_BNL("CMU BNL", JacUtil.FirmwareNameSpace.CMU_BNL.value, HttpProxyIp.CMU),
		CMU_BHNL("CMU BHNL", JacUtil.FirmwareNameSpace.CMU_BHNL.value, HttpProxyIp.CMU),
		CMU_RZ("CMU RZ", JacUtil.FirmwareNameSpace.CMU_RZ.value, HttpProxyIp.CMU),
		CMU_CF("CMU CF", JacUtil.FirmwareNameSpace.CMU_CF.value, HttpProxyIp.CMU_SECONDARY_MAGNET),
		LEVEL_SENSOR("He Level Sensor", JacUtil.FirmwareNameSpace.LEVEL_SENSOR.value, HttpProxyIp.HE_LEVELSENS),
		ALPHA_POLARIZER("Alpha Polarizer", JacUtil.FirmwareNameSpace.ALPHA_POLARIZER.value, HttpProxyIp.ALPHA),
		CU5("Cooling Unit 5", JacUtil.FirmwareNameSpace.CU5.value, HttpProxyIp.COOLING_DEVICE),
		RETROFIT_CU("Retrofit CU", JacUtil.FirmwareNameSpace.RETROFIT_CU.value, HttpProxyIp.COOLING_DEVICE),
		RETROFIT_BMPC("Retrofit BMPC", JacUtil.FirmwareNameSpace.RETROFIT_BMPC.value, HttpProxyIp.MMS),
		MMS_BMU_50_USR("BMU 5.0 US-R", JacUtil.FirmwareNameSpace.MMS_BMU_50_USR.value, HttpProxyIp.MMS),
		MMS_BMU_51_US_R("BMU 5.1 US/R", JacUtil.FirmwareNameSpace.MMS_BMU_51_US_R.value, HttpProxyIp.MMS),
		MMS_BMU_52_US("BMU 5.2 US", JacUtil.FirmwareNameSpace.MMS_BMU_52_US.value, HttpProxyIp.MMS),
		MMS_BMU_53_CF("BMU 5.3 CF", JacUtil.FirmwareNameSpace.MMS_BMU_53_CF.value, HttpProxyIp.MMS),
		MMS_BMPC_3_21T_FTMS("BMPC III 21T FTMS", JacUtil.FirmwareNameSpace.MMS_BMPC_3_21T_FTMS.value, HttpProxyIp.MMS),
		MMS_BMPC_3("BMPC III", JacUtil.FirmwareNameSpace.MMS_BMPC_3.value, HttpProxyIp.MMS),
		MMS_BMPC_3_AEON("BMPC III AEON", JacUtil.FirmwareNameSpace.MMS_BMPC_3_AEON.value, HttpProxyIp.MMS),
		MASCRP_LIFT("MAS CRP LIFT", JacUtil.FirmwareNameSpace.MASCRP_LIFT.value, HttpProxyIp.MASCRP_LIFT),
		CFPU("CF Pump Unit", JacUtil.FirmwareNameSpace.CFPU.value, HttpProxyIp.CFPU),
		DDNP("D-DNP", JacUtil.FirmwareNameSpace.DDNP.value, HttpProxyIp.DDNP),
		MASCRP_PUMPSTATION("MAS CRP PUMP STATION", JacUtil.FirmwareNameSpace.MASCRP_PUMPSTATION.value, HttpProxyIp.MASCRP_PUMPSTATION),
		MMS_MODEM("MMS Modem", "mms-modem", HttpProxyIp.MMS_MODEM),
		MMS_UPS("MMS UPS", "mms-ups", HttpProxyIp.MMS_UPS),
		MAGNET_PS("Magnet Power Supply", "magnet-ps", HttpProxyIp.MAGNET_PS),
		MMS_DISPLAY_PC("MMS Display PC", "mms-display-pc", HttpProxyIp.MMS_DISPLAY_PC),
		;
		
		/**
		 * Holds the readable label such as "CMU RS"; the inherited name() still returns the
		 * constant identifier such as "CMU_RS".
		 */
		public final String name;
		public final String proxyIdentifier;
		public final HttpProxyIp deviceIp;
		private HttpProxyDevice(String name, String proxyIdentifier, HttpProxyIp deviceIp) {
			this.name = name;
			this.proxyIdentifier = proxyIdentifier;
			this.deviceIp = deviceIp;
		}
	}
	
}
