/*
 * Gives the protocol handlers the parameter objects they fill in: each getter returns the
 * parameter for one reading, and a handler sets its value after decoding a reply. The handlers in
 * this package test each result for null and skip that reading when it is null, so an
 * implementation may leave readings out.
 */
package ch.bruker.util.com;

import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.StringParameter;

/** Compressor parameter holder
 */
public interface CompressorParameterHolderIfc
   {

   /**
    * Set from hash HELIUM_T of a Cryomech reply and from the first temperature field of a Sumitomo
    * reply.
    */
   public abstract FloatParameter getHeTemperatureParamerter();

   public abstract FloatParameter getOilTemperatureParamerter();

   public abstract FloatParameter getOutdoorUnitTemperatureParamerter();

   public abstract FloatParameter getWaterInputTemperatureParamerter();

   public abstract FloatParameter getWaterOutputTemperatureParamerter();

   public abstract FloatParameter getReserveTemperatureParamerter();

   public abstract FloatParameter getSupplyHighPressureParamerter();

   public abstract FloatParameter getReturnLowPressureParamerter();

   public abstract FloatParameter getReservePressureParamerter();

   public abstract BooleanParameter getCompressorOnStateDigParamerter();

   public abstract StringParameter getCompressorFwVersionParamerter();

   public abstract FloatParameter getCompressorOpHoursParamerter();

   public abstract Int32Parameter getCompressorAlarmParamerter();

   public abstract BooleanParameter getCompressorSolenoidOnParamerter();

   public abstract Int32Parameter getCompressorStateDigParamerter();

   public abstract void logParameters(final boolean logTemps);

   /**
    * Resets all parameters to their default values
    */
   public abstract void resetParametersToDefault();
   }
