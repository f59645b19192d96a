package ch.bruker.jac.logic;

import ch.bruker.debug.HeapDumper;
import ch.bruker.jac.JacUtil;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.main.JFramework;
import ch.bruker.jac.server.corba.DhcpCorbaServer;
import ch.bruker.jac.server.web.DeviceAdvertiser;
import ch.bruker.jac.util.JacSyncUtil;
import ch.bruker.util.BPeriodicalWatchdog;
import ch.bruker.util.BUtil;

import java.net.InetAddress;
import java.util.TimerTask;

public final class PeriodicalCheck {
    public static final long PERIODICAL_CHECK_TIME = 1000L;
    private final JacController jacController;
    private final Configuration configuration;
    private final InetAddress defaultAddress;
    
    private static DhcpCorbaServer dhcpCorbaServer = new DhcpCorbaServer();
    private static DeviceAdvertiser deviceAdvertiser = new DeviceAdvertiser(JacUtil.MULTICAST_IDENTIFIER_ALL_JAC_DEVICES);
    private PeriodicalCheckState currentState = PeriodicalCheckState.INITIAL;
    private int currentStateCounter = 0;
    private boolean shutdownDone = false;
    
    private BPeriodicalWatchdog counter10Sec = new BPeriodicalWatchdog(10);
    private BPeriodicalWatchdog counter1Day = new BPeriodicalWatchdog(86400);
    
    private final CriticalPeriodicalCheckTimerTask timingCriticalPeriodicalCheckTimerTask = new CriticalPeriodicalCheckTimerTask();
    private final UncriticalPeriodicalCheckTimerTask uncriticalPeriodicalCheckTimerTask = new UncriticalPeriodicalCheckTimerTask();
    
    private volatile PeriodicalCheckResponse response1 = PeriodicalCheckResponse.CHECK_OK;
    
    /**
     * Options the JavaController can return to the periodical check
     */
    public static enum PeriodicalCheckResponse {
        /**
         * Check ok
         */
        CHECK_OK,
        /**
         * Save jac configuration and disable further flash writing
         */
        SAVE_TO_NONVOLATILE_MEMORY,
        /**
         * Issue shutdown command
         */
        SHUTDOWN_PROGRAM};
    
    /**
     * State machine controlling saving and shutdown
     */
    public static enum PeriodicalCheckState {
        /**
         * Short state after the start of the JavaController
         */
        INITIAL,
        /**
         * The installed BIS does not match the running firmware, storing is disabled.
         */
        MISSMATCH,
        /**
         * Allow saving the local or runtime configuration
         */
        OK,
        /**
         * Local configuration and runtime configuration has already been saved.
         */
        SAVED_PARAMS,
        /**
         * Shutdown in progress. This state will never be left;
         * if the application has not terminated after some time, it is forced to exit.
         */
        SHUTDOWN};
    
    public PeriodicalCheck(Configuration jacConfiguration, JacController javaController, InetAddress defaultAddress) {
        this.configuration = jacConfiguration;
        this.jacController = javaController;
        this.defaultAddress = defaultAddress;
        
        // start counter task (for timing critical items)
        final BTimer timer = new BTimer("Periodical Check", true);
        timer.schedule(this.timingCriticalPeriodicalCheckTimerTask, PERIODICAL_CHECK_TIME, PERIODICAL_CHECK_TIME);
        // start counter task (for less timing critical items)
        final BTimer timer2 = new BTimer("Periodical Check, Uncritical", true);
        timer2.schedule(this.uncriticalPeriodicalCheckTimerTask, PERIODICAL_CHECK_TIME, PERIODICAL_CHECK_TIME);
    }
    
