package ch.bruker.bfb.nodetree.node.hub;

import ch.bruker.bfb.nodetree.BfbTreePosition;

import java.io.Serializable;

public class BfbHubConfiguration implements Serializable {

    private static final long serialVersionUID = 1651879503336206261L;

    
    private int hubLevel;
    private int[] leafNodeBackmessageRoutingInfo;



    public BfbHubConfiguration(BfbTreePosition position) {

        this.hubLevel = position.getFinalHubLayer() + 1; //max hub layer + 1

        // initialize all leaf node backmessage routing. Invalid routing entries towards non-leaf nodes will be set to tree position.
        // invalid/unused entries will be set to 0
        this.leafNodeBackmessageRoutingInfo = new int[4];
        for (int i=0; i<4; i++) {
            this.leafNodeBackmessageRoutingInfo[i] = 0;
        }

        int backmessage = 0;
        for (int i=0; i < position.getFinalHubLayer(); i++) {
            backmessage |= position.getPosition(i) << (2 * i);
        }
        for (int i=0; i < 4; i++) {
            this.leafNodeBackmessageRoutingInfo[i] = backmessage;
            this.leafNodeBackmessageRoutingInfo[i] |= this.hubLevel << 6;  // for leaf nodes, hub level = max hub layer + 1
            this.leafNodeBackmessageRoutingInfo[i] |= i << (2 * position.getFinalHubLayer());  // for leaf nodes this is the final hub layer
        }
    }

    public String getBackmessageRoutingInfoString(int port) {

        String info = Integer.toString((this.leafNodeBackmessageRoutingInfo[port]&0xc0)>>6);   //hub level
        info += " ";
        info += Integer.toString((this.leafNodeBackmessageRoutingInfo[port]&0x30)>>4);
        info += " ";
        info += Integer.toString((this.leafNodeBackmessageRoutingInfo[port]&0x0c)>>2);
        info += " ";
        info += Integer.toString((this.leafNodeBackmessageRoutingInfo[port]&0x03));
        return info;
    }

    public int[] getIntValues() {
        int[] value = new int[5];

        value[0] = this.hubLevel;

        for (int i=0; i<4; i++) {
            value[i + 1] = this.leafNodeBackmessageRoutingInfo[i];
        }
        return value;
    }
}
