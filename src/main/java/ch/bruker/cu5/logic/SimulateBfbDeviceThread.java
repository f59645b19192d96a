/*
 * Runs a daemon thread that, about once a second, advances a set of physical simulators and feeds
 * simulated sensor and IO-board readings into the Cu5Controller in place of real hardware. Each
 * pass first checks two command files in the RAM temp directory that jump the simulators and state
 * machines to a cold or warm state. It then steps every simulator and reads up to four debug text
 * files, one per device, whose first line sets the device's connected state and whose later lines
 * supply values. Line prefixes choose between values from the file, values from the simulators,
 * and values from real boards passed in through the two setters. The constructor disables the
 * controller's receive watchdogs, and initialize must be called once to configure the simulators
 * and start the thread.
 */
package ch.bruker.cu5.logic;

import ch.bruker.bfb.nodetree.node.bfbsensor.BfbSensorMessage;
import ch.bruker.bfb.nodetree.node.bfbsensor.BfbSensorPropertyId;
import ch.bruker.bfb.nodetree.node.bfbsensor.BfbSensorValue;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoInputState;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoInputStatePropertyId;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoSensorValue;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoInputState;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoInputStatePropertyId;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoSensorValue;
import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions.SensorCurve;
import ch.bruker.cu5.hal.SensorCurves;
import ch.bruker.cu5.logic.feature.Cu5ControlFeature;
import ch.bruker.cu5.logic.feature.FeatureIfc;
import ch.bruker.cu5.logic.feature.fsm.main.Cu5Fsm;
import ch.bruker.cu5.logic.feature.fsm.vacuum.VacuumFsm;
import ch.bruker.cu5.logic.sim.BsnlSimulator;
import ch.bruker.cu5.logic.sim.MicsSimulator;
import ch.bruker.cu5.logic.sim.PressureSimulator;
import ch.bruker.cu5.logic.sim.TempAndCompressorSimulator;
import ch.bruker.cu5.logic.sim.VacuumSimulator;
import ch.bruker.jac.JacUtil;
import ch.bruker.jac.config.Configuration;
import ch.bruker.util.BUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class SimulateBfbDeviceThread extends Thread
{
   /**
    * Loop flag for run; in this class it is only cleared when the one-second sleep is interrupted,
    * after which run closes its readers and returns.
    */
   private volatile boolean running = true;
   /**
    * Latest input state from a real CU5 IO board, stored by reference through the setter; while it
    * is null, lines prefixed "?" in the CU5 IO file are parsed from the file instead of copied
    * from it.
    */
   private Cu5IoInputState realCu5IoInputState = null;
   /**
    * Real CMU IO state, used only for the button line of the CMU file; null means a "?" line is
    * parsed from the file.
    */
   private CmuIoInputState realCmuIoInputState = null;
   private Cu5Controller cu5Controller;
   private Cu5ControlFeature cu5ControlFeature;

   private PressureSimulator pressureSimulator;
   private VacuumSimulator vacuumSimulator;
   private TempAndCompressorSimulator tempAndCompressorSimulator;
   private BsnlSimulator bsnlSimulator;
   private MicsSimulator micsSimulator;

   /**
    * The mere presence of either file acts as a command; run handles each over two passes and
    * deletes it on the second.
    */
   File coldCmd = new File(JacUtil.JAC_RAM_TEMP_PATH + "fsm_cold");
   File warmCmd = new File(JacUtil.JAC_RAM_TEMP_PATH + "fsm_warm");

   // CCA
   File ccaFile = new File(JacUtil.JAC_RAM_TEMP_PATH + "debug_cca.txt");
   /**
    * One message object is refilled and resent on every pass while the CCA is connected.
    */
   BfbSensorMessage ccaMessage = new BfbSensorMessage();

   BufferedReader ccaIn = null;
   /**
    * Last connection state reported to the controller's hal, so the added and removed callbacks
    * fire only when the file's first line changes, not on every pass.
    */
   boolean ccaConnected = false;

   // CMU IO board
   File cmuFile = new File(JacUtil.JAC_RAM_TEMP_PATH + "debug_cmuio.txt");
   /**
    * Reused across passes; every property it carries is rewritten on each connected pass before
    * being handed to the controller.
    */
   CmuIoInputState cmuState = new CmuIoInputState();

   BufferedReader cmuIn = null;
   boolean cmuConnected = false;

   // LN2 sensor
   File ln2File = new File(JacUtil.JAC_RAM_TEMP_PATH + "debug_ln2.txt");
   BfbSensorMessage ln2Message = new BfbSensorMessage();

   BufferedReader ln2In = null;
   boolean ln2Connected = false;

   // CU5 IO board
   File cu5ioFile = new File(JacUtil.JAC_RAM_TEMP_PATH + "debug_cu5io.txt");
   /**
    * Filled in the declaration order of Cu5IoInputStatePropertyId, one file line per constant.
    */
   Cu5IoInputState cu5IoState = new Cu5IoInputState();

   BufferedReader cu5ioIn = null;
   boolean cu5ioConnected = false;

   /**
    * The config argument is not read here; simulator setup waits for initialize, and the thread is
    * not started. Daemon status means this thread does not keep the JVM alive.
    */
   public SimulateBfbDeviceThread(Cu5Controller cu5Controller, Configuration config, Cu5ControlFeature cu5ControlFeature)
   {
      setDaemon(true);
      setName("Bfb simulation");
      this.cu5Controller = cu5Controller;
      this.cu5ControlFeature = cu5ControlFeature;

      // disable the periodical receive checks
      cu5Controller.cmuIoPeriodicalMessageReceiveWatchdog.disable();
      cu5Controller.cmuIoPeriodicalMessageHandledWatchdog.disable();

      cu5Controller.cmuCcaPeriodicalMessageReceiveWatchdog.disable();

      cu5Controller.cmuLN2LevelPeriodicalMessageReceiveWatchdog.disable();

      cu5Controller.cu5IoPeriodicalMessageReceiveWatchdog.disable();
      cu5Controller.cu5IoPeriodicalMessageHandledWatchdog.disable();

      pressureSimulator = new PressureSimulator();
      vacuumSimulator = new VacuumSimulator();
      tempAndCompressorSimulator = new TempAndCompressorSimulator();
      // The BSNL simulator is given the temperature and compressor simulator, so that one must be
      // built first; both are later stepped in the same pass.
      bsnlSimulator = new BsnlSimulator(tempAndCompressorSimulator);
      micsSimulator = new MicsSimulator();
   }

   /**
    * Configures every simulator from config and then starts the thread; a second call would make
    * Thread.start throw IllegalThreadStateException.
    */
   public void initialize(Configuration config)
   {
      pressureSimulator.initialize(config);
      vacuumSimulator.initialize(config);
      tempAndCompressorSimulator.initialize(config);
      bsnlSimulator.initialize(config);
      micsSimulator.initialize(config);

      start();
   }

   public void run()
   {
      // Shared by the cold and warm commands as a two-pass handshake: the first pass that sees a
      // command file sets the state machine targets and this flag, the next pass finishes the
      // command, deletes the file and clears the flag. If both files exist together, cold sets the
      // flag and warm then sees it set, so warm deletes its file without setting its targets.
      boolean cmdExecuted = false;
      BUtil.println("Simulating BFB devices");
      while (running)
      {
         try
         {
            if (coldCmd.exists())
            {
               // Preset values are reloaded on both passes of a command, so the simulators start
               // from them even after the first pass's simLoop.
               pressureSimulator.loadColdValues();
               vacuumSimulator.loadPartialLoadVacGoodValues();
               tempAndCompressorSimulator.loadColdValues();
               bsnlSimulator.loadColdValues();
               // The temperature-controller variables are reset before the branch below picks
               // which loops to enable.
               cu5ControlFeature.cu5Modules.initTeCoVar();

               // With the dummy CRP option only the insert loop runs, at its dummy setpoint;
               // otherwise the preamp loop is enabled too and the insert setpoint is fixed at
               // 17.4. Both branches preload the insert integrator with 1.6.
               if (cu5ControlFeature.cu5Modules.dummyCrp.getValue())
               {
                  cu5ControlFeature.cu5Modules.insertTeCoSetPoint.setValue(cu5ControlFeature.cu5Modules.insertTeCoSetPointDummyCrp.getValue());
                  cu5ControlFeature.cu5Modules.insertTeCoEnabled.setValue(true);
                  cu5ControlFeature.cu5Modules.insertTeCo.preloadIntegrator(1.6f);
               }
               else
               {
                  cu5ControlFeature.cu5Modules.preampTeCoEnabled.setValue(true);
                  cu5ControlFeature.cu5Modules.preampTeCo.preloadIntegrator(10.4f);
                  cu5ControlFeature.cu5Modules.insertTeCoSetPoint.setValue(17.4f);
                  cu5ControlFeature.cu5Modules.insertTeCoEnabled.setValue(true);
                  cu5ControlFeature.cu5Modules.insertTeCo.preloadIntegrator(1.6f);
               }

               // Second pass of the cold command: the emergency gas system is switched on only
               // now, a second after the state machines got their cold and part-load targets.
               if (cmdExecuted)
               {
                  cu5ControlFeature.cu5Modules.emergencyGasSystem.emergencyGasSystemOn();
                  coldCmd.delete();
                  cmdExecuted = false;
               }
               else
               {
                  // First pass: the main state machine is aimed at cold and the vacuum state
                  // machine at partial load, and each registers the matching transition.
                  cu5ControlFeature.cu5Modules.cu5Fsm.setTarget(Cu5Fsm.Cu5FsmTarget.T_COLD);
                  cu5ControlFeature.cu5Modules.cu5Fsm.registerTransitionTo(Cu5PublicDefinitions.Cu5State.COLD);

                  cu5ControlFeature.cu5Modules.vacuumFsm.setTarget(VacuumFsm.VacuumFsmTarget.T_PART);
                  cu5ControlFeature.cu5Modules.vacuumFsm.registerTransitionTo(Cu5Definitions.VacuumState.PART_LOAD);

                  cmdExecuted = true;
               }
            }
            // The warm command zeroes both controller integrators and disables both loops on both
            // passes; only the first pass sets the power-down target.
            if (warmCmd.exists())
            {
               pressureSimulator.loadWarmValues();
               vacuumSimulator.loadPartialLoadVacGoodValues();
               tempAndCompressorSimulator.loadWarmValues();
               bsnlSimulator.loadWarmValues();

               cu5ControlFeature.cu5Modules.preampTeCo.preloadIntegrator(0f);
               cu5ControlFeature.cu5Modules.preampTeCoEnabled.setValue(false);
               cu5ControlFeature.cu5Modules.insertTeCo.preloadIntegrator(0f);
               cu5ControlFeature.cu5Modules.insertTeCoEnabled.setValue(false);

               if (cmdExecuted)
               {
                  warmCmd.delete();
                  cmdExecuted = false;
               }
               else
               {
                  cu5ControlFeature.cu5Modules.cu5Fsm.setTarget(Cu5Fsm.Cu5FsmTarget.T_DOWN);
                  cu5ControlFeature.cu5Modules.cu5Fsm.registerTransitionTo(Cu5PublicDefinitions.Cu5State.POWER_DOWN);
                  cmdExecuted = true;
               }
            }
            // The simulators are stepped after any preset load and before the device files are
            // read, so values sent this pass already reflect this step.
            pressureSimulator.simLoop();
            vacuumSimulator.simLoop();
            tempAndCompressorSimulator.simLoop();
            bsnlSimulator.simLoop();
            micsSimulator.simLoop();

            // File layout: a connection line, four float lines and a flags byte. The reader is
            // opened anew on each pass, so edits to the file take effect within about a second.
            if (ccaFile.exists())
            {
               ccaIn = new BufferedReader(new FileReader(ccaFile));

               String s = ccaIn.readLine();
               // Any "c" or "C" in the first line means connected. An empty file gives a null line
               // here, and the resulting exception ends this pass through the outer catch,
               // skipping the remaining device files.
               if (!ccaConnected && s.toLowerCase().contains("c"))
               {
                  ccaConnected = true;
                  cu5Controller.hal.cmuCcaAdded(null);
               }
               else if (ccaConnected && !s.toLowerCase().contains("c"))
               {
                  ccaConnected = false;
                  cu5Controller.hal.cmuCcaRemoved(null);
               }

               if (ccaConnected)
               {
                  // A missing line or one containing "unused" becomes a fixed raw value in
                  // parseSensorVal; any other text must parse as a float.
                  s = ccaIn.readLine();
                  ccaMessage.put(BfbSensorPropertyId.FLOAT_VALUE_0, parseSensorVal(s));

                  s = ccaIn.readLine();
                  ccaMessage.put(BfbSensorPropertyId.FLOAT_VALUE_1, parseSensorVal(s));

                  s = ccaIn.readLine();
                  ccaMessage.put(BfbSensorPropertyId.FLOAT_VALUE_2, parseSensorVal(s));

                  s = ccaIn.readLine();
                  ccaMessage.put(BfbSensorPropertyId.FLOAT_VALUE_3, parseSensorVal(s));

                  s = ccaIn.readLine();
                  // A missing flags line sends 0; otherwise the text must be a decimal byte from
                  // -128 to 127, or parsing throws.
                  ccaMessage.put(BfbSensorPropertyId.FLAGS, s != null ? Byte.parseByte(s) : (byte) 0);

                  cu5Controller.handleCcaMessage(ccaMessage);
               }
               BUtil.closeIgnoringExceptions(ccaIn);
            }

            if (cmuFile.exists())
            {
               // Leading lines starting with % are skipped only before the connection line; later
               // lines are read in fixed order with no comment skipping.
               cmuIn = new BufferedReader(new FileReader(cmuFile));

               // skip comment lines which start with %
               String s = cmuIn.readLine();
               while (s.startsWith("%"))
               {
                  s = cmuIn.readLine();
               }

               if (!cmuConnected && s.toLowerCase().contains("c"))
               {
                  cmuConnected = true;
                  cu5Controller.hal.cmuIoBoardAdded(null);
               }
               else if (cmuConnected && !s.toLowerCase().contains("c"))
               {
                  cmuConnected = false;
                  cu5Controller.hal.cmuIoBoardRemoved(null);
               }

               if (cmuConnected)
               {
                  // read CMU_PT100_TEMPERATURE0 = 0
                  s = cmuIn.readLine();
                  cmuState.put(CmuIoInputStatePropertyId.CMU_PT100_TEMPERATURE0, parseCmuIoVal(s));

                  // read CMU_PT100_TEMPERATURE1 = 1
                  s = cmuIn.readLine();
                  cmuState.put(CmuIoInputStatePropertyId.CMU_PT100_TEMPERATURE1, parseCmuIoVal(s));

                  // read N2_PRESSURE = 2
                  s = cmuIn.readLine();
                  // A "!" prefix takes the float after it from the file; any other line is ignored
                  // and the BSNL simulator's pressure is sent as raw float bits.
                  if (s.startsWith("!"))
                  {
                     // read value
                     s = s.substring(1);
                     cmuState.put(CmuIoInputStatePropertyId.N2_PRESSURE, parseCmuIoVal(s));
                  }
                  else
                  {
                     // use value from BSNL simulator
                     cmuState.put(CmuIoInputStatePropertyId.N2_PRESSURE, new CmuIoSensorValue(Float.floatToRawIntBits(bsnlSimulator.getBsnlP())));
                  }

                  // read HE_PRESSURE* = 3
                  s = cmuIn.readLine();
                  // The chosen value is passed through SensorCurves.getReversedValue for the
                  // SI_410 curve, and the same raw bits are then written to all four HE_PRESSURE
                  // properties.
                  int val = 0;
                  if (s.startsWith("!"))
                  {
                     // read value
                     s = s.substring(1);
                     val = Float.floatToRawIntBits(SensorCurves.getReversedValue(Float.parseFloat(s), SensorCurve.SI_410));
                  }
                  else
                  {
                     // use value from BSNL simulator
                     val = Float.floatToRawIntBits(SensorCurves.getReversedValue(bsnlSimulator.getBsnlT(), SensorCurve.SI_410));
                  }
                  cmuState.put(CmuIoInputStatePropertyId.HE_PRESSURE4, new CmuIoSensorValue(val));
                  cmuState.put(CmuIoInputStatePropertyId.HE_PRESSURE3, new CmuIoSensorValue(val));
                  cmuState.put(CmuIoInputStatePropertyId.HE_PRESSURE2, new CmuIoSensorValue(val));
                  cmuState.put(CmuIoInputStatePropertyId.HE_PRESSURE, new CmuIoSensorValue(val));

                  // read CMU_IO_BUTTON_PRESSED = 4
                  s = cmuIn.readLine();
                  // "?" copies the button state from the real CMU IO board when one has been set;
                  // "?" without it, or no prefix, parses the text, where Boolean.parseBoolean
                  // gives true only for "true" in any case and false for anything else, including
                  // a missing line.
                  if (s.startsWith("?") && realCmuIoInputState != null)
                  {
                     // use value from real CMU IO board
                     cmuState.put(CmuIoInputStatePropertyId.CMU_IO_BUTTON_PRESSED, realCmuIoInputState.get(CmuIoInputStatePropertyId.CMU_IO_BUTTON_PRESSED));
                  }
                  else
                  {
                     // read or use value
                     if (s.startsWith("?"))
                     {
                        // read value
                        s = s.substring(1);
                     }
                     cmuState.put(CmuIoInputStatePropertyId.CMU_IO_BUTTON_PRESSED, Boolean.parseBoolean(s));
                  }

                  // The filled state goes to the controller once per pass, after every line has
                  // been read.
                  cu5Controller.cmuIoSimulatedInputStateReceived(cmuState);
               }
               BUtil.closeIgnoringExceptions(cmuIn);
            }

            if (ln2File.exists())
            {
               ln2In = new BufferedReader(new FileReader(ln2File));

               String s = ln2In.readLine();
               // Same connection rule as the CCA file: the hal hears of a change only when the
               // first line's "c" appears or disappears.
               if (!ln2Connected && s.toLowerCase().contains("c"))
               {
                  ln2Connected = true;
                  cu5Controller.hal.ln2SensorAdded(null);
               }
               else if (ln2Connected && !s.toLowerCase().contains("c"))
               {
                  ln2Connected = false;
                  cu5Controller.hal.ln2SensorRemoved(null);
               }
               if (ln2Connected)
               {
                  // Two float lines follow the connection line; missing or "unused" lines get the
                  // fixed raw value.
                  s = ln2In.readLine();
                  ln2Message.put(BfbSensorPropertyId.FLOAT_VALUE_0, parseSensorVal(s));

                  s = ln2In.readLine();
                  ln2Message.put(BfbSensorPropertyId.FLOAT_VALUE_1, parseSensorVal(s));

                  cu5Controller.handleLn2SensorMessage(ln2Message);
               }
               BUtil.closeIgnoringExceptions(ln2In);
            }

            if (cu5ioFile.exists())
            {
               cu5ioIn = new BufferedReader(new FileReader(cu5ioFile));

               // skip comment lines which start with %
               String s = cu5ioIn.readLine();
               // Comment lines starting with % may precede the connection line and, unlike the CMU
               // file, each value line below.
               while (s.startsWith("%"))
               {
                  s = cu5ioIn.readLine();
               }

               if (!cu5ioConnected && s.toLowerCase().contains("c"))
               {
                  cu5ioConnected = true;
                  cu5Controller.hal.cu5IoBoardAdded(null);
                  // Each feature is told about the connection separately, and an exception from
                  // one is printed without stopping the others or the pass.
                  for (FeatureIfc feature : cu5Controller.features)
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
               }
               else if (cu5ioConnected && !s.toLowerCase().contains("c"))
               {
                  cu5ioConnected = false;
                  cu5Controller.hal.cu5IoBoardRemoved(null);
                  for (FeatureIfc feature : cu5Controller.features)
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
               }

               if (cu5ioConnected)
               {
                  // The ordinal of each constant picks its file line: index 0 to 31 are float
                  // registers, index 32 and up are boolean registers. Reordering the enum changes
                  // which line feeds which property.
                  Cu5IoInputStatePropertyId[] ids = Cu5IoInputStatePropertyId.values();

                  for (int i = 0; i < ids.length; i++)
                  {
                     // skip comment lines which start with %
                     s = cu5ioIn.readLine();
                     while (s.startsWith("%"))
                     {
                        s = cu5ioIn.readLine();
                     }

                     if (i < 32) // this is a FloatRegister
                     {
                        // With a real board set, "?" copies that board's value; otherwise "!" or
                        // "?" means the text after the prefix is used, and a line with neither
                        // prefix means the simulators are used where one covers the index.
                        if (s.startsWith("?") && realCu5IoInputState != null)
                        {
                           // use value from real CU5 IO board
                           cu5IoState.put(ids[i], realCu5IoInputState.get(ids[i]));
                        }
                        else if (s.startsWith("!") || s.startsWith("?"))
                        {
                           // read mutable value
                           s = s.substring(1);
                           // File temperatures are converted through
                           // SensorCurves.getReversedValue, with the DT_470 curve for index 0 and
                           // SI_410 for the listed indices; every other index is stored as the raw
                           // bits of the parsed float, e.g. "1.5" becomes 0x3FC00000.
                           if (i == 0) // INSERT_GC_TEMP
                           {
                              cu5IoState.put(ids[i],
                                 new Cu5IoSensorValue(Float.floatToRawIntBits(SensorCurves.getReversedValue(Float.parseFloat(s), SensorCurve.DT_470))));
                           }
                           else if (i == 1 || i == 2 || i == 4 || i == 5 || i == 6 || i == 7 || i == 8 || i == 14)
                           // STAGE1_TEMP //STAGE2_TEMP //PREAMP_GC_TEMP //CCIN_TEMP //CCOUT_TEMP //WCIN_TEMP //WCOUT_TEMP //LC_OUT_TEMP
                           {
                              cu5IoState.put(ids[i],
                                 new Cu5IoSensorValue(Float.floatToRawIntBits(SensorCurves.getReversedValue(Float.parseFloat(s), SensorCurve.SI_410))));
                           }
                           else
                           {
                              cu5IoState.put(ids[i], parseCu5IoVal(s));
                           }
                        }
                        else // use value from simulators
                        {
                           // The simulator branch covers indices 0 to 8, 11 to 14 and 20 to 22;
                           // temperatures go through a sensor curve, while vacuum, pressure and
                           // MRI values are sent as plain float bits. Any other index falls
                           // through to the final else and parses its line, so a non-numeric line
                           // there throws.
                           if (i == 0) // INSERT_GC_TEMP
                           {
                              cu5IoState.put(ids[i], new Cu5IoSensorValue(
                                 Float.floatToRawIntBits(SensorCurves.getReversedValue(tempAndCompressorSimulator.getInsertT(), SensorCurve.DT_470))));
                           }
                           else if (i == 1) // STAGE1_TEMP
                           {
                              cu5IoState.put(ids[i], new Cu5IoSensorValue(
                                 Float.floatToRawIntBits(SensorCurves.getReversedValue(tempAndCompressorSimulator.getStage1T(), SensorCurve.SI_410))));
                           }
                           else if (i == 2) // STAGE2_TEMP
                           {
                              cu5IoState.put(ids[i], new Cu5IoSensorValue(
                                 Float.floatToRawIntBits(SensorCurves.getReversedValue(tempAndCompressorSimulator.getStage2T(), SensorCurve.SI_410))));
                           }
                           else if (i == 3) // VAC_CRP
                           {
                              cu5IoState.put(ids[i], new Cu5IoSensorValue(Float.floatToRawIntBits(vacuumSimulator.getVacCrp())));
                           }
                           else if (i == 4) // PREAMP_GC_TEMP
                           {
                              cu5IoState.put(ids[i], new Cu5IoSensorValue(
                                 Float.floatToRawIntBits(SensorCurves.getReversedValue(tempAndCompressorSimulator.getPreampT(), SensorCurve.SI_410))));
                           }
                           else if (i == 5) // CCIN_TEMP
                           {
                              cu5IoState.put(ids[i], new Cu5IoSensorValue(
                                 Float.floatToRawIntBits(SensorCurves.getReversedValue(tempAndCompressorSimulator.getCcinT(), SensorCurve.SI_410))));
                           }
                           else if (i == 6) // CCOUT_TEMP
                           {
                              cu5IoState.put(ids[i], new Cu5IoSensorValue(
                                 Float.floatToRawIntBits(SensorCurves.getReversedValue(tempAndCompressorSimulator.getCcoutT(), SensorCurve.SI_410))));
                           }
                           else if (i == 7) // WCIN_TEMP
                           {
                              cu5IoState.put(ids[i], new Cu5IoSensorValue(
                                 Float.floatToRawIntBits(SensorCurves.getReversedValue(tempAndCompressorSimulator.getWcinT(), SensorCurve.SI_410))));
                           }
                           else if (i == 8) // WCOUT_TEMP
                           {
                              cu5IoState.put(ids[i], new Cu5IoSensorValue(
                                 Float.floatToRawIntBits(SensorCurves.getReversedValue(tempAndCompressorSimulator.getWcoutT(), SensorCurve.SI_410))));
                           }
                           else if (i == 11) // HE_PRESSURE_SUP
                           {
                              cu5IoState.put(ids[i], new Cu5IoSensorValue(Float.floatToRawIntBits(pressureSimulator.getHeSup())));
                           }
                           else if (i == 12) // HE_PRESSURE_RET
                           {
                              cu5IoState.put(ids[i], new Cu5IoSensorValue(Float.floatToRawIntBits(pressureSimulator.getHeRet())));
                           }
                           else if (i == 13) // VAC_CU
                           {
                              cu5IoState.put(ids[i], new Cu5IoSensorValue(Float.floatToRawIntBits(vacuumSimulator.getVacCu())));
                           }
                           else if (i == 14) // LC_OUT_TEMP
                           {
                              cu5IoState.put(ids[i], new Cu5IoSensorValue(
                                 Float.floatToRawIntBits(SensorCurves.getReversedValue(bsnlSimulator.getLcOutT(), SensorCurve.SI_410))));
                           }
                           else if (i == 20) // MRI_TEMP
                           {
                              cu5IoState.put(ids[i], new Cu5IoSensorValue(Float.floatToRawIntBits(tempAndCompressorSimulator.getMriTemp())));
                           }
                           else if (i == 21) // MRI_SAFETY_TEMP
                           {
                              cu5IoState.put(ids[i], new Cu5IoSensorValue(Float.floatToRawIntBits(tempAndCompressorSimulator.getMriSafetyTemp())));
                           }
                           else if (i == 22) // VAC_PL
                           {
                              cu5IoState.put(ids[i], new Cu5IoSensorValue(Float.floatToRawIntBits(vacuumSimulator.getVacPl())));
                           }
                           else
                           {
                              cu5IoState.put(ids[i], parseCu5IoVal(s));
                           }
                        }
                     }
                     else // this is a BooleanRegister
                     {
                        // Boolean lines: "!" parses the rest of the line; index 32 comes from the
                        // compressor simulator and index 36 from the vacuum simulator; all others
                        // parse the whole line, where "?" has no special meaning.
                        if (s.startsWith("!"))
                        {
                           // read value
                           s = s.substring(1);
                           cu5IoState.put(ids[i], Boolean.parseBoolean(s));
                        }
                        else if (i == 32) // COMPRESSOR_OK
                        {
                           // use value from simulator
                           cu5IoState.put(Cu5IoInputStatePropertyId.CU5IO_COMPRESSOR_OK, tempAndCompressorSimulator.getCompressorOn());
                        }
                        else if (i == 36) // CU5IO_TP_ON_SPEED
                        {
                           // use Vacuum Simulator
                           cu5IoState.put(Cu5IoInputStatePropertyId.CU5IO_TP_ON_SPEED, vacuumSimulator.getTpOnSpeed());
                        }
                        else
                        {
                           // read value
                           cu5IoState.put(ids[i], Boolean.parseBoolean(s));
                        }
                     }
                  }
                  // Sent once per pass, only after every constant has a value for this pass.
                  cu5Controller.cu5IoSimulatedInputStateReceived(cu5IoState);
               }
               BUtil.closeIgnoringExceptions(cu5ioIn);
            }
         }
         catch (Exception e)
         {
            // Any failure in the pass, such as a missing line, bad number or read error, is
            // printed; all four readers are closed and cleared, and the loop continues after the
            // usual sleep. Connection flags and the command flag keep their values.
            e.printStackTrace();
            BUtil.closeIgnoringExceptions(ccaIn);
            BUtil.closeIgnoringExceptions(cmuIn);
            BUtil.closeIgnoringExceptions(ln2In);
            BUtil.closeIgnoringExceptions(cu5ioIn);
            ccaIn = null;
            cmuIn = null;
            ln2In = null;
            cu5ioIn = null;
         }
         try
         {
            // Sets the pass period: about one second plus the time spent on the pass.
            Thread.sleep(1000);
         }
         catch (InterruptedException e)
         {
            // An interruption ends the loop after this pass; the readers are closed below.
            running = false;
         }
      }
      BUtil.closeIgnoringExceptions(ccaIn);
      BUtil.closeIgnoringExceptions(cmuIn);
      BUtil.closeIgnoringExceptions(ln2In);
      BUtil.closeIgnoringExceptions(cu5ioIn);
   }

   /**
    * Returns the raw IEEE 754 bits of the parsed float; a null line or text containing "unused"
    * yields a fixed raw value instead, and other non-numeric text throws NumberFormatException to
    * run's catch.
    */
   private BfbSensorValue parseSensorVal(String s)
   {
      if (s != null && !s.contains("unused"))
      {
         return new BfbSensorValue(Float.floatToRawIntBits(Float.parseFloat(s)));
      }
      return new BfbSensorValue(2140007120);
   }

   /**
    * Unlike parseSensorVal, only a null line gets the fixed raw value; text such as "unused" must
    * still parse as a float or the pass fails.
    */
   private CmuIoSensorValue parseCmuIoVal(String s)
   {
      if (s != null)
      {
         return new CmuIoSensorValue(Float.floatToRawIntBits(Float.parseFloat(s)));
      }
      return new CmuIoSensorValue(2140007122);
   }

   /**
    * Same rule and same fixed raw value as parseCmuIoVal, wrapped for the CU5 IO board.
    */
   private Cu5IoSensorValue parseCu5IoVal(String s)
   {
      if (s != null)
      {
         return new Cu5IoSensorValue(Float.floatToRawIntBits(Float.parseFloat(s)));
      }
      return new Cu5IoSensorValue(2140007122);
   }

   /**
    * Stores the reference as given; run reads it on every pass, so a later call or null changes
    * how "?" lines are handled from the next pass on.
    */
   public void setRealCu5IoInputState(Cu5IoInputState state)
   {
      realCu5IoInputState = state;
   }

   /**
    * Controls only the "?" handling of the CMU button line, read again on every pass.
    */
   public void setRealCmuIoInputState(CmuIoInputState state)
   {
      realCmuIoInputState = state;
   }
}
