/*
 * Holds the IDL version string, matching the ":1.0" suffix of the repository IDs.
 */
package ch.bruker.jac.server.corba.ifc.jac;

public interface IDL_VERSION 
{ 
   public static final java.lang.String value = "1.0"; 
}
