/*
 * Parses a raw BIS byte block through the Bis base class and offers its type and hub groups as
 * typed views. Both views are built once in the constructor from the base class's group map and
 * are null when the block has no group under that key. Each view reads integer and string entries
 * by fixed position from the first matching group.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.util.Bis;

import java.io.Serializable;
import java.util.Vector;

public class BfbBis extends Bis implements Serializable{
    private static final long serialVersionUID = -5178333275878407926L;
    public final TypeGroup typeGroup;
    public final HubGroup hubGroup;
    public BfbBis(byte[] raw) {
        super(raw);
        typeGroup = getTypeGroup();
        hubGroup = getHubGroup();
    }

    private TypeGroup getTypeGroup() {
        @SuppressWarnings("unchecked")
        Vector<Bis.Group> groupList = groupListMap.get("type");
        if(groupList == null){
            return null;
        }
        return new TypeGroup(groupList.firstElement());
    }
    /**
     * A non-static inner class, so serializing it also serializes the enclosing BfbBis.
     */
    public final class TypeGroup implements Serializable {
        private static final long serialVersionUID = -5240532650015846592L;
        private final Group group;
        public String getVersion(){
            return group.getVersion();
        }

        public int getBefDeviceTypeInt() {
            return group.getIntegerEntry(0); 
        }
        public int getHardwareVersion() {
            return group.getIntegerEntry(1);
        }
        public String getName(){
            return group.getStringEntry(2);
        }

        public TypeGroup(Group group){
            this.group = group;
        }
        
    }
    private HubGroup getHubGroup(){
        @SuppressWarnings("unchecked")
        Vector<Bis.Group> groupList = groupListMap.get("hub");
        if(groupList == null){
            return null;
        }
        return new HubGroup(groupList.firstElement());
    }
    public final class HubGroup implements Serializable {
        private static final long serialVersionUID = -7453916291228064241L;
        private final Bis.Group group;
        public String getVersion(){
            return group.getVersion();
        }
        /**
         * Positions differ from TypeGroup: here entry 0 is read as the downlink count and entry 1
         * as the hardware version.
         */
        public int getNumberOfDownlinks(){
            return group.getIntegerEntry(0);
        }
        public int getHardwareVersion() {
            return group.getIntegerEntry(1);
        }

        public HubGroup(Bis.Group group){
            this.group = group;
        }
    }
}
