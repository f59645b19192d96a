/*
 * Declares one callback that receives a changed parameter's name.
 */
package ch.bruker.jac.config;

public interface ConfigurationParameterIfc {
    void notifyParameterChange(String parameterName);
}
