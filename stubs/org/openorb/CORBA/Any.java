// Stand-in for org.openorb.CORBA.Any of OpenORB 1.3 (not served on Maven Central).
// The generated helpers of ch.bruker.jac.server.corba.ifc only name it (HAS_OPENORB probe, instanceof test);
// the Anys at run time are JacORB's, so the helpers take their read(any.create_input_stream()) path.
package org.openorb.CORBA;

/**
 * OpenORB's Any type as named by the OpenORB-generated helpers; never instantiated.
 */
public abstract class Any extends org.omg.CORBA.Any
{
}
