/*
 * Derives the turbo pump state from three digital inputs on each loop call and publishes it as the
 * read-only, unlogged enum parameter CU5_TP_STATE. Before that, each call lets the TurboPumpComm
 * helper run its own cycle and show pump errors. restart resets both the published state and the
 * communication, while restartCom resets only the communication.
 */
package ch.bruker.cu5.logic.feature;

import ch.bruker.cu5.config.CuPublicCommon;
import ch.bruker.cu5.logic.feature.comm.TurboPumpComm;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleEnumParameter;

import java.util.TreeMap;

/**
 * This class implements the interface with the turbo pump.
 */
public class Cu5TurboPump
{
   private TurboPumpComm turboPumpComm;
   private Cu5Io cu5Io;
   private Cu5Modules cu5Modules;
   private EnumParameter turboPumpState;

   /**
    * Constructor.
    * 
    * @param config is used to add parameters
    * @param cu5Io CU5 input / output dealer class.
    * @param cu5Modules CU5 module dealer class.
    */
   public Cu5TurboPump(Configuration config, Cu5Io cu5Io, Cu5Modules cu5Modules)
   {
      this.cu5Io = cu5Io;
      this.cu5Modules = cu5Modules;
      // The communication helper gets the same I/O and module objects, and loop and both restart
      // methods forward to it.
      this.turboPumpComm = new TurboPumpComm(cu5Io, cu5Modules);

      // Maps each TurboPumpState value to the text shown for it; the parameter is constructed with
      // the OFF value.
      TreeMap<Integer, String> cstm = new TreeMap<Integer, String>();
      cstm.put(Integer.valueOf(CuPublicCommon.TurboPumpState.OFF.value), "off");
      cstm.put(Integer.valueOf(CuPublicCommon.TurboPumpState.STARTING.value), "starting");
      cstm.put(Integer.valueOf(CuPublicCommon.TurboPumpState.ON_SPEED.value), "on speed");
      cstm.put(Integer.valueOf(CuPublicCommon.TurboPumpState.STOPPING.value), "stopping");
      cstm.put(Integer.valueOf(CuPublicCommon.TurboPumpState.ERROR.value), "error");
      this.turboPumpState = new SimpleEnumParameter(CuPublicCommon.TurboPumpState.OFF.value, cstm, Parameter.ParameterStorageClass.VOLATILE, "", Parameter.ParameterAccessLevel.PAR_READ_ONLY);
      this.turboPumpState.setLogType(Parameter.ParameterLogType.NOT_LOGGED);
      config.addParameter("CU5_TP_STATE", this.turboPumpState, "TP state", "");
   }

   /**
    * Called cyclically; updates the turbo pump state.
    */
   public void loop()
   {
      // The communication cycle and the error display run before the state is derived, on every
      // call, whatever the inputs show.
      this.turboPumpComm.loop();
      this.turboPumpComm.displayTurboPumpErrors();

      // A false no-error input overrides everything and gives ERROR. Otherwise the on switch and
      // the on-speed input select the state: on and at speed gives ON_SPEED, on but not at speed
      // gives STARTING, off but still at speed gives STOPPING, and off and not at speed gives OFF.
      if (this.cu5Io.diTpNoError.getValue() == true)
      {
         if (this.cu5Io.sw3TpOn.getValue() == true)
         {
            if (this.cu5Io.diTpOnSpeed.getValue() == true)
            {
               this.turboPumpState.setValue(CuPublicCommon.TurboPumpState.ON_SPEED.value);
            }
            else
            {
               this.turboPumpState.setValue(CuPublicCommon.TurboPumpState.STARTING.value);
            }
         }
         else
         {
            if (this.cu5Io.diTpOnSpeed.getValue() == true)
            {
               this.turboPumpState.setValue(CuPublicCommon.TurboPumpState.STOPPING.value);
            }
            else
            {
               this.turboPumpState.setValue(CuPublicCommon.TurboPumpState.OFF.value);
            }
         }
      }
      else
      {
         this.turboPumpState.setValue(CuPublicCommon.TurboPumpState.ERROR.value);
      }
   }

   /**
    * Sets the turbo pump state back to its default value and restarts the communication.
    */
   public void restart()
   {
      // The state is set to the parameter's default before the communication is restarted, and the
      // next loop call recomputes it from the inputs.
      this.turboPumpState.setValue(this.turboPumpState.getDefaultValue());
      this.restartCom();
   }
   
   public void restartCom()
   {
      this.turboPumpComm.restart();
   }
}
