/*
 * Holds one CORBA reference to a BSMS control server, addressed by a corbaloc URL and resolved
 * through an ORB owned by this object. run() resolves the reference and sets a volatile completion
 * flag, which the connection manager polls after its wait. getParameters performs the remote read
 * on a lazily created single-thread executor and bounds the wait to 20 seconds. disconnect
 * releases the reference and stops the executor; shutdown also destroys the ORB.
 */
package ch.bruker.cu5.hal.bsms;

import de.lorneno.nmr.sc.bsms.BsmsControl;
import de.lorneno.nmr.sc.bsms.BsmsControlHelper;
import de.lorneno.nmr.sc.bsms.BsmsControlPackage.BsmsPropertyExt;
import de.lorneno.nmr.sc.bsms.BsmsParamNotAvailable;

import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.omg.CORBA.ORB;

public final class BsmsControlConnection implements Runnable {

    ////////////////////////////////////////////////////////////////////

    private org.omg.CORBA.ORB orb;

    /**
     * Handed back to the connection manager through getType().
     */
    private BsmsConnectionManager.ConnectionType type;

    ////////////////////////////////////////////////////////////////////

    class PropertyReader implements Callable<BsmsPropertyExt[]> {

        private final String [] props;
        private final BsmsControl bsmsControl;

        ///////////////////////////////////////////////////////////////////

        public PropertyReader(BsmsControl bsmsControl, String [] props) {
            this.props = props;
            this.bsmsControl = bsmsControl;
        }

        ///////////////////////////////////////////////////////////////////

        @Override
        public BsmsPropertyExt[] call() throws Exception {

            // Runs on the executor thread so that the calling thread can give up after a timeout.
            return bsmsControl.getParameters(props);
        }
    }

    ////////////////////////////////////////////////////////////////////

    private BsmsControl bsms = null;

    private String url;

    /**
     * Volatile because the connection thread writes it and the manager thread reads it after
     * sleeping.
     */
    private volatile boolean completed = false;

    ////////////////////////////////////////////////////////////////////

    ExecutorService exService = null;

    /**
     * Seconds to wait for one parameter read.
     */
    public final long READ_TIMEOUT_SEC = 20;

    ////////////////////////////////////////////////////////////////////

    public BsmsControlConnection(String url, BsmsConnectionManager.ConnectionType type) {

        // Each instance gets its own ORB, created once here and set to null by shutdown.
        this.orb = ORB.init((String [])null, createORBProperties());

        this.type = type;
        this.url = url;
    }

    ///////////////////////////////////////////////////////////////////

    @Override
    public void run() {
        // Reset first so that isConnecting reports true for the whole attempt.
        completed = false;
        connect();
        completed = true;
    }

    ////////////////////////////////////////////////////////////////////

    public void connect() {

        try {

            org.omg.CORBA.Object object = null;

            // Resolving the corbaloc URL and narrowing it may contact the server; any failure
            // leaves bsms null, which means not connected.
            object = orb.string_to_object(url);

            bsms = BsmsControlHelper.narrow(object);

        } catch (Exception e) {
            bsms = null;
        }
    }

    ////////////////////////////////////////////////////////////////////

    public void disconnect() {

        try {

            // Release errors are ignored, and the reference is cleared in every case.
            if(bsms != null)
                bsms._release();

        } catch(Exception ex) {

        } finally {

            bsms = null;
        }

        // Stopping the executor interrupts any read still in progress.
        shutdownExecuterService();
    }

    ////////////////////////////////////////////////////////////////////

    public void shutdown() {

        try {

            // shutdown(true) waits for pending requests to finish before destroy frees the ORB.
            orb.shutdown(true);
            orb.destroy();

        } catch(Exception ex) {

        } finally {

            orb = null;
            bsms = null;
        }

        shutdownExecuterService();
    }

    ////////////////////////////////////////////////////////////////////

    private static Properties createORBProperties()  {
        Properties props = new Properties();
        // Names the ORB and singleton implementation classes from the com.sun.corba.se packages
        // for ORB.init to load.
        props.put("org.omg.CORBA.ORBClass", "com.sun.corba.se.impl.orb.ORBImpl");
        props.put("org.omg.CORBA.ORBSingletonClass", "com.sun.corba.se.impl.orb.ORBSingleton");
        return props;
    }

