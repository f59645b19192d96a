package de.lorneno.nmr.sc.bsms;

/**
 * IDL definition of BsmsStatus:
 * <pre>interface BsmsStatus{
 *  void Update(in sequence<bsmsProperty> changedPars);
 * };</pre>
 */
public interface BsmsStatus extends BsmsStatusOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
