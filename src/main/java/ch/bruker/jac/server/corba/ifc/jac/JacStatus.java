package ch.bruker.jac.server.corba.ifc.jac;

import org.omg.CORBA.portable.IDLEntity;

/**
 * status of the JAC
 */
public interface JacStatus extends JacStatusOperations, org.omg.CORBA.Object, IDLEntity
{
} // interface JacStatus