    ////////////////////////////////////////////////////////////////////

    public BsmsConnectionManager.ConnectionType getType() {

        return type;
    }

    ////////////////////////////////////////////////////////////////////

    public String getUrl() {

        return url;
    }

    ////////////////////////////////////////////////////////////////////

    public boolean isConnecting() {

        // Stays true after setConnection until the next run() has finished.
        return !completed;
    }

    ////////////////////////////////////////////////////////////////////

    public boolean isConnected() {

        // Checks only that a reference is held; the server is not contacted.
        if (bsms != null)
            return true;

        return false;
    }

    ////////////////////////////////////////////////////////////////////

    public void setConnection(
        String hostName, String corbaServerName, int corbaPort, BsmsConnectionManager.ConnectionType type) {

        // Cleared before the new connection thread starts, so the manager cannot read the previous
        // round's result. For host h, port 5523 and name BsmsProxyServerControl1 the URL becomes
        // corbaloc::h:5523/BsmsProxyServerControl1.
        this.completed = false;
        this.type = type;
        this.url = "corbaloc::" + hostName + ":" + corbaPort + "/" + corbaServerName;
    }

    ////////////////////////////////////////////////////////////////////

    public BsmsPropertyExt[] getParameters(String [] parameters)
            throws BsmsParamNotAvailable, ExecutionException, TimeoutException {

        // Created lazily; after a disconnect or a timeout, the next call builds a new one.
        if(exService == null) {

            // The daemon thread keeps the JVM from waiting for a hung remote call at exit.
            exService = Executors.newSingleThreadExecutor( new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setName("BsmsCorbaWrapper");
                    t.setDaemon(true);
                    return t;
                }
            } );
        }

        // Uses the current reference; a null bsms makes the task throw NullPointerException, which
        // is rethrown below as a RuntimeException.
        FutureTask<BsmsPropertyExt[]> ft =
            new FutureTask< BsmsPropertyExt[] >(new PropertyReader(bsms, parameters));

        exService.execute(ft);

        BsmsPropertyExt[] result = null;

        try {

            result = ft.get(READ_TIMEOUT_SEC, TimeUnit.SECONDS);

        } catch (InterruptedException ie) {

            //Executor fires InterruptedException if this thread gets interrupted
            //while waiting.

            // Restore the interrupted status
            Thread.currentThread().interrupt();

        } catch (ExecutionException ee) {

            // Handle any BsmsParamNotAvailable-Exception in a useful manner
            Throwable t = ee.getCause();

            // The cause is unwrapped. BsmsParamNotAvailable and runtime exceptions are rethrown;
            // any other cause is printed and null is returned.
            if(t instanceof BsmsParamNotAvailable) {

                throw (BsmsParamNotAvailable) t;

            } else if(t instanceof RuntimeException) {

                throw (RuntimeException) t;
            }

            ee.getCause().printStackTrace();

        } catch (TimeoutException te) {

            //If a read takes longer than 20 seconds we stop our current task
            //and the executor is actively stopped.

            try {

                // Interrupts the stuck read, waits up to two seconds and discards the executor, so
                // the next call starts a fresh thread.
                exService.shutdownNow();

                try {

                    exService.awaitTermination(2, TimeUnit.SECONDS);

                } catch (InterruptedException e) {

                    Thread.currentThread().interrupt();
                }

            } catch (Exception e) {

            } finally {

                exService = null;
            }
        }

        // Null after an interrupt, a timeout or a non-runtime failure.
        return result;
    }

    ////////////////////////////////////////////////////////////////////

    private void shutdownExecuterService() {

        try {

            // Uses the same stop sequence as the timeout path: interrupt, wait up to two seconds,
            // then discard.
            if(exService != null) {

                exService.shutdownNow();

                try {

                    exService.awaitTermination(2, TimeUnit.SECONDS);

                } catch (InterruptedException e) {

                    Thread.currentThread().interrupt();
                }
            }

        } catch (Exception e) {

        } finally {

            exService = null;
        }
    }
}
