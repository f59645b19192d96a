/*
 * Lets callers start a timed valve pulse given in seconds and ask whether the valve is open.
 */
package ch.bruker.cu5.hal;

public interface Cu5IoPulseValveParameterIfc  {
 void setPulseLength(float fpulseTimeSec) ;
 boolean isOpen();
}
