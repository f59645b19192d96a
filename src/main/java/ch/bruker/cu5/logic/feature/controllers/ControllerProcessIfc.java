/*
 * Contract for controllers that bind a process value history and a PID set to a process, select
 * the process in use, and report their type.
 */
package ch.bruker.cu5.logic.feature.controllers;

import ch.bruker.cu5.config.Cu5Definitions.ControllerProcess;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;

public interface ControllerProcessIfc {

	public void setProcess(ControllerProcess cw, FloatHistory processValueParameterHistory, PIDSet pidSet);

	public void useProcess(ControllerProcess cw);

	public ControllerType getControllerType();

}
