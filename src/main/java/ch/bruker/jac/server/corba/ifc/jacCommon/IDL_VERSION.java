/*
 * Publishes the IDL version as a single string constant, read as IDL_VERSION.value.
 */
package ch.bruker.jac.server.corba.ifc.jacCommon;

public interface IDL_VERSION {

    public static final String value = "1.0";

}
