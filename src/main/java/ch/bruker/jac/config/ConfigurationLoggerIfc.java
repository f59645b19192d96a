/*
 * Declares storing a Parameter under a name and fetching it again.
 */
package ch.bruker.jac.config;

public interface ConfigurationLoggerIfc {
    boolean addParameter(String parameterName, Parameter parameter);
    Parameter getParameter(String parameterName);
}
