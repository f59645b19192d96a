/*
 * Extends a Bis built from raw bytes with typed accessors for two of its groups: the IP address
 * settings and the system type. Each accessor wraps the first group found under its key, and the
 * field is null when no such group exists.
 */
package ch.bruker.jac.config;

import ch.bruker.util.Bis;

import java.io.Serializable;
import java.util.Vector;

public class JacBis extends Bis implements Serializable {
	private static final long serialVersionUID = 3877723098989846219L;
	/**
	 * Field initializers run after super(data) returns, so these lookups see whatever the Bis
	 * constructor placed in groupListMap.
	 */
	public final IpAddressGroup ipAddressGroup = getIpAddressGroup();
	public final TypeGroup typeGroup = getTypeGroup();
	
	public JacBis(byte[] data) {
		super(data);
	}

	private IpAddressGroup getIpAddressGroup() {
		// Tries the key "ipaddr" first and falls back to "ipaddress"; only the first group under
		// the key found is used.
		Vector<Group> groupList = groupListMap.get("ipaddr");
		if (groupList == null)
			groupList = groupListMap.get("ipaddress");
		if (groupList != null) {
			Group group = groupList.firstElement();
			IpAddressGroup ipAddressGroup = new IpAddressGroup(group);
			return ipAddressGroup;
		} else
			return null;
	}
	
	/** group accessor object */ 
	public final class IpAddressGroup implements Serializable {
		private static final long serialVersionUID = -485867495124854322L;
		private final Group group;
		
		public String getVersion() { return group.getVersion(); } 
		public String getDeviceAddress() { return group.getStringEntry(0); } 
		public String getSubnetMask() { return group.getStringEntry(1); } 
		public String getGateway() { return group.getStringEntry(2); } 
		/**
		 * Groups of version "1.0" get an empty string here in place of a fourth entry.
		 */
		public String getDhcpName() { if(group.getVersion().equals("1.0")) return ""; else return group.getStringEntry(3); } 
		
		public IpAddressGroup(Group group) {
			this.group = group;
		}

	}
	
	private TypeGroup getTypeGroup() {
		Vector<Group> groupList = groupListMap.get("type");
		if (groupList != null) {
			Group group = groupList.firstElement();
			TypeGroup typeGroup = new TypeGroup(group);
			return typeGroup;
		} else
			return null;
	}
	
	/** group accessor object */ 
	public final class TypeGroup implements Serializable {
		private static final long serialVersionUID = 6399076378149936087L;
		private final Group group;
		
		public String getVersion() { return group.getVersion(); } 
		/**
		 * Entries 0 and 1 are read as integers and entry 2 as a string.
		 */
		public int getSystemType() { return group.getIntegerEntry(0); } 
		public int getSystemTypeRevision() { return group.getIntegerEntry(1); } 
		public String getNameSpcae() { return group.getStringEntry(2); } 
		
		public TypeGroup(Group group) {
			this.group = group;
		}

	}
}
