/*
 * Tagged value that carries an int, double or string as text plus a type tag, so it can cross SOAP
 * as two plain fields. Setters write both the tag and the text. Typed getters only parse the text
 * and do not check the tag.
 */
package ch.bruker.bsci.ctrlServer.soapInterface;

public class UnionValue 
{
  public enum ValueTypes
  {
    EMPTY,
    INT32,
    DOUBLE,
    STRING    
  }
  
  public ValueTypes type;
  /**
   * Holds the value as text for every type. The empty constructor leaves it null, while EmptyValue
   * sets it to "".
   */
  public String value;// as string only used for transport out of typed values 
  
  public UnionValue()
  {
    this.type = ValueTypes.EMPTY;
  }
    
  public UnionValue( int value )
  {
    this.type = ValueTypes.INT32;
    this.value = Integer.toString( value );
  }
  
  public UnionValue( double value )
  {
    this.type = ValueTypes.DOUBLE;
    this.value = Double.toString( value );
  }
  
  public UnionValue( String value )
  {
    this.type = ValueTypes.STRING;
    this.value = value;
  }
  
  public boolean IsEmpty()
  {
    if( this.type == ValueTypes.EMPTY )
    {
      return true;
    }
    
    return false;
  }
  
  public boolean IsInt32Val()
  {
    if( this.type == ValueTypes.INT32 )
    {
      return true;
    }
    
    return false;
  }
  
  public boolean IsDoubleVal()
  {
    if( this.type == ValueTypes.DOUBLE )
    {
      return true;
    }
    
    return false;
  }
  
  public boolean IsStringVal()
  {
    if( this.type == ValueTypes.STRING )
    {
      return true;
    }
    
    return false;
  }
  
  /**
   * Clears to EMPTY; the text becomes "", but ValueAsString still returns "-" because it checks
   * the type first.
   */
  public void EmptyValue()
  {
    this.type = ValueTypes.EMPTY;
    this.value = "";
  }
  
  public void Int32Val( int value )
  {
    this.type = ValueTypes.INT32;
    this.value = Integer.toString( value );
  }
  
  /**
   * Parses the text without checking the type, so a DOUBLE holding "3.0" throws
   * NumberFormatException here.
   */
  public int Int32Val()
  {
    return Integer.parseInt( this.value ); 
  }
  
  public void DoubleVal( double value )
  {
    this.type = ValueTypes.DOUBLE;
    this.value = Double.toString( value );
  }
  
  /**
   * Also parses INT32 text, so "7" returns 7.0; EMPTY text fails to parse.
   */
  public double DoubleVal()
  {
    return Double.parseDouble( this.value );
  }
  
  public void StringVal( String value )
  {
    this.type = ValueTypes.STRING;
    this.value = value;
  }
  
  /**
   * Returns the raw text whatever the type, so an INT32 of 5 gives "5".
   */
  public String StringVal()
  {
    return this.value;
  }
  
  /**
   * EMPTY gives "-" whether the text is null or "", and every other type returns its stored text.
   */
  public String ValueAsString()
  {
    if( this.type == ValueTypes.EMPTY )
    {     
      return new String( "-" );
    }
    
    return this.value;    
  }
}
