/*
 * Generates fake parameter activity for testing against a Configuration. run() starts the
 * periodical thread, which on each pass may write a short or a long simulated error text to the
 * "ERROR" parameter. The event-based thread waits a random time, picks one of the configuration's
 * event-logged parameters and sets it to the next value of a random signal generator. Each
 * parameter gets its own generator, created on first use and kept in the simulators map, so its
 * sequence carries on between calls.
 */
package ch.bruker.jac.config;

import ch.bruker.util.BUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ParameterSimulator implements Runnable {

    /**
     * run() checks only the first two switches; with error messages on, the periodical thread is
     * started.
     */
    private static final boolean SIMULATE_ERROR_MESSAGES = true;
    private static final boolean SIMULATE_ALL_PERIODICAL_PARAMS = false;
    private static final boolean SIMULATE_ALL_EVENT_BASED_PARAMS = false;
    private static final boolean SIMULATE_ADDITIONAL_EVENT_BASED_TEST_PARAMS = false;
    private static final long PERIODICAL_INTERVAL = 1000; // ms
    
    /**
     * Checked once per periodical pass, so about 4% per second; the long message uses a tenth of
     * this, 0.4%.
     */
    private static final double ERROR_MSG_PROB = 0.04;  // applies every second
    private static final double SHORT_EVENT_DIST_PROB = 0.01;   // (0..1)
    /**
     * The actual event sleep is uniform over 0 to twice the chosen distance, so these are mean
     * waits: 10 ms with probability 0.01, otherwise 1,000,000 ms (about 16.7 minutes).
     */
    private static final int SHORT_EVENT_DIST = 10; //ms
    private static final int LONG_EVENT_DIST = 1000000; // ms

    private static final String SHORT_ERROR_MSG = "Short & freq sim err msg.";
    private static final String LONG_ERROR_MSG = "This is a very long but on the other hand also a very rare"
        + " simulated (i.e. fake) error message. Purpose of this error message is to test "
        + "whether multi-line error messages are handled correctly. "
        + "Therefore this message text is blown up artificially a little bit, "
        + "as you might have noticed already.";
    
    

    /**
     * Each constant yields a new GuiGroup built from the shared testGuiGroup, so all four share
     * the group name "Test".
     */
    enum Test implements Parameter.GuiGroupDefinition {  // group names mus be unique
        P1,
        P2,
        P3,
        P4;

        public GuiGroup getGroup() {
            return new GuiGroup(testGuiGroup);
        }
    }
    
    public static final class TestGuiGroup implements Parameter.GuiGroupIfc {
        private String name;
        
        private TestGuiGroup(String name) {
            this.name = name;
        }
        
        /**
         * Returns a fixed value just below Integer.MAX_VALUE rather than a position among other
         * groups.
         */
        public int ordinal() {
            return Integer.MAX_VALUE -1;
        }
        public String getName() {
            return name;
        }
    }
    
    static TestGuiGroup testGuiGroup = new TestGuiGroup("Test");

    
    private Configuration configuration;

    private Map<Parameter,RandomSingalGenerator> simulators =
        new HashMap <Parameter,RandomSingalGenerator>();
    private Thread periodicalSimulator = new Thread("Periodical Parameter Simulator Thread") {
        public void run() {
            BUtil.println("Periodical parameter simulator thread started");
            while (!isInterrupted()) {
                if (SIMULATE_ERROR_MESSAGES) {
                    // Looked up again on every pass, not cached in a field.
                    ErrorParameter e = (ErrorParameter)
                        configuration.getParameter("ERROR");
                    if (certainProbability(ERROR_MSG_PROB)) {
                        // Appends the current milliseconds modulo 1000, e.g. 1234567 gives 567, so
                        // successive short messages differ.
                        String text = SHORT_ERROR_MSG + " " + System.currentTimeMillis() % 1000;
                        System.out.println(text);
                        e.setValueAndUpdate(text);
                    }
                    if (certainProbability(ERROR_MSG_PROB / 10)) {
                        System.out.println("Long error message");
                        e.setValueAndUpdate(LONG_ERROR_MSG);
                    }
                }
                try {
                    // Jitters the interval to 0.9 to 1.1 times PERIODICAL_INTERVAL, i.e. 900 to
                    // 1100 ms.
                    sleep((int) (PERIODICAL_INTERVAL * (Math.random() * 0.2 + 0.9)));
                } catch (InterruptedException ie) {
                    // sleep clears the interrupt flag when it throws, so it is set again here to
                    // make the while condition end the loop.
                    interrupt();
                }
            }
        }
    };
    private SimpleInt32Parameter testParam1;
    private SimpleInt32Parameter testParam4;
    private SimpleDoubleParameter testParam2;
    private SimpleFloatParameter testParam3;

    private Thread eventBasedSimulator = new Thread("Event-based Parameter Simulator Thread") {
        public void run() {
            BUtil.println("Event-based periodical parameter simulator thread started");
            while (!isInterrupted()) {
                long expectedSleepTime = (certainProbability(SHORT_EVENT_DIST_PROB) ? 
                        SHORT_EVENT_DIST : LONG_EVENT_DIST);
                try {
                    sleep((long) (expectedSleepTime * Math.random() * 2));
                } catch (InterruptedException ie) {
                    interrupt();
                }
                Vector<Parameter> params = configuration.getEventLoggedParameters();
                // Math.random() is below 1, so the index stays in 0..size-1.
                int randomIndex = (int) (Math.random() * params.size());
                Parameter param = configuration.getEventLoggedParameters().get(randomIndex);
                if (param.isBoolParameter()) {
                    BooleanParameter b = (BooleanParameter) param;
                    boolean nextRandom = getNextRandom(param, 0, 1) > 0.5;
                    b.setValue(nextRandom);
                    BUtil.println("Event-based boolean change. New value: " + nextRandom);
                } else if (param.isEnumParameter()) {
                    EnumParameter e = (EnumParameter) param;
                    int n = e.getNumberOfEntries();
                    // The generator yields an index into the key array, not a key; e.g. with n = 3
                    // and keys {2, 5, 7}, index 1 selects 5.
                    int index = (int) getNextRandom(param, 0, n - 1);
                    int nextRandom = e.getListOfValidEntries().keySet().
                            toArray(new Integer[n])[index];
                    e.setValue(nextRandom);
                    BUtil.println("Event-based enum change. New value: " + nextRandom + 
                            "(" + e.getSpecificValueDescription(nextRandom) + ")");
                } else if (param.isFloatParameter()) {
                    FloatParameter f = (FloatParameter) param;
                    // The float range comes from the parameter's own min and max.
                    float nextRandom = (float) getNextRandom(param, f.getMin(), f.getMax());
                    f.setValue(nextRandom);
                    BUtil.println("Event-based float change. New value: " + nextRandom);
                } else if (param.isIntParameter()) {
                    Int32Parameter i = (Int32Parameter) param;
                    int nextRandom = (int) getNextRandom(param, i.getMin(), i.getMax());
                    i.setValue(nextRandom);
                    BUtil.println("Event-based int change. New value: " + nextRandom);
                } else if (param.isDoubleParameter()) {
                    DoubleParameter d = (DoubleParameter) param;
                    double nextRandom = getNextRandom(param, d.getMin(), d.getMax());
                    d.setValue(nextRandom);
                    BUtil.println("Event-based double change. New value: " + nextRandom);
                }
            }
        }
    };

    /**
     * Both threads are made daemon here, before any start, so they do not keep the JVM alive.
     */
    public ParameterSimulator(Configuration configuration) {
        this.configuration = configuration;

        periodicalSimulator.setDaemon(true);
        eventBasedSimulator.setDaemon(true);

    }

    /**
     * Thread.start may be called only once, so a second call of run() throws
     * IllegalThreadStateException.
     */
    public void run() {
        if (SIMULATE_ALL_PERIODICAL_PARAMS || SIMULATE_ERROR_MESSAGES) {
            periodicalSimulator.start();
        }
    }

    /**
     * theta = 10^(-3u) with u in [0,1) lies in (0.001, 1]; e.g. u = 0.5 gives about 0.0316.
     * Boolean and enum parameters get a discrete generator with min and max cast to int; all
     * others get a continuous one.
     */
    private double getNextRandom(Parameter param, double min, double max) {
        RandomSingalGenerator simulator = simulators.get(param);
        if (simulator == null) {
            double theta = Math.pow(10, Math.random() * (-3));
            boolean isDiscrete = param.isBoolParameter() || param.isEnumParameter();
            simulator = (isDiscrete ? new DiscreteRandomSignalGenerator((int) min, (int) max, theta)
                : new ContinuousRandomSignalGenerator(min, max, theta));
            simulators.put(param, simulator);
        }
        return simulator.next();
    }

    /**
     * Returns true with probability d for d in 0..1.
     */
    private static boolean certainProbability(double d) {
        if (Math.random() < d)
            return true;
        return false;
    }

    interface RandomSingalGenerator {
        double next();
    }

    /**
     * Drifts the value toward a random target that itself changes now and then; theta scales both
     * drift and noise.
     */
    static class ContinuousRandomSignalGenerator implements RandomSingalGenerator {
        double min, max, target, lastValue, theta;

        public ContinuousRandomSignalGenerator(double min, double max, double theta) {
            this.min = min;
            this.max = max;
            this.theta = theta;
            // Starts in the middle half of the range: min + 0.25 to 0.75 of (max - min).
            lastValue = (max - min) * (Math.random() * 0.5 + 0.25) + min;
            changeTarget();
        }

        public double next() {
            // Moves at most 1% of the gap times theta per call; e.g. last 20, target 80, theta 1
            // gives a step of up to 0.6.
            double delta = (target - lastValue) * Math.random() * 0.01 * theta;
            lastValue += delta;
            if (Math.random() < 0.01 * theta)
                changeTarget();
            // Noise is non-negative, at most 0.1% of the range times theta, and is added only to
            // the returned value, not stored in lastValue; the result is then clamped to [min,
            // max].
            double noise = Math.random() * (max - min) * 0.001 * theta;
            double bounded = Math.min(Math.max(lastValue + noise, min), max);
            if (bounded < min || bounded > max) {
            	BUtil.println("Sensor value out of bounds");
            }
            return bounded;
        }

        private void changeTarget() {
            // Targets fall within 10% to 90% of the range.
            target = (max - min) * (Math.random() * 0.8 + 0.1) + min;
        }
    }

    /**
     * Holds one integer value and replaces it with probability 0.01 * theta per call.
     */
    static class DiscreteRandomSignalGenerator implements RandomSingalGenerator {
        int min, max, lastValue;
        double theta;

        public DiscreteRandomSignalGenerator(int min, int max, double theta) {
            this.min = min;
            this.max = max;
            this.theta = theta;
            changeValue();
        }

        public double next() {
            if (Math.random() < 0.01 * theta)
                changeValue();
            return lastValue;
        }

        private void changeValue() {
            // Rounding halves the weight of both ends; for 0..2, the interval [0, 0.5) maps to 0,
            // [0.5, 1.5) to 1 and [1.5, 2) to 2, giving probabilities 0.25, 0.5 and 0.25. For 0..1
            // each value has probability 0.5.
            lastValue = (int) Math.round(Math.random() * (max - min) + min);
        }

    }
}
