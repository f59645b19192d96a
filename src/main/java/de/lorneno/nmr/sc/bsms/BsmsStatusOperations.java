package de.lorneno.nmr.sc.bsms;

/**
 * IDL definition of BsmsStatus:
 * <pre>interface BsmsStatus {
 *  void Update(in sequence<bsmsProperty> changedPars);
 * };</pre>
 */
public interface BsmsStatusOperations {
    void Update(de.lorneno.nmr.sc.bsmsCommon.BsmsProperty[] changedPars);
}
