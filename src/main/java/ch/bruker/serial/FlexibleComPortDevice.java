/*
 * Serial device identified by a ComPortHandler.Devices constant, whose enum name is its string
 * form for equality and sorting.
 */
package ch.bruker.serial;

public class FlexibleComPortDevice extends AbstractComportDevice {
	/**
	 * suid
	 */
	private static final long serialVersionUID = 9128866526542052782L;

	public FlexibleComPortDevice(ComPortHandler.Devices device) {
		this.device=device;
	}

	@Override
	public String toString(){	
		return this.device.name();
	}


}
