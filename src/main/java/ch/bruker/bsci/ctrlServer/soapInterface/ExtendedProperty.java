/*
 * Describes a parameter as returned by getParameters: an id, its current value, and optional
 * minimum and maximum values, each a UnionValue. The typed constructors wrap raw int, double or
 * String values. Constructors differ in what they leave unset.
 */
package ch.bruker.bsci.ctrlServer.soapInterface;

public class ExtendedProperty 
{
  public String parId;
  public UnionValue value;
  public UnionValue minValue;
  public UnionValue maxValue;
  
  public ExtendedProperty()
  {    
  }
    
  /**
   * Leaves minValue and maxValue null, whereas the String constructor sets them to EMPTY
   * UnionValues.
   */
  public ExtendedProperty( String parId, UnionValue value )
  {
    this.parId = parId;
    this.value = value;    
  }
  
  public ExtendedProperty( String parId, UnionValue value, UnionValue minValue, UnionValue maxValue )
  {
    this.parId = parId;
    this.value = value;    
    this.minValue = minValue;
    this.maxValue = maxValue;    
  }

  /**
   * All three values become INT32 UnionValues, for example 5, 0 and 10 are stored as the strings
   * "5", "0" and "10".
   */
  public ExtendedProperty( String parId, int value, int minValue, int maxValue )
  {
    this.parId = parId; 
    this.value = new UnionValue( value );
    this.minValue = new UnionValue( minValue );
    this.maxValue = new UnionValue( maxValue );
  }
  
  /**
   * Stores each value through Double.toString, so a value of 1 is held as "1.0".
   */
  public ExtendedProperty( String parId, double value, double minValue, double maxValue )
  {
    this.parId = parId; 
    this.value = new UnionValue( value );
    this.minValue = new UnionValue( minValue );
    this.maxValue = new UnionValue( maxValue );
  }
  
  /**
   * A string has no range, so min and max are set to EMPTY values instead of being left null.
   */
  public ExtendedProperty( String parId, String value )
  {
    this.parId = parId;
    this.value = new UnionValue( value ); 
    this.minValue = new UnionValue();
    this.maxValue = new UnionValue();
  }
}
