package ch.bruker.bfb.nodetree.node.smcb;

import java.io.Serializable;

/**
 * Message received through an RS232 tunnel of the SMCB (message 0xA3).
 */
public class SmcbTunnelResponse implements Serializable {

	private static final long serialVersionUID = -1127508361482902455L;

	private final byte[] payload;

	/**
	 * @param payload the data of the tunnel message
	 */
	public SmcbTunnelResponse(byte[] payload) {
		this.payload = payload;
	}

	public byte[] getPayload() {
		return payload;
	}
}
