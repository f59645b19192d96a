/*
 * Operations shared by the CMU IO node and its RPC delegate. The interface extends Serializable,
 * and both implementing classes declare a serialVersionUID.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoExternalSensorIfcType;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedCommand;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoMessageFormat;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoPwmCommand;
import ch.bruker.bfb.nodetree.node.io.ShortCommand;

import java.io.Serializable;

public interface SpecificCmuIoNodeIfc extends Serializable {

	void registerInputStateEventHandler(
			BfbMessageEventHandlerIfc eventHandler);

	void unregisterInputStateEventHandler(
			BfbMessageEventHandlerIfc eventHandler);

	/**
	 * In the node implementation, each boolean setter returns true only when the send produced a
	 * reply.
	 */
	boolean setPwm(final CmuIoPwmCommand pwm);

	boolean setLeds(CmuIoLedCommand leds);

	boolean setHeaterPwmFrequency(final ShortCommand frequencyHz);

	/**
	 * Returns the RPC-facing delegate; the node implementation also registers itself with the RPC
	 * server.
	 */
	AbstractNodeDelegate getCmuIoDelegate();

	boolean setTestMode(boolean testmode);

	boolean setBuzzer(boolean buzzerOn);

	boolean setExternalSensorType(final CmuIoExternalSensorIfcType type);

	boolean setMessageFormat(final CmuIoMessageFormat format);

}
