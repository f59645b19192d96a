package ch.bruker.serial;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

public class ComPortHandler {
	public static final String PORT_UNDEFINED = "undefined";
	// static ---------------------------------------------------------------
	public enum Devices {
		JACHUBS,
		CU5IO,
		RS232ADAPTER,
		BFBH_1,
		BFBH_2
		//more devices can be added here if you need them
		//device which defined in Microcontroller Firmware
	}
	//devices which are statically known by the ID of the product, e.g. a virtual serial adapter
	public static AbstractComportDevice jacHubs = new FlexibleComPortDevice(Devices.JACHUBS);
	public static AbstractComportDevice cu5io = new FlexibleComPortDevice(Devices.CU5IO);
	public static AbstractComportDevice rs232= new FlexibleComPortDevice(Devices.RS232ADAPTER);	
	public static AbstractComportDevice bfbh_1= new FlexibleComPortDevice(Devices.BFBH_1);
	public static AbstractComportDevice bfbh_2= new FlexibleComPortDevice(Devices.BFBH_2);	
	
	public static Map<AbstractComportDevice,String> devicePortNameTable = new TreeMap<AbstractComportDevice,String>();	
	//methods -------------------------------------------------------------	
	public static synchronized void addPort(FixComPortDevice device){
		devicePortNameTable.put(device, device.toString());
	}	
	public static synchronized void addPort(FlexibleComPortDevice device,String portName){
		devicePortNameTable.put(device, portName);
	}	
	public static synchronized void updatePortDeviceMapping(AbstractComportDevice device){
		//update device port map for flexible devices
		if (device.equals(jacHubs)) {
			devicePortNameTable.put(jacHubs,getSerialPort("MSP430-USB_Example"));
		}else if (device.equals(cu5io)) {
			devicePortNameTable.put(cu5io,getSerialPort("Virtual_COM_Port_CU5"));
		}else if (device.equals(rs232)) {
			devicePortNameTable.put(rs232, getSerialPort("FTDI"));
		}else if (device.equals(bfbh_1)) {
			devicePortNameTable.put(bfbh_1, getSerialPort("Virtual_COM_Port_SCU1"));
		}else if (device.equals(bfbh_2)) {
			devicePortNameTable.put(bfbh_2, getSerialPort("Virtual_COM_Port_SCU2"));
		}
		//if you implement new flexible devices (which are detected not different to the different product IDs,
		//here you need to extend the method for updating the porttable!
		//more devices can be added here if you need them
	}

	public static synchronized String getComPortName(AbstractComportDevice device){
		if(device instanceof FlexibleComPortDevice){
			String name = devicePortNameTable.get(device);
			if(name!=null){
				return name;			
			}
			return PORT_UNDEFINED;
		}
		else{
			return device.toString();
		}
	}
	public static synchronized String getSerialPort(String productString) {
		File byIdDir = new File("/dev/serial/by-id/");
		File[] idFiles = null;
		//check if serial/by-id exists
        if( byIdDir.exists() && byIdDir.isDirectory() ) {
    		idFiles = byIdDir.listFiles();
        }
		if( idFiles!=null ){
			for( File f : idFiles ) {
				if( f.getName().contains(productString) ) {
					try {
		                return byIdDir.toPath().resolve(Files.readSymbolicLink(f.toPath())).normalize().toString();
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
			}
		}
		return null;
	}
}