    /**
     * Contains the state machine controlling the behavior of the JavaController (see PeriodicalCheckState).
     * 
     * @param response combined result of the java controller periodical checks
     */
    private synchronized void determinenextState(PeriodicalCheckResponse response) {
        PeriodicalCheckState nextState = this.currentState;
        
        switch (this.currentState) {
        /*
         * At the start of the application the BIS software is compared to the running firmware.
         * The detection is disabled as long as no software versions are available.
         */
        case INITIAL:
            switch (this.jacController.doFirmwareAndBisMatch()) {
            case OK:
                // Version match
                nextState = PeriodicalCheckState.SAVED_PARAMS;
                break;
            case MISSMATCH:
                // mismatch, copy new firmware here; if copy returns with true then the system will shutdown
                if (this.configuration.copyUsbStickFirmwareFileToInstallDir()) {
                    JFramework.shutdown();
                    nextState = PeriodicalCheckState.SHUTDOWN;
                } else {
                    BUtil.println("Running application with wrong firmware, storing is disabled");
                    nextState = PeriodicalCheckState.MISSMATCH;
                }
                break;
            case UNKNOWN_INITIALIZING:
                // nothing to do
                break;
            default:
                BUtil.println("PeriodicalCheck.determinenextState: unknown FirmwareMatchesBis answer: " + this.jacController.doFirmwareAndBisMatch());
                break;
            }
            
            switch (response) {
            case CHECK_OK:
                // nothing to do
                break;
            case SAVE_TO_NONVOLATILE_MEMORY:
                // nothing to do -> handled in OK state
                break;
            case SHUTDOWN_PROGRAM:
                JFramework.shutdown();
                nextState = PeriodicalCheckState.SHUTDOWN;
                break;
            default:
                BUtil.println("PeriodicalCheck.determinenextState: unknown response: " + response.name());
                break;
            }
            break;
            
        /*
         * The BIS software does not match the running firmware.
         */
        case MISSMATCH:
            switch (response) {
            case CHECK_OK:
                // nothing further to do (State stays MISSMATCH)
                break;
            case SAVE_TO_NONVOLATILE_MEMORY:
                // nothing to do
                break;
            case SHUTDOWN_PROGRAM:
                JFramework.shutdown();
                nextState = PeriodicalCheckState.SHUTDOWN;
                break;
            default:
                BUtil.println("PeriodicalCheck.determinenextState: unknown response: " + response.name());
                break;
            }
            break;
            
        /*
         * In this state the following actions can be taken:
         * - SAVE_TO_NONVOLATILE_MEMORY: the configuration is saved, the USB stick is set to readonly
         *   and the following state is set: SAVED_PARAMS
         * - SHUTDOWN_PROGRAM: the current configuration is saved and
         *   the following state is set: SHUTDOWN
         */
        case OK:
            switch (response) {
            case CHECK_OK:
                break;
            case SAVE_TO_NONVOLATILE_MEMORY:
                // Save jac configuration and set USB stick to readonly mode
                this.configuration.saveAllAndDisableFlashWriting();
                SystemCommand.setUsbStickReadOnly();
                nextState = PeriodicalCheckState.SAVED_PARAMS;
                break;
            case SHUTDOWN_PROGRAM:
                this.configuration.saveParametersToPermanentFile();
                JFramework.shutdown();
                nextState = PeriodicalCheckState.SHUTDOWN;
                break;
            default:
                BUtil.println("PeriodicalCheck.determinenextState: unknown response: " + response.name());
                break;
            }
            break;
            
        /*
         * - On CHECK_OK the flash writing is enabled once again and the state is set back to OK
         * - On SHUTDOWN_PROGRAM the shutdown is started without saving
         */
        case SAVED_PARAMS:
            switch (response) {
            case CHECK_OK:
                // enable writing and switch back to readwrite usb
                SystemCommand.setUsbStickReadWriteAndWait(10, true);
                this.configuration.enableFlashWriting();
                nextState = PeriodicalCheckState.OK;
                break;
            case SAVE_TO_NONVOLATILE_MEMORY:
                // nothing to do
                break;
            case SHUTDOWN_PROGRAM:
                JFramework.shutdown();
                nextState = PeriodicalCheckState.SHUTDOWN;
                break;
            default:
                BUtil.println("PeriodicalCheck.determinenextState: unknown response: " + response.name());
                break;
            }
            break;
        case SHUTDOWN:
            if (this.currentStateCounter == 25) {
                ThreadGroup group = Thread.currentThread().getThreadGroup();
                Thread[] threads = new Thread[group.activeCount() * 2];
                int count = group.enumerate(threads, false);
                for (int i = 0; i < count; ++i) {
                    Thread thread = threads[i];
                    if (!thread.isDaemon() && thread.isAlive()) {
                        if (!thread.getName().startsWith("DestroyJavaVM")) {
                            BUtil.println("Thread " + thread.getName() + " did not shutdown correctly");
                        }
                    }
                }
                BUtil.println("Forced exit");
                System.exit(0);
            }
            break;
        default:
            BUtil.println("PeriodicalCheck.determinenextState: unknown state: " + this.currentState.name());
            break;
        }
        
        if (nextState != this.currentState) {
            this.currentStateCounter = 0;
            BUtil.println("PeriodicalCheck.determinenextState(): changed from " + this.currentState.name() + " to " + nextState.name());
        } else {
            this.currentStateCounter++;
        }
        
        this.currentState = nextState;
    }
    
