/*
 * Pulls three measurements from the first three message entries.
 */
package ch.bruker.bfb.nodetree.node.hubjac1;

import ch.bruker.bfb.message.BfbMessageData;

public class HubJac1MeasurementTelegram {

	public final int superCapVoltage;
	public final int supplyVoltage;
	public final int superCapTemperature;
	
	public HubJac1MeasurementTelegram(
			BfbMessageData data) {
		
		this.superCapVoltage = data.getMessage()[0];
		this.supplyVoltage = data.getMessage()[1];
		// The raw value is offset by 273, e.g. 25 becomes 298.
		this.superCapTemperature = data.getMessage()[2] + 273;
		
	}
}
