/*
 * A parameter id with one UnionValue, as sent to pushParameters. The typed constructors wrap an
 * int, double or String into a tagged UnionValue, while the UnionValue constructor takes one as
 * given.
 */
package ch.bruker.bsci.ctrlServer.soapInterface;

public class Property 
{
    public String parId;
    public UnionValue value;
    
    public Property()
    {
      
    }
    
    public Property( String parId, UnionValue value )
    {
      this.parId = parId;
      this.value = value;
    }
    
    public Property( String parId, int value )
    {
      this.parId = parId;
      this.value = new UnionValue( value );
    }
    
    /**
     * Goes through UnionValue, so the number travels as the text from Double.toString, for example
     * 2 as "2.0".
     */
    public Property( String parId, double value )
    {
      this.parId = parId;
      this.value = new UnionValue( value );
    }
    
    public Property( String parId, String value )
    {
      this.parId = parId;
      this.value = new UnionValue( value );
    }
}
