/*
 * Opens, closes and reopens one jssc serial port for a device whose OS port name is resolved
 * through ComPortHandler. getSerialPortDeviceList scans the OS ports and adds each flexible device
 * that is mapped to a port it found. open retries the name resolution, then openInternally checks
 * the device against a fresh scan before it configures the port and wraps it in streams. A
 * listener must be registered before open, because openInternally attaches whatever listener is
 * stored at that moment. close and resetConnection release the port, and the same object can then
 * be opened again.
 */
package ch.bruker.serial;

import ch.bruker.util.BUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import jssc.SerialPort;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

public class SerialConnection implements SerialConnectionIfc{

	//member -------------------------------------------------------------
	private AbstractComportDevice device;
	private String portName;	
	private SerialBaudRate baudRate;
	private SerialPort serialPort;
	private SerialPortEventListener serialPortEventListener;
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * Filled by install for logging only; openInternally rescans instead of reading it.
	 */
	private static Vector<AbstractComportDevice> serialPortNameList;
	//static methods ------------------------------------------------------------	
	public static void install(){
		serialPortNameList=SerialConnection.getSerialPortDeviceList();
		SerialConnection.printSerialPortNameList(serialPortNameList);
	}
	/**
	 * Synchronized on the class, so scans run one at a time, and each call builds a new Vector.
	 */
	public static synchronized Vector<AbstractComportDevice> getSerialPortDeviceList(){		
		String[] ports=null;
		Vector<AbstractComportDevice> serialPortDeviceList = new Vector<AbstractComportDevice>();
		// Windows keeps every jssc-listed name; other systems keep only names matching the pattern
		// below, such as ttyUSB0 or rfcomm12, with a one- to three-digit suffix.
		if(BUtil.isWindows==true){
			// Windows: Get all names (e.g. COM1) using the default method in jssc
			ports = SerialPortList.getPortNames();
		}
		else {//e.g. Linux, MacOSX
			// Get only ttyUSB, ttyACM, ttyAMA, rfcomm and ttyO device names
			ports = SerialPortList.getPortNames(Pattern.compile("(ttyUSB|ttyACM|ttyAMA|rfcomm|ttyO)[0-9]{1,3}"));
		}
		for (int i = 0; i < ports.length; i++) {
			serialPortDeviceList.add(new FixComPortDevice(ports[i]));
		}	

		/*
		 * checking if flexible devices ports are available
		 */
		Vector<AbstractComportDevice> serialFlexiblePortDeviceList = new Vector<AbstractComportDevice>();
		// A flexible device is added for each scanned port whose name equals the port name its
		// table entry maps to; entries with a null or absent port are left out.
		Set<Map.Entry<AbstractComportDevice,String>> flexiblePorts = ComPortHandler.devicePortNameTable.entrySet();
		for (Iterator<Map.Entry<AbstractComportDevice, String>> iterator = flexiblePorts
				.iterator(); iterator.hasNext();) {
			Map.Entry<AbstractComportDevice, String> entry = iterator.next();
			if(entry.getValue()!=null){
				for (AbstractComportDevice fixDevice : serialPortDeviceList) {
					if(entry.getValue().equals(fixDevice.toString())){
						serialFlexiblePortDeviceList.add(entry.getKey());
					}
				}
			}
		}
		// Flexible devices follow all fixed names: with ports ttyUSB0 and ttyACM0 and device X
		// mapped to ttyACM0, the result is ttyUSB0, ttyACM0, X.
		serialPortDeviceList.addAll(serialFlexiblePortDeviceList);
		return serialPortDeviceList;		
	}
	private static void printSerialPortNameList(Vector<AbstractComportDevice> serialPortNameList){
		BUtil.print("available serial ports: ");
		if (serialPortNameList.size() != 0) {
			for (int i = 0; i < serialPortNameList.size(); i++) {
				if (i > 0) {
					BUtil.print(", ");
				}
				BUtil.print(serialPortNameList.get(i));
			}
		} else {
			BUtil.print("none");
		}
		BUtil.println();
	}
	//constructor ---------------------------------------------------------------	
	public SerialConnection(SerialBaudRate serialBaudrate){
		this.device=null;
		baudRate=serialBaudrate;		
	}
	public SerialConnection(AbstractComportDevice device,SerialBaudRate serialBaudrate){
		this.device=device;
		baudRate=serialBaudrate;		
	}

