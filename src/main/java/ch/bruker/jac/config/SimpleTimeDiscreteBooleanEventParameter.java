/*
 * Volatile boolean parameter that latches a separate event flag for each value written: writing
 * true sets trueEvent and writing false sets falseEvent. Readers poll with the getAndReset
 * methods, which clear what they return, so repeated writes of one value between polls read as a
 * single event.
 */
package ch.bruker.jac.config;

public class SimpleTimeDiscreteBooleanEventParameter extends SimpleBooleanParameter {
    private boolean trueEvent;
    private boolean falseEvent;

    public SimpleTimeDiscreteBooleanEventParameter(
            boolean defaultValue,
            ParameterAccessLevel parameterAccessLevel
    ) {
        super(defaultValue, ParameterStorageClass.VOLATILE, parameterAccessLevel);
        setValueDescriptions("true", "false");
    }

    @Override
    synchronized protected void setValueInternal(boolean newValue) {
        super.setValueInternal(newValue);
        if (newValue) {
            trueEvent = true;
        } else {
            falseEvent = true;
        }
    }

    synchronized public boolean getAndResetTrueEvent() {
        boolean tmp = trueEvent;
        trueEvent = false;
        return tmp;
    }

    synchronized public boolean getAndResetFalseEvent() {
        boolean tmp = falseEvent;
        falseEvent = false;
        return tmp;
    }

    synchronized public boolean getAndResetAnyEvent() {
        // Clears both flags, consuming a pending true and false event together.
        boolean tmp = trueEvent || falseEvent;
        trueEvent = false;
        falseEvent = false;
        return tmp;
    }
}
