package ch.bruker.util;

/**
  * Container class for an <code>int</code>.<br>
  * Members of classes, method parameters and return types of type <code>BIntHolder</code> can be used like real <code>int</code>s
  * without the need for getter and setter methods or casts.
*/

public class BIntHolder {
  /**
    * Value works as if this BIntHolder were an int
  */
  public int value;


  /**
    * Constructor defaulting value to 0
  */
  public BIntHolder() { this.value = 0; }


  public BIntHolder(int value) { this.value = value; }


}  // BIntHolder
