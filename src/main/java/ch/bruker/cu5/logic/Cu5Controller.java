/*
 * Runs a single controller thread that serialises all work for the CU5 IO board, the CMU IO board,
 * the CMU CCA node and the LN2 level sensor through one FIFO event queue. Node-tree callbacks,
 * input-state callbacks and sensor telegrams arrive on other threads; they hand the data to the
 * hardware abstraction where needed, append an event, and wake the controller thread. For each CU5
 * input state, that thread runs every feature's loop and then pushes PWM, digital-output and pump
 * or compressor commands to the board. Other events register input handlers on newly added nodes
 * or forward data to the hardware abstraction. Paired watchdogs, checked once per periodical
 * check, disconnect silent boards and request program shutdown when queued CU5 or CMU input states
 * are not handled fast enough.
 */
package ch.bruker.cu5.logic;

import ch.bruker.bfb.nodetree.BfbFirmwareDowloadListenerIfc;
import ch.bruker.bfb.nodetree.BfbNodeTreeEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.GenericNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificBfbHmiNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificBfbSensorNode;
import ch.bruker.bfb.nodetree.node.SpecificBfbSensorNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificCmuCcaNode;
import ch.bruker.bfb.nodetree.node.SpecificCmuCcaNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificCmuIoNode;
import ch.bruker.bfb.nodetree.node.SpecificCmuIoNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificCu5IoNode;
import ch.bruker.bfb.nodetree.node.SpecificCu5IoNodeIfc;
import ch.bruker.bfb.nodetree.node.bfbsensor.BfbSensorMessage;
import ch.bruker.bfb.nodetree.node.bfbsensor.BfbSensorMessageEventHandler;
import ch.bruker.bfb.nodetree.node.bfbsensor.BfbSensorMessageEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoInputState;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoInputStateEventHandler;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoInputStateEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoInputState;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoInputStateEventHandler;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoInputStateEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.pcuio.TpCommand;
import ch.bruker.cu5.hal.CcaCompressorWaterErrorLedParameter;
import ch.bruker.cu5.hal.CmuIoBuzzerParameter;
import ch.bruker.cu5.hal.CmuIoLedParameter;
import ch.bruker.cu5.hal.CmuIoPwmFloatParameter;
import ch.bruker.cu5.hal.Cu5IoCompressorCommandParameter;
import ch.bruker.cu5.hal.Cu5IoDoBooleanParameter;
import ch.bruker.cu5.hal.Cu5IoPwmFloatParameter;
import ch.bruker.cu5.hal.Cu5IoTurbopumpCommandParameter;
import ch.bruker.cu5.hal.HardwareAbstraction;
import ch.bruker.cu5.logic.feature.Cu5ControlFeature;
import ch.bruker.cu5.logic.feature.Cu5LogUtil;
import ch.bruker.cu5.logic.feature.FeatureIfc;
import ch.bruker.jac.JacUtil;
import ch.bruker.jac.ThreadPriority;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleStringParameter;
import ch.bruker.jac.config.SimpleTimeDiscreteBooleanEventParameter;
import ch.bruker.jac.logic.ApplicationSupervision;
import ch.bruker.jac.logic.PeriodicalCheck;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.BPeriodicalWatchdog;
import ch.bruker.util.BUtil;
import ch.bruker.util.email.EmailSender;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public final class Cu5Controller extends Thread implements BfbNodeTreeEventHandlerIfc, Cu5IoInputStateEventHandlerIfc, CmuIoInputStateEventHandlerIfc, BfbFirmwareDowloadListenerIfc
{
   /**
    * Published unchanged by createParameters as the read-only, volatile configuration parameter
    * CU5_SOFTWARE_VERSION.
    */
   public static final String CU5_SOFTWARE_VERSION = "00.02";
   public static final int BFB_FIRMWARE_DOWNLOAD_TIMEOUT_SECONDS = 60;
   
   public static final boolean SIMULATE_BSMS = false;
   
   /**
    * Set true by run and false by stopThread from another thread; volatile so that the loop sees
    * the change on its next pass.
    */
   private volatile boolean running = false;
   /**
    * Shared between every producer callback and the single consumer in run; all access happens
    * inside synchronized(eventQueue), and each add is followed by notify to wake the waiting
    * controller thread.
    */
   private LinkedList<Cu5EventData> eventQueue = new LinkedList<Cu5EventData>();
   
   /**
    * Filled only in the constructor; each feature is then initialised in startUp, driven from the
    * controller thread, and told about firmware downloads on the caller's thread.
    */
   protected final Vector<FeatureIfc> features = new Vector<FeatureIfc>();
   
   /**
    * These two handlers are registered with the CU5 and CMU IO nodes when those boards are added,
    * and are unregistered again in shutDown.
    */
   private final Cu5IoInputStateEventHandler cu5IoInputStateEventHandler = new Cu5IoInputStateEventHandler(this);
   private final CmuIoInputStateEventHandler cmuIoInputStateEventHandler = new CmuIoInputStateEventHandler(this);
   /**
    * The local handler does the watchdog kick and queueing; the wrapping
    * BfbSensorMessageEventHandler built from it is what gets registered with the node.
    */
   private Ln2SensorMessageEventHandler localLn2SensorMessageEventHandler = new Ln2SensorMessageEventHandler();
   private final BfbSensorMessageEventHandler ln2SensorMessageEventHandler = new BfbSensorMessageEventHandler(localLn2SensorMessageEventHandler);
   private CmuCCaMessageEventHandler localCmuCCaMessageEventHandler = new CmuCCaMessageEventHandler();
   private final BfbSensorMessageEventHandler cmuCcaMessageEventHandler = new BfbSensorMessageEventHandler(localCmuCCaMessageEventHandler);
   
   protected final HardwareAbstraction hal;
   
   private SpecificCu5IoNodeIfc cu5IoNode;
   private SpecificCmuIoNodeIfc cmuIoNode;
   private SpecificCmuCcaNodeIfc cmuCcaNode;
   private SpecificBfbSensorNodeIfc ln2SensorNode;
   private EmailSender emailSender;
   
   /**
    * Receive watchdogs are kicked by every incoming message and counted once per periodical check.
    * Handled watchdogs are counted up when an input state is queued and down when run handles it,
    * so their check fails when states pile up in the queue.
    */
   protected BPeriodicalWatchdog cu5IoPeriodicalMessageReceiveWatchdog = new BPeriodicalWatchdog(3);
   protected BPeriodicalWatchdog cu5IoPeriodicalMessageHandledWatchdog = new BPeriodicalWatchdog(7);
   protected BPeriodicalWatchdog cmuIoPeriodicalMessageReceiveWatchdog = new BPeriodicalWatchdog(3);
   protected BPeriodicalWatchdog cmuIoPeriodicalMessageHandledWatchdog = new BPeriodicalWatchdog(7);
   protected BPeriodicalWatchdog cmuCcaPeriodicalMessageReceiveWatchdog = new BPeriodicalWatchdog(3);
   protected BPeriodicalWatchdog cmuLN2LevelPeriodicalMessageReceiveWatchdog = new BPeriodicalWatchdog(3);
   
	/**
	 * Looked up by name in startUp and used by the run loop, so startUp must complete before the
	 * thread starts.
	 */
	private Cu5IoTurbopumpCommandParameter cu5IoTurbopumpCommandParameter;
	private Cu5IoCompressorCommandParameter cu5IoCompressorCommandParameter;
	private CmuIoBuzzerParameter buzzer;
	private CcaCompressorWaterErrorLedParameter compressorFlowLed;
   private SimulateBfbDeviceThread simulateBfbDeviceThread = null;
   
   private Cu5ControlFeature cu5ControlFeature = null;
   
   private final Cu5LogUtil cu5LogUtil;
   
   /**
    * Static, so it is shared by all instances; the first timeSinceLastCall returns the time since
    * class initialisation.
    */
   private static long lastCall = System.currentTimeMillis();

   /**
    * Kinds of work the controller thread performs; each is paired with its payload in
    * Cu5EventData.
    */
   private enum Cu5ControllerEvent
   {
      EVENT_CU5_INPUT_STATE_RECEIVED,
      EVENT_CMU_INPUT_STATE_RECEIVED,
      EVENT_CMU_CCA_INPUT_STATE_RECEIVED,
      EVENT_LN2_LEVEL_INPUT_STATE_RECEIVED,
      EVENT_CU5_IO_BOARD_ADDED,
      EVENT_CU5_IO_BOARD_REMOVED,
      EVENT_CMU_IO_BOARD_ADDED,
      EVENT_CMU_CCA_ADDED,
      EVENT_LN2_LEVEL_SENSOR_ADDED,
      EVENT_TP_ANSWER_RECEIVED,
      EVENT_CPR_ANSWER_RECEIVED;
   }
   
   /**
    * Immutable queue entry. The runtime type of data depends on the event: an input state, a
    * BfbSensorMessage, a node, a TpCommand or an int array, and run casts it to match.
    */
   private class Cu5EventData
   {
      public final Cu5ControllerEvent event;
      public final Object data;
      public Cu5EventData(Cu5ControllerEvent event, Object data)
      {
         this.event = event;
         this.data = data;
      }
   }
   
   /**
    * Selects the control feature from the JAC_SYSTEM_TYPE parameter. Any failure, such as a
    * missing parameter or a failed cast, is only printed, leaving the feature list empty and
    * cu5ControlFeature null. The constructor itself does not start the thread.
    */
   public Cu5Controller(HardwareAbstraction hal, Configuration config)
   {
      super("Cu5Controller");
      setPriority(ThreadPriority.ANY_CONTROLLER.priority);
      
      this.hal = hal;
      emailSender = new EmailSender(config);
      cu5LogUtil = new Cu5LogUtil();

      try
      {
         EnumParameter systemType = (EnumParameter)config.getParameter("JAC_SYSTEM_TYPE");
         JacPublicDefinitions.SystemType type = JacUtil.getSystemType(systemType.getValue());
         
         // CU5 and CU5_MRI build the same feature, differing only in the boolean flag. Any other
         // system type is logged and adds no feature.
         switch (type)
         {
         case CU5:
            cu5ControlFeature = new Cu5ControlFeature(config, emailSender, false);
            features.add(cu5ControlFeature);
            break;
         case CU5_MRI:
            cu5ControlFeature = new Cu5ControlFeature(config, emailSender, true);
            features.add(cu5ControlFeature);
            break;
         default: BUtil.println("Cu5Controller:Cu5Controller(): not implemented type: "+type.name());
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      
      // Runs even when feature selection failed, so the version and mail-failure parameters always
      // exist after construction.
      createParameters(config);
      
      if (JFramework.HAS_SIMULATED_BFB_DEVICES_FROM_READER)
      {
         simulateBfbDeviceThread = new SimulateBfbDeviceThread(this, config, cu5ControlFeature);
      }
   }
   
	/**
	 * Registers two parameters: the fixed software version string, and a public boolean event
	 * parameter named CU5_MICS_SEND_MAIL_FAILED.
	 */
	private void createParameters(Configuration config)
	{
		SimpleStringParameter cu5SoftwareVersion = new SimpleStringParameter(Cu5Controller.CU5_SOFTWARE_VERSION, Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_READ_ONLY);
		config.addParameter("CU5_SOFTWARE_VERSION", cu5SoftwareVersion, "Cu5 software version", "");

		// email
		SimpleTimeDiscreteBooleanEventParameter micsSendMailFailed = new SimpleTimeDiscreteBooleanEventParameter(false, Parameter.ParameterAccessLevel.PAR_PUBLIC);
		config.addParameter("CU5_MICS_SEND_MAIL_FAILED", micsSendMailFailed, "MICS send mail failed", "");
	}
   
   /**
    * Must be called once after construction and before any events are expected. It initialises
    * logging, mail and features, and caches parameters that the run loop dereferences. A missing
    * or wrongly typed parameter here throws a cast exception that is not caught, so the thread is
    * never started.
    */
   public void startUp(Configuration configuration)
   {
      cu5LogUtil.initialize(configuration);
      emailSender.initialize(configuration);
      buzzer = (CmuIoBuzzerParameter)configuration.getParameter("BSNL_IO_BUZZER_ON");
      compressorFlowLed = (CcaCompressorWaterErrorLedParameter)configuration.getParameter("CCA_COMPRESSOR_FLOW_LED");
      cu5IoTurbopumpCommandParameter = (Cu5IoTurbopumpCommandParameter)configuration.getParameter("TURBOPUMP_COMMAND");
      cu5IoCompressorCommandParameter = (Cu5IoCompressorCommandParameter)configuration.getParameter("COMPRESSOR_COMMAND");
      
      // Each feature is initialised separately, so one failing feature does not stop the others
      // from being set up.
      for (FeatureIfc feature : features)
      {
         try
         {
            feature.initialize(configuration);
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }
      
      if (JFramework.HAS_SIMULATED_BFB_DEVICES_FROM_READER)
      {
         simulateBfbDeviceThread.initialize(configuration);
      }
      
      // Starting the thread last guarantees the cached parameters and initialised features are
      // visible to run.
      this.start();
   }
   
   @Override
   public void run()
   {
      // eventData is kept between iterations but is always reassigned under the lock, either to
      // the polled entry or to null.
      Cu5EventData eventData = null;
      boolean success = true;
      
      running = true;
      // The thread registers with ApplicationSupervision for the time it runs and unregisters
      // after the loop ends.
      ApplicationSupervision.registerThread(Thread.currentThread());
      
      while(running)
      {
         try
         {
            synchronized (eventQueue)
            {
                  // Waits only on an empty queue; notify from any producer, or an interrupt from
                  // stopThread, ends the wait.
                  if ( eventQueue.isEmpty() )
                  {
                     eventQueue.wait();
                  }
                  
                  // Checked again because the wait can end through an interrupt or a spurious
                  // wakeup with nothing queued; in that case eventData becomes null and the pass
                  // does nothing.
                  if ( !eventQueue.isEmpty() )
                  {
                     eventData = eventQueue.pollFirst();
                  }
                  else
                  {
                     eventData = null;
                  }               
            }
            
            if(eventData != null)
            {
               switch(eventData.event)
               {
                  case EVENT_CU5_INPUT_STATE_RECEIVED:
                  {
                     // Balances the countUp done when the state was queued, so the handled
                     // watchdog measures how many CU5 states are still waiting.
                     cu5IoPeriodicalMessageHandledWatchdog.countDown();
                     
                     // The hardware abstraction must hold the new inputs before the features run,
                     // because their loop works from that state.
                     hal.cu5IoInputStateReceived((Cu5IoInputState)eventData.data);
                     success = true;
                     
                     // Every feature runs even if an earlier one throws, but any exception clears
                     // success so that this cycle writes no outputs to the board.
                     for (FeatureIfc feature : features)
                     {
                        try
                        {
                           feature.loop();
                        }
                        catch (Exception e)
                        {
                           e.printStackTrace();
                           success = false;
                        }
                     }
                     
                     // Valve PWMs are computed after the features have run, so that they reflect
                     // this cycle's decisions before the PWM values are sent.
                     hal.updateValvePwms();
                     
                     // Each hardware step below runs only if all earlier ones succeeded. For
                     // example, if the PWM update fails, the changed digital outputs stay flagged
                     // and are sent on a later state.
                     if (success)
                     {
                        success = Cu5IoPwmFloatParameter.updateHardware(cu5IoNode);
                     }
                     // Uses the BUtil timer, while the CMU branch uses this class's own timer. A
                     // gap above 1500 ms between PWM updates is logged.
                     long tcu5io = BUtil.timeSinceLastCall();
                     if(tcu5io > 1500)
                     {
                        BUtil.println("Setting cu5io pwm time diff: "+tcu5io);
                     }
                     
                     // Digital outputs are sent only when some command value has changed. The
                     // change flags are cleared only after a successful write, so a failed write
                     // is retried.
                     if(success && Cu5IoDoBooleanParameter.hasCommandChangedValues())
                     {
                        success = Cu5IoDoBooleanParameter.updateHardware(cu5IoNode);
                        if(success)
                        {
                        	Cu5IoDoBooleanParameter.clearCommandChangedValues();
                        }
                     }
                     
                     if(success)
                     {
                    	 cu5IoTurbopumpCommandParameter.sendCommand();
                     }
                     
                     if(success)
                     {
                    	 cu5IoCompressorCommandParameter.sendCommand();
                     }
                     
                     break;
                  }
                  case EVENT_CMU_INPUT_STATE_RECEIVED:
                  {
                     // Same handled-watchdog balancing as the CU5 branch, using the CMU
                     // counterpart.
                     cmuIoPeriodicalMessageHandledWatchdog.countDown();
                     
                     hal.cmuIoInputStateReceived((CmuIoInputState)eventData.data);
                     
                     success = CmuIoPwmFloatParameter.updateHardware(cmuIoNode);
                     // Example: if lastCall was 1000 and the time is now 2600, this returns 1600,
                     // which exceeds 1500 and is logged.
                     long tbsnlio = timeSinceLastCall();
                     if(tbsnlio > 1500)
                     {
                        BUtil.println("Setting bsnlio pwm time diff: "+tbsnlio);
                     }
                     
                     // LEDs follow the same pattern as the CU5 digital outputs: they are written
                     // only when changed, and the flags are cleared only after success.
                     if(success && CmuIoLedParameter.hasCommandChangedValues())
                     {
                        success = CmuIoLedParameter.updateHardware(cmuIoNode);
                        if(success)
                        {
                           CmuIoLedParameter.clearCommandChangedValues();
                        }
                     }
                     
                     // The buzzer is forwarded through its related objects only when its value
                     // changed; any result other than JAC_DEF_OK marks the cycle as failed.
                     if (success && buzzer.hasChangedValue())
                     {
                        success = buzzer.updateRelatedObjects() == JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
                     }
                     
                     break;
                  }
                  case EVENT_CMU_CCA_INPUT_STATE_RECEIVED:
                  {
                     // The CCA telegram goes to the hardware abstraction before the flow LED is
                     // checked, so the LED reflects the latest message.
                     hal.cmuCcaMessageReceived((BfbSensorMessage)eventData.data);
                     if (success && compressorFlowLed.hasChangedValue())
                     {
                    	 success = compressorFlowLed.updateRelatedObjects() == JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
                     }
                     break;
                  }
                  case EVENT_LN2_LEVEL_INPUT_STATE_RECEIVED:
                  {
                     hal.ln2SensorMessageReceived((BfbSensorMessage)eventData.data);
                     break;
                  }
                  case EVENT_CU5_IO_BOARD_ADDED:
                  {
                     // Node fields are swapped under the instance lock that shutDown also holds,
                     // so a shutdown cannot unregister from a half-assigned node.
                     synchronized(this)
                     {
                        cu5IoNode = (SpecificCu5IoNode)eventData.data;
                        cu5IoNode.registerInputStateEventHandler(cu5IoInputStateEventHandler);
                        // The pump and compressor command parameters are initialised for the new
                        // board before the features learn that it is connected.
                        cu5IoTurbopumpCommandParameter.initialize();
                        cu5IoCompressorCommandParameter.initialize();
                     }
                  
                     // Features are told of the connection one by one, and an exception in one
                     // does not skip the rest.
                     for (FeatureIfc feature : features)
                     {
                        try
                        {
                           feature.ioBoardConnected();
                        }
                        catch (Exception e)
                        {
                           e.printStackTrace();
                        }
                     }
                     
                     // The full digital-output state is written once to the new board without
                     // checking for changes, so it starts in step with the command values.
                     success = Cu5IoDoBooleanParameter.updateHardware(cu5IoNode);
                     if(success)
                     {
                        Cu5IoDoBooleanParameter.clearCommandChangedValues();
                     }
                     
                     break;
                  }
                  case EVENT_CU5_IO_BOARD_REMOVED:
                  {
                     // Only features are notified here. Any queued CU5 input states were already
                     // purged by handleNodeTreeEvent when this event was queued.
                     for (FeatureIfc feature : features)
                     {
                        try
                        {
                           feature.ioBoardDisconnected();
                        }
                        catch (Exception e)
                        {
                           e.printStackTrace();
                        }
                     }
                     break;
                  }
                  case EVENT_CMU_IO_BOARD_ADDED:
                  {
                     synchronized(this)
                     {
                        cmuIoNode = (SpecificCmuIoNode)eventData.data;
                        cmuIoNode.registerInputStateEventHandler(cmuIoInputStateEventHandler);
                        // send the current LED states to the newly connected board
                        CmuIoLedParameter.updateHardware(cmuIoNode);
                     }
                     break;
                  }
                  case EVENT_CMU_CCA_ADDED:
                  {
                     synchronized(this)
                     {
                        // The CCA node receives the wrapping sensor handler, whose telegrams reach
                        // CmuCCaMessageEventHandler and come back as CCA input events.
                        cmuCcaNode = (SpecificCmuCcaNodeIfc)eventData.data;
                        cmuCcaNode.registerInputStateEventHandler(cmuCcaMessageEventHandler);
                     }
                     break;
                  }
                  case EVENT_LN2_LEVEL_SENSOR_ADDED:
                  {
                     synchronized(this)
                     {
                        // Registration with the LN2 sensor node happens on the controller thread,
                        // like every other node assignment here.
                        ln2SensorNode = (SpecificBfbSensorNode)eventData.data;
                        ln2SensorNode.registerInputStateEventHandler(ln2SensorMessageEventHandler);
                     }
                     break;
                  }
                  case EVENT_TP_ANSWER_RECEIVED:
                  {
                     // Pump and CPR answers are only queued while the hardware abstraction reports
                     // a CU5 IO node; here they are just forwarded to it.
                     hal.cu5IoTpAnswerReceived((TpCommand)eventData.data);
                     break;
                  }
                  case EVENT_CPR_ANSWER_RECEIVED:
                  {
                     hal.cu5IoCprAnswerReceived((int[])eventData.data);
                     break;
                  }
                  default:
                  {
                     BUtil.println("Cu5Controller: unknown event: "+eventData.event.name());
                     break;
                  }
               }
            }
         }
         catch (InterruptedException e)
         {
         }
         catch (Exception e)
         {
            // Any other exception from handling an event is printed and the loop continues with
            // the next event, so one bad event does not stop the controller.
            e.printStackTrace();
         }
      }
      
      ApplicationSupervision.unregisterThread(Thread.currentThread());
   }

   /**
    * Unregisters every handler from the nodes the controller attached to, clears the node fields,
    * then stops the thread. Holding the instance lock keeps the board-added branches of run from
    * reassigning nodes meanwhile.
    */
   public synchronized void shutDown()
   {
      if(cmuIoNode != null)
      {
         cmuIoNode.unregisterInputStateEventHandler(cmuIoInputStateEventHandler);
         cmuIoNode = null;
      }
      if(cu5IoNode != null)
      {
         cu5IoNode.unregisterInputStateEventHandler(cu5IoInputStateEventHandler);
         cu5IoNode = null;
      }
      if(cmuCcaNode != null)
      {
         cmuCcaNode.unregisterInputStateEventHandler(cmuCcaMessageEventHandler);
         cmuCcaNode = null;
      }
      if(ln2SensorNode != null)
      {
         ln2SensorNode.unregisterInputStateEventHandler(ln2SensorMessageEventHandler);
         ln2SensorNode = null;
      }

      this.stopThread();
   }
   
   /**
    * Returns the milliseconds since the previous call of this method and stores the current time
    * for the next call.
    */
   private long timeSinceLastCall() 
   {
      final long lc = lastCall;
      lastCall = System.currentTimeMillis();
      return lastCall - lc;
   }

   /**
    * Clears the running flag, interrupts a pending wait so the loop sees the flag, and waits up to
    * one second for the thread to end. Any exception, including an interrupt of the caller, is
    * ignored.
    */
   public void stopThread()
   {
      try
      {
         running = false;
         this.interrupt();
         this.join(1000);
      }
      catch (Exception e)
      {
      }
   }
   
   /**
    * Only the IO-board checks can change the returned response. The CCA and LN2 checks can
    * disconnect their node but always leave the response as it was.
    */
   public PeriodicalCheck.PeriodicalCheckResponse periodicalCheckPerSecond()
   {
      PeriodicalCheck.PeriodicalCheckResponse response;
      
      response = checkBsnlCu5IoWatchdogs();
      checkCmuCcaWatchdogs();
      checkLn2LevelSensorWatchdogs();
      
      return(response);
   }
   
   /**
    * Uses the hardware abstraction's current nodes rather than this class's fields, so the
    * watchdogs follow what the abstraction reports. When a node is absent its receive watchdog is
    * reset, so a reconnected board starts a fresh count.
    */
   private PeriodicalCheck.PeriodicalCheckResponse checkBsnlCu5IoWatchdogs()
   {
      PeriodicalCheck.PeriodicalCheckResponse response = PeriodicalCheck.PeriodicalCheckResponse.CHECK_OK;
      
      try
      {
         SpecificCu5IoNodeIfc cu5IoNode = hal.getSpecificCu5IoNode();
         if(cu5IoNode != null)
         {
            // countAndCheck runs once per second per node. When messages stop arriving and the
            // check fails, the node is disconnected; the node tree's removal event then drives the
            // cleanup.
            if(!cu5IoPeriodicalMessageReceiveWatchdog.countAndCheck())
            {
               BUtil.println("Cu5Controller.periodicalCheckPerSecond(): no cu5 io bd message received for "+cu5IoPeriodicalMessageReceiveWatchdog.getElapsedPeriods()+" seconds, disconnecting IO board");
               cu5IoNode.disconnect();
            }
         }
         else
         {
            cu5IoPeriodicalMessageReceiveWatchdog.reset();
         }
         
         // The handled check fails when input states are queued faster than run consumes them;
         // this asks for the whole program to shut down instead of disconnecting the board.
         if(cu5IoNode != null && !cu5IoPeriodicalMessageHandledWatchdog.check())
         {
            BUtil.println("Cu5Controller.periodicalCheckPerSecond(): CU5 IO board message buffer overflow detected");
            response = PeriodicalCheck.PeriodicalCheckResponse.SHUTDOWN_PROGRAM;
         }
         
         SpecificCmuIoNodeIfc cmuIoNode = hal.getSpecificCmuIoNode();
         if(cmuIoNode != null)
         {
            if(!cmuIoPeriodicalMessageReceiveWatchdog.countAndCheck())
            {
               BUtil.println("Cu5Controller.periodicalCheckPerSecond(): no bsnl io bd message received for "+cmuIoPeriodicalMessageReceiveWatchdog.getElapsedPeriods()+" seconds, disconnecting IO board");
   
               ((GenericNodeIfc) cmuIoNode).disconnect();
            }
         }
         else
         {
            cmuIoPeriodicalMessageReceiveWatchdog.reset();
         }
         
         if(cmuIoNode != null && !cmuIoPeriodicalMessageHandledWatchdog.check())
         {
            BUtil.println("Cu5Controller.periodicalCheckPerSecond(): BSNL IO board message buffer overflow detected");
            response = PeriodicalCheck.PeriodicalCheckResponse.SHUTDOWN_PROGRAM;
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      
      return(response);
   }
   
   /**
    * Disconnects the CCA node when its telegrams stop. Its state only affects the LED path, so no
    * shutdown is ever requested.
    */
   private void checkCmuCcaWatchdogs()
   {
      try
      {
         SpecificCmuCcaNodeIfc cmuCcaNode = hal.getSpecificCmuCcaNode();
         if(cmuCcaNode != null)
         {
            if(!cmuCcaPeriodicalMessageReceiveWatchdog.countAndCheck())
            {
               BUtil.println("CmuController.periodicalCheckPerSecond(): no cca message received for "+cmuCcaPeriodicalMessageReceiveWatchdog.getElapsedPeriods()+" seconds, disconnecting cmu cca");
               ((GenericNodeIfc) cmuCcaNode).disconnect();
            }
         }
         else
         {
            cmuCcaPeriodicalMessageReceiveWatchdog.reset();
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }
   
   /**
    * Same receive-only supervision for the LN2 level sensor, whose watchdog is kicked by each
    * telegram queued through Ln2SensorMessageEventHandler.
    */
   private void checkLn2LevelSensorWatchdogs()
   {
      try
      {
         SpecificBfbSensorNodeIfc ln2SensorNode = hal.getSpecificLn2SensorNode();
         if(ln2SensorNode != null)
         {
            if(!cmuLN2LevelPeriodicalMessageReceiveWatchdog.countAndCheck())
            {
               BUtil.println("CmuController.periodicalCheckPerSecond(): no ln2 sensor message received for "+cmuLN2LevelPeriodicalMessageReceiveWatchdog.getElapsedPeriods()+" seconds, disconnecting ln2 sensor");
               ((GenericNodeIfc) ln2SensorNode).disconnect();
            }
         }
         else
         {
            cmuLN2LevelPeriodicalMessageReceiveWatchdog.reset();
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }
   
   /**
    * Runs on the node tree's thread. For each supported node it resets the matching watchdog,
    * informs the hardware abstraction at once, and queues an event, so handler registration and
    * feature calls happen on the controller thread.
    */
   @Override
   public void handleNodeTreeEvent(BfbNodeTreeEventHandlerIfc.NodeTreeEvent event, GenericNodeIfc node)
   {
      switch(event)
      {
         case EVENT_NODE_ADDED:
         {
            if(node instanceof SpecificCu5IoNodeIfc)
            {
               // Reset before the board is announced, so a count left over from a previous board
               // cannot trigger an overflow shutdown.
               cu5IoPeriodicalMessageHandledWatchdog.reset();
               
               hal.cu5IoBoardAdded((SpecificCu5IoNode)node);
               
               synchronized(eventQueue)
               {
                  eventQueue.add(new Cu5EventData(Cu5ControllerEvent.EVENT_CU5_IO_BOARD_ADDED, node));
                  eventQueue.notify();
               }
            }
            else if(node instanceof SpecificCmuIoNodeIfc)
            {
               cmuIoPeriodicalMessageHandledWatchdog.reset();
               
               hal.cmuIoBoardAdded((SpecificCmuIoNode)node);
               
               synchronized(eventQueue)
               {
                  eventQueue.add(new Cu5EventData(Cu5ControllerEvent.EVENT_CMU_IO_BOARD_ADDED, node));
                  eventQueue.notify();
               }
            }
            else if(node instanceof SpecificCmuCcaNodeIfc)
            {
               cmuCcaPeriodicalMessageReceiveWatchdog.reset();
               
               hal.cmuCcaAdded((SpecificCmuCcaNodeIfc)node);
               
               synchronized(eventQueue)
               {
                  eventQueue.add(new Cu5EventData(Cu5ControllerEvent.EVENT_CMU_CCA_ADDED, node));
                  eventQueue.notify();
               }
            }
            else if (node instanceof SpecificBfbSensorNodeIfc)
            {
               // device type 16 is the LN2 level sensor
               if (node.getDeviceTypeInt() == 16)
               {
            	  // Sensor nodes of any other device type are ignored: no watchdog, no hardware
            	  // abstraction call, no event.
            	  cmuLN2LevelPeriodicalMessageReceiveWatchdog.reset();
            	  
                  hal.ln2SensorAdded((SpecificBfbSensorNode)node);
                  
                  synchronized(eventQueue)
                  {
                     eventQueue.add(new Cu5EventData(Cu5ControllerEvent.EVENT_LN2_LEVEL_SENSOR_ADDED, node));
                     eventQueue.notify();
                  }
               }
            }
            else if (node instanceof SpecificBfbHmiNodeIfc)
            {
					// HMI nodes go only to the hardware abstraction; nothing is queued and no
					// watchdog covers them.
					hal.bfbHmiAdded((SpecificBfbHmiNodeIfc) node);
            }
            break;
         }
         case EVENT_NODE_REMOVED:
         {
            if(node instanceof SpecificCu5IoNodeIfc)
            {
               cu5IoPeriodicalMessageHandledWatchdog.reset();
               
               hal.cu5IoBoardRemoved((SpecificCu5IoNode)node);
               
               synchronized(eventQueue)
               {
                  // The removal event is queued before the purge. The purge then drops every
                  // queued CU5 input state ahead of it and behind it, while leaving the removal
                  // event itself in place.
                  eventQueue.add(new Cu5EventData(Cu5ControllerEvent.EVENT_CU5_IO_BOARD_REMOVED, node));
                  // the message buffer contains older input states
                  for(Iterator<Cu5EventData> it = eventQueue.iterator(); it.hasNext(); )
                  {
                     Cu5ControllerEvent e = it.next().event;
                     if(e == Cu5ControllerEvent.EVENT_CU5_INPUT_STATE_RECEIVED)
                     {
                        it.remove();
                     }
                  }
                  eventQueue.notify();
               }
            }
            else if(node instanceof SpecificCmuIoNodeIfc)
            {
               // Unlike the CU5 board, CMU IO removal queues no event; it only informs the
               // hardware abstraction and purges stale CMU input states.
               cmuIoPeriodicalMessageHandledWatchdog.reset();
               
               hal.cmuIoBoardRemoved((SpecificCmuIoNode)node);
               
               synchronized(eventQueue)
               {
                  // the message buffer contains older input states
                  for(Iterator<Cu5EventData> it = eventQueue.iterator(); it.hasNext(); )
                  {
                     Cu5ControllerEvent e = it.next().event;
                     if(e == Cu5ControllerEvent.EVENT_CMU_INPUT_STATE_RECEIVED)
                     {
                        it.remove();
                     }
                  }
               }
            }
            else if(node instanceof SpecificCmuCcaNodeIfc)
            {
               // CCA removal only resets the watchdog, informs the hardware abstraction and purges
               // queued CCA telegrams.
               cmuCcaPeriodicalMessageReceiveWatchdog.reset();
               
               hal.cmuCcaRemoved((SpecificCmuCcaNodeIfc)node);
               
               synchronized(eventQueue)
               {
                  // the message buffer contains older input states
                  for(Iterator<Cu5EventData> it = eventQueue.iterator(); it.hasNext(); )
                  {
                     Cu5ControllerEvent e = it.next().event;
                     if(e == Cu5ControllerEvent.EVENT_CMU_CCA_INPUT_STATE_RECEIVED)
                     {
                        it.remove();
                     }
                  }
               }
            }
            else if(node instanceof SpecificBfbSensorNodeIfc && (node.getDeviceTypeInt() == 16))
            {
               // The device type is tested here as part of the condition, so removal of another
               // sensor node type does nothing.
               cmuLN2LevelPeriodicalMessageReceiveWatchdog.reset();
               
               hal.ln2SensorRemoved((SpecificBfbSensorNode)node);
               
               synchronized(eventQueue)
               {
                  // the message buffer contains older input states
                  for(Iterator<Cu5EventData> it = eventQueue.iterator(); it.hasNext(); )
                  {
                     Cu5ControllerEvent e = it.next().event;
                     if(e == Cu5ControllerEvent.EVENT_LN2_LEVEL_INPUT_STATE_RECEIVED)
                     {
                        it.remove();
                     }
                  }
               }
            }
            break;
         }
         default:
         {
            BUtil.println("CmuController.handleEvent(): unknown event: "+event.name());
            break;
         }
      }
   }

   /**
    * Called on the node's thread for each CU5 input message; the watchdogs are updated in both
    * modes.
    */
   @Override
   public void cu5IoInputStateReceived(Cu5IoInputState state)
   {
      cu5IoPeriodicalMessageReceiveWatchdog.kick();
      cu5IoPeriodicalMessageHandledWatchdog.countUp();
      
      // In simulation mode the real state goes to the simulation thread instead of the queue, so
      // the controller acts only on states arriving through cu5IoSimulatedInputStateReceived.
      if (!JFramework.HAS_SIMULATED_BFB_DEVICES_FROM_READER)
      {
         synchronized(eventQueue)
         {
            eventQueue.add(new Cu5EventData(Cu5ControllerEvent.EVENT_CU5_INPUT_STATE_RECEIVED, state));
            eventQueue.notify();
         }
      }
      else
      {
         simulateBfbDeviceThread.setRealCu5IoInputState(state);
      }
   }

   /**
    * Queues a state whatever the simulation flag, with the same watchdog bookkeeping as a real
    * message.
    */
   public void cu5IoSimulatedInputStateReceived(Cu5IoInputState state)
   {
      cu5IoPeriodicalMessageReceiveWatchdog.kick();
      cu5IoPeriodicalMessageHandledWatchdog.countUp();

      synchronized(eventQueue)
      {
         eventQueue.add(new Cu5EventData(Cu5ControllerEvent.EVENT_CU5_INPUT_STATE_RECEIVED, state));
         eventQueue.notify();
      }
   }

   @Override
	public void cu5IoTpAnswerReceived(TpCommand answer)
	{
		// Answers arriving while the hardware abstraction has no CU5 IO node are dropped without
		// queueing.
		if (hal.getSpecificCu5IoNode() != null)
		{
	      synchronized(eventQueue)
	      {
	         eventQueue.add(new Cu5EventData(Cu5ControllerEvent.EVENT_TP_ANSWER_RECEIVED, answer));
	         eventQueue.notify();
	      }
		}
	}
	
   @Override
   public void cu5IoCprAnswerReceived(int[] answer)
   {
      if (hal.getSpecificCu5IoNode() != null)
      {
         synchronized(eventQueue)
         {
            eventQueue.add(new Cu5EventData(Cu5ControllerEvent.EVENT_CPR_ANSWER_RECEIVED, answer));
            eventQueue.notify();
         }
      }
   }

   /**
    * Mirrors the CU5 path for CMU IO input states, including the handled-watchdog countUp that run
    * later balances.
    */
   @Override
   public void cmuIoInputStateReceived(CmuIoInputState state)
   {
      cmuIoPeriodicalMessageReceiveWatchdog.kick();
      cmuIoPeriodicalMessageHandledWatchdog.countUp();
      
      if (!JFramework.HAS_SIMULATED_BFB_DEVICES_FROM_READER)
      {
         synchronized(eventQueue)
         {
            eventQueue.add(new Cu5EventData(Cu5ControllerEvent.EVENT_CMU_INPUT_STATE_RECEIVED, state));
            eventQueue.notify();
         }
      }
      else
      {
      	simulateBfbDeviceThread.setRealCmuIoInputState(state);
      }
   }
   
   /**
    * Queues a CMU state whatever the simulation flag, with the same watchdog updates as a real
    * message.
    */
   public void cmuIoSimulatedInputStateReceived(CmuIoInputState state)
   {
      cmuIoPeriodicalMessageReceiveWatchdog.kick();
      cmuIoPeriodicalMessageHandledWatchdog.countUp();

      synchronized(eventQueue)
      {
         eventQueue.add(new Cu5EventData(Cu5ControllerEvent.EVENT_CMU_INPUT_STATE_RECEIVED, state));
         eventQueue.notify();
      }
   }
   
   @Override
   public void onBfbFirmwareDownload()
   {
      for (FeatureIfc feature : features)
      {
         try
         {
            feature.onBfbFirmwareDownload();
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }
   }
   
   /**
    * Feeds a telegram through the same local handler a real sensor uses, so it kicks the LN2
    * watchdog and is queued like a real message.
    */
   protected void handleLn2SensorMessage(BfbSensorMessage ln2Message)
   {
      localLn2SensorMessageEventHandler.measurementTelegramReceived(ln2Message);
   }

   /**
    * Same as handleLn2SensorMessage, but for the CCA path and its watchdog.
    */
   protected void handleCcaMessage(BfbSensorMessage cmuCcaMessage)
   {
      localCmuCCaMessageEventHandler.measurementTelegramReceived(cmuCcaMessage);
   }

   /**
    * Receives LN2 telegrams on the sensor's thread, kicks the receive watchdog and queues the
    * telegram for the controller thread.
    */
   private class Ln2SensorMessageEventHandler implements BfbSensorMessageEventHandlerIfc
   {
      @Override
      public void measurementTelegramReceived(BfbSensorMessage telegram)
      {
         cmuLN2LevelPeriodicalMessageReceiveWatchdog.kick();
         
         synchronized(eventQueue)
         {
            eventQueue.add(new Cu5EventData(Cu5ControllerEvent.EVENT_LN2_LEVEL_INPUT_STATE_RECEIVED, telegram));
            eventQueue.notify();
         }
      }
   }

   /**
    * Receives CCA telegrams on the node's thread, kicks the CCA receive watchdog and queues the
    * telegram as a CCA input event.
    */
   private class CmuCCaMessageEventHandler implements BfbSensorMessageEventHandlerIfc
   {
      @Override
      public void measurementTelegramReceived(BfbSensorMessage telegram)
      {
         cmuCcaPeriodicalMessageReceiveWatchdog.kick();
         
         synchronized(eventQueue)
         {
            eventQueue.add(new Cu5EventData(Cu5ControllerEvent.EVENT_CMU_CCA_INPUT_STATE_RECEIVED, telegram));
            eventQueue.notify();
         }
      }
   }
}
