// Stand-in for com.sun.corba.se.impl.orb.ORBImpl, the ORB built into JDK <= 10 (gone from JDK 17),
// named by BsmsControlConnection and TestClient as org.omg.CORBA.ORBClass. Hands on to JacORB 3.9
// through org.openorb.CORBA.ORB (stubs/); the Sun-only properties the callers set are ignored.
package com.sun.corba.se.impl.orb;

/**
 * The JDK's former ORB class name, served by JacORB.
 */
public class ORBImpl extends org.openorb.CORBA.ORB
{
}
