package de.lorneno.nmr.sc.bsms;

/**
 * IDL definition of BsmsControl:
 * <pre> interface BsmsControl {
 *  exception BsmsParGrpNotAvailable {
 *    string parGroup;
 *    string statement;
 *  };
 *  exception BsmsIsLocked {
 *    string keyOwner;
 *    long lockDuration;
 *    string parId;
 *    string parGroup;
 *  };
 *  exception BsmsParamNotAvailable{
 *    string parId;
 *    string statement;
 *  };
 *  // gets a lock on all parameters in a parameter group and returns
 *  // a key for those parameters if the parameter group isn't
 *  // locked by another client.
 *  long lockBsms( in string parGroup, in string keyOwner ) 
 *                         raises( BsmsParGrpNotAvailable, BsmsIsLocked );
 *  // unlocks the parameter group
 *  void unlockBsms( in string parGroup, in long bsmsKey )
 *                           raises( BsmsParGrpNotAvailable, BsmsIsLocked );
 *  // tells you if the parameters are locked and who is owner of the lock
 *  boolean isLocked( in string parGroup, out string keyOwner, out long lockDuration )
 *                                    raises( BsmsParGrpNotAvailable );
 *  void releaseBsms();
 *  // reads parameter values
 *  sequence<bsmsPropExt> getParameters( in sequence<string> bsmsParam )
 *                         raises( BsmsParamNotAvailable );
 *  // puts parameters to the BSMS - needs a BSMS key to assure unique access
 *  void pushParameters( in long bsmsKey, in sequence<bsmsProperty> bsmsPars )
 *                           raises( BsmsParamNotAvailable, BsmsIsLocked );
 *  void defineParameterGroup( in string parGroup,                             
 *                             in sequence<string> parIds )                      
 *        raises( BsmsParamNotAvailable, BsmsParGrpNotAvailable );               
 *
 *  void undefineParameterGroup( in string parGroup )                        
 *        raises( BsmsParGrpNotAvailable );                                     
 * }; </pre>
 */
public interface BsmsControlOperations {
    int lockBsms(String parGroup, String keyOwner) throws BsmsParGrpNotAvailable,
            BsmsIsLocked;

    void unlockBsms(String parGroup, int bsmsKey)
            throws BsmsParGrpNotAvailable, BsmsIsLocked;

    boolean isLocked(String parGroup, org.omg.CORBA.StringHolder keyOwner,
            org.omg.CORBA.IntHolder lockDuration) throws BsmsParGrpNotAvailable;

    void releaseBsms();

    de.lorneno.nmr.sc.bsms.BsmsControlPackage.BsmsPropertyExt[] getParameters(String[] bsmsParam)
            throws BsmsParamNotAvailable;

    void pushParameters(int bsmsKey,
            de.lorneno.nmr.sc.bsmsCommon.BsmsProperty[] bsmsPars) throws BsmsParamNotAvailable,
            BsmsIsLocked;

    void defineParameterGroup(String parGroup, String[] parIds)
            throws BsmsParGrpNotAvailable, BsmsParamNotAvailable;

    void undefineParameterGroup(String parGroup) throws BsmsParGrpNotAvailable;
}
