/*
 * Base for serial port identities whose equality and ordering both come from the subclass's
 * toString text, not from the fields.
 */
package ch.bruker.serial;

import java.io.Serializable;

public abstract class AbstractComportDevice implements Comparable<AbstractComportDevice>, Serializable{
	private static final long serialVersionUID = 2266322648230829230L;
	protected ComPortHandler.Devices device = null;
	protected String portName = null;
	public abstract String toString();
	@Override
	public boolean equals(Object o){
		if (o instanceof AbstractComportDevice) {
			return toString().equals(o.toString());
		}
		return false;
	}
	@Override
	public int hashCode(){
		final int prime = 47;			
		int result=1;
		// When device is null, as in fixed-port devices, the hash is 47*1+0 = 47.
		result = prime * result+ ((device == null) ? 0 :device.hashCode());
		return result;		
	}
	@Override
	public int compareTo(AbstractComportDevice o) {
		return toString().compareTo(o.toString());
	}
}