    /**
     * If the mode is OK then save all the parameters and disable flash writing.
     */
    public synchronized void conditionalSaveToPermanentFileAndStop() {
        if (this.currentState == PeriodicalCheckState.OK) {
            this.configuration.saveAllAndDisableFlashWriting();
        }
    }
    
    public synchronized void shutdownComplete() {
        this.shutdownDone = true;
    }
    
    public void shutdown() {
        conditionalSaveToPermanentFileAndStop();
        dhcpCorbaServer.shutdown();
        deviceAdvertiser.shutdown();
    }
    
    public void configureDeviceAdvertiser(JacUtil.FirmwareNameSpace firmwareNameSpace) {
        deviceAdvertiser.setSpecificServiceId(firmwareNameSpace.getMulticastSpecificId());
        if (firmwareNameSpace.equals(JacUtil.FirmwareNameSpace.MMS_BMPC_3_21T_FTMS)
                || firmwareNameSpace.equals(JacUtil.FirmwareNameSpace.MMS_BMPC_3)
                || firmwareNameSpace.equals(JacUtil.FirmwareNameSpace.MMS_BMPC_3_AEON)) {
            deviceAdvertiser.runOnStaticAddress(true);
        }
    }
    
    /**
     * Unsynchronized access to response1 because it is a volatile variable
     */
    private class CriticalPeriodicalCheckTimerTask extends TimerTask {
        private PeriodicalCheckResponse response2;
        
        /*
         * Executed every PERIODICAL_CHECK_TIME by timingCriticalPeriodicalCheckTimerTask
         */
        @Override
        public void run() {
            try {
                JacSyncUtil.executeSyncIfNecessary();
                
                final SystemCommand.ScriptCommand systemCommand = SystemCommand.get();
                if ((systemCommand == SystemCommand.ScriptCommand.SHUTDOWN)
                        || PeriodicalCheck.this.shutdownDone) {
                    PeriodicalCheck.this.determinenextState(PeriodicalCheckResponse.SHUTDOWN_PROGRAM);
                } else {
                    PeriodicalCheck.this.configuration.timingCriticalPeriodicalCheckPerSecond();
                    this.response2 = PeriodicalCheck.this.jacController.timingCriticalPeriodicalCheckPerSecond(
                            PeriodicalCheck.this.currentState);
                    
                    PeriodicalCheck.this.determinenextState(PeriodicalCheckResponse.values()[Math.max(PeriodicalCheck.this.response1.ordinal(),
                            this.response2.ordinal())]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
    }
    
    /**
     * Unsynchronized access to response1 because it is a volatile variable
     */
    private class UncriticalPeriodicalCheckTimerTask extends TimerTask {
        
        /*
         * Executed every PERIODICAL_CHECK_TIME by uncriticalPeriodicalCheckTimerTask
         */
        @Override
        public void run() {
            try {
                /* Check the CORBA based DHCP server and the device advertiser */
                if (JFramework.getApplicationMode() == JFramework.ApplicationMode.SERVER) {
                    if (!PeriodicalCheck.this.counter10Sec.countAndCheck()) {
                        PeriodicalCheck.this.counter10Sec.reset();
                        dhcpCorbaServer.checkDhcpCorba(PeriodicalCheck.this.configuration);
                        deviceAdvertiser.checkDhcpDeviceAdvertiser(PeriodicalCheck.this.defaultAddress);
                    }
                    if (!PeriodicalCheck.this.counter1Day.countAndCheck()) {
                        PeriodicalCheck.this.counter1Day.reset();
                        HeapDumper.printJavaMemoryUsage();
                    }
                }
                
                PeriodicalCheck.this.configuration.periodicalCheckPerSecond();
                PeriodicalCheck.this.response1 = PeriodicalCheck.this.jacController.periodicalCheckPerSecond(PeriodicalCheck.this.currentState);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
    }

}