	//methods
	public synchronized void open(SerialBaudRate serialBaudrate)throws InterruptedException, SerialPortException, IOException {
		this.baudRate=serialBaudrate;
		this.open();	
	}
	private synchronized void open()throws InterruptedException, SerialPortException, IOException {
		String portName = ComPortHandler.PORT_UNDEFINED;
		//retry up to 30 times until the device port is resolved
		for (int i = 0; i < 30; i++) {
			// Refreshes the mapping before each lookup, so a device that appears during the wait
			// (at most 30 tries, 100 ms apart) is found.
			ComPortHandler.updatePortDeviceMapping(this.device);
			portName = ComPortHandler.getComPortName(this.device);
			// Compared by reference, so only the PORT_UNDEFINED constant itself counts as
			// unresolved.
			if(portName!=ComPortHandler.PORT_UNDEFINED){
				break;
			}
			Thread.sleep(100);
		}
		// Reached with PORT_UNDEFINED when all tries fail, after about 3 s.
		this.openInternally(portName);	
	}
	private synchronized void openInternally(String portName)throws SerialPortException, IOException {
		Vector<AbstractComportDevice> serialPortDeviceList = SerialConnection.getSerialPortDeviceList();
		// contains uses the toString-based equals, so the device matches any scanned entry that
		// prints the same text.
		if(serialPortDeviceList.contains(device)){						
			BUtil.println("opening serial port "+portName);
			this.serialPort = new SerialPort(portName);
			this.serialPort.openPort();
			// 8 data bits, 1 stop bit and no parity, with no flow control on the next line.
			this.serialPort.setParams(baudRate.getBaudValue(), 8, 1, 0);
			this.serialPort.setFlowControlMode(0);
			this.inputStream=new SerialPortInputStream(serialPort);			
			this.outputStream=new SerialPortOutputStream(serialPort);
			this.serialPort.setEventsMask(SerialPort.MASK_RXCHAR);
			// Attaches the listener stored by registerSerialPortEventListener; one registered
			// after this call is not attached until the next open.
			this.serialPort.addEventListener(this.serialPortEventListener);
			this.portName = portName;
		}
		else{
			// Cleared before throwing, so close and later logs show no stale port name.
			this.portName="";
			throw new IOException("opening serial port "+portName+ " not possible, port not available");
		}
		
	}
	public synchronized void close(){
		BUtil.println("closing serial port "+this.portName);
		
		// Each resource is closed in its own try block, so a failing stream does not stop the port
		// from being released.
		try {
			if(inputStream!=null){
				inputStream.close();
			}
		} catch (Exception e) {
			BUtil.println(e.getMessage());
		}
		
		try {
			if(outputStream!=null){
				outputStream.close();
			}
		} catch (Exception e) {
			BUtil.println(e.getMessage());
		}
		
		if(serialPort!=null){
			try {
				if(serialPort.isOpened()){
				    // Discards unsent and unread bytes before closing.
				    serialPort.purgePort(SerialPort.PURGE_TXCLEAR|SerialPort.PURGE_RXCLEAR);
					serialPort.closePort();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			serialPort = null;
		}
		// Nulling every field lets close run again harmlessly and makes the getters return null
		// until the next open.
		inputStream=null;
		outputStream=null;		
		
		BUtil.println("closing serial port "+this.portName+" done");	
		this.portName="";
	}	
	public synchronized void setDevice(AbstractComportDevice device){
		this.device=device;		
	}

	//getter
	/**
	 * @return the inputStream
	 */
	@Override
	public InputStream getInputStream() {
		// Not synchronized; it is null before open and after close.
		return inputStream;
	}
	/**
	 * @return the outputStream
	 */
	@Override
	public OutputStream getOutputStream() {
		return outputStream;
	}

	public synchronized void resetConnection(SerialBaudRate baudrate,long sleepTime)throws InterruptedException, SerialPortException, IOException{
		this.baudRate=baudrate;
		resetConnection(sleepTime);
	}
	public synchronized void resetConnection(long sleepTime)throws InterruptedException, SerialPortException, IOException{
		// Reopens with the stored baud rate and device after waiting sleepTime milliseconds.
		this.close();
		Thread.sleep(sleepTime);
		this.open();		
	}

	@Override
	public String getPortName() {
		// Asks ComPortHandler each time instead of returning the opened portName field, so after a
		// remapping it can differ from the open port.
		return ComPortHandler.getComPortName(this.device);
	}
	@Override
	public void registerSerialPortEventListener(SerialPortEventListener listener){
		try {
			// Only stored here; it takes effect at the next open or resetConnection.
			this.serialPortEventListener=listener;					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
