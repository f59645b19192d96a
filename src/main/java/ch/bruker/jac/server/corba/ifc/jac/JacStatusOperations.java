package ch.bruker.jac.server.corba.ifc.jac;

public interface JacStatusOperations 
{


  /**
   * 
   * 	Updates the parameters in the calling client.
   * 	
   */
  void Update (ch.bruker.jac.server.corba.ifc.jacCommon.JacProperty[] parameters);
} // interface JacStatusOperations
