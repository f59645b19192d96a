/*
 * The five controller kinds reported through ControllerProcessIfc.getControllerType().
 */
package ch.bruker.cu5.logic.feature.controllers;

public enum ControllerType {
	INSERT, PREAMP, BOTTOM, BSNL, MRI
}
