/*
 * Holds shared column widths in pixels: text is 2*20+120 = 160, value is 20+80 = 100 and unit is
 * 20+20 = 40.
 */
package ch.bruker.debug.gui.util;

public class DebugGuiUtil {

    public final static int ledWidth = 20;
    
    public final static int sensorTextWidth = 2*ledWidth+120;
    
    public final static int sensorValueWidth = ledWidth+80;
    
    public final static int sensorUnitWidth = ledWidth+20;
    
}
