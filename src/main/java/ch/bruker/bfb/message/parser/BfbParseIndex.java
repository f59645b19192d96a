/*
 * Wraps one mutable public int so callers can share and update it.
 */
package ch.bruker.bfb.message.parser;

public class BfbParseIndex {
    
    public int i = 0;
    
    public BfbParseIndex(final int i){
        this.i = i;
    }
}
