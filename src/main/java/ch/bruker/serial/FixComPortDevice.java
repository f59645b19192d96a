/*
 * Serial device identified by a literal OS port name, which is also its string form.
 */
package ch.bruker.serial;

public class FixComPortDevice extends AbstractComportDevice {
	/**
	 * suid
	 */
	private static final long serialVersionUID = -7346466551997875312L;
	public FixComPortDevice(String portName) {
		this.portName=portName;
	}

	@Override
	public String toString(){	
		return this.portName;
	}


}
