package ch.bruker.jac.server.corba.ifc.jac;

/**
 * JacControl is the interface to the JAC server.
 */
public interface JacControlOperations 
{

   /**
   * Reads the parameter(s) with the given IDs from JAC.
   * @param parIds IDs of the parameters to read
   * @throws JacParamNotAvailable if a parameter ID is not available
   * @return the parameters, search for the ID in the property.id field and select the correct
   *         field in the union value.
   */
   public ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExt[] getParameters (String[] parIds) throws ch.bruker.jac.server.corba.ifc.jac.JacParamNotAvailable;

   /**
   * Pushes parameter(s) to JAC.
   * @param key session key returned by login, or 0 without login
   * @param properties new properties for JAC
   * @throws JacParamNotAvailable if a parameter ID is not available
   */
   public void pushParameters (int key, ch.bruker.jac.server.corba.ifc.jacCommon.JacProperty[] properties) throws ch.bruker.jac.server.corba.ifc.jac.JacParamNotAvailable;

   /**
   * Requests a challenge number used to calculate the checksum for the login information.
   */
   public int getChallengeNumber ();

   /**
   * Logs a client in to the server to get a key for its session and to set the user level.
   * @param w64UserName the user name
   * @param checkSum the login check sum
   * @param userLevelInt enum user level to be reached when login succeeds
   * @throws JacIoError if the login fails
   * @return the session key
   */
   public int login (String w64UserName, String checkSum, int userLevelInt) throws ch.bruker.jac.server.corba.ifc.jacCommon.JacIoError;

   /**
   * Logs a user out from JAC; the key is invalid afterwards.
   * @param key is invalidated now
   * @param w64UserName name of the user who logs out
   * @throws JacIoError
   */
   public void logout (int key, String w64UserName) throws ch.bruker.jac.server.corba.ifc.jacCommon.JacIoError;
} // interface JacControlOperations
