/*
 * Version triple returned by getInterfaceVersion: major, minor and an integer date code, with
 * public fields for SOAP binding.
 */
package ch.bruker.bsci.ctrlServer.soapInterface;

public class VersionInfo 
{
  public int majorVersion;
  public int minorVersion;
  public int dateCode;

  public VersionInfo()
  {
    
  }
  
  public VersionInfo( int majorVersion, int minorVersion, int dateCode )
  {
    this.majorVersion = majorVersion;
    this.minorVersion = minorVersion;
    this.dateCode = dateCode;
  }
}
