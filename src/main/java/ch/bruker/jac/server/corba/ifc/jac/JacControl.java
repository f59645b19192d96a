package ch.bruker.jac.server.corba.ifc.jac;

import org.omg.CORBA.portable.IDLEntity;

/**
 * JacControl is the interface to the JAC server.
 */
public interface JacControl extends JacControlOperations, org.omg.CORBA.Object, IDLEntity 
{
} // interface JacControl
