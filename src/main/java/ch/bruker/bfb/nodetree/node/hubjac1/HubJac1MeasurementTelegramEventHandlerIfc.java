/*
 * Callback contract for receiving an already parsed measurement telegram.
 */
package ch.bruker.bfb.nodetree.node.hubjac1;

public interface HubJac1MeasurementTelegramEventHandlerIfc {

	public void hubJac1MeasurementTelegramReceived(HubJac1MeasurementTelegram telegram);
}
