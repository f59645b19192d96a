/*
 * Loads four coloured LED icons once, when the class is first used, and scales each one to 20 x 20
 * pixels.
 */
package ch.bruker.debug.gui.util;

import ch.bruker.debug.gui.GUIMain;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class Led {
    
    private static final int ledSize = 20;
    
    /**
     * Each icon is null if its image could not be loaded, and callers then pass null to setIcon.
     */
    public static ImageIcon redLed = getScaledImageIcon("images/red.png", ledSize, ledSize);
    
    public static ImageIcon greenLed = getScaledImageIcon("images/green.png", ledSize, ledSize);
    
    public static ImageIcon yellowLed = getScaledImageIcon("images/yellow.png", ledSize, ledSize);
    
    public static ImageIcon greyLed = getScaledImageIcon("images/grey.png", ledSize, ledSize);

    private static ImageIcon getScaledImageIcon(String path, int width, int height) {
        try {
          // The relative path is resolved against the package of GUIMain; a missing resource
          // yields a null stream, which makes ImageIO.read throw and sends control to the catch
          // block.
          InputStream inputStream = GUIMain.class.getResourceAsStream(path);
          Image image = ImageIO.read(inputStream);
          inputStream.close();
          return new ImageIcon(getScaledImage(image, width, height));
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
    }

    /**
     * Draws the source into a new ARGB image so that transparency is kept, using bilinear
     * interpolation to smooth the resize.
     */
    private static Image getScaledImage(Image srcImg, int w, int h) {
        BufferedImage resizedImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = resizedImg.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // ImageIO returns a fully loaded image, so no image observer is needed while drawing.
        g2.drawImage(srcImg, 0, 0, w, h, null);
        g2.dispose();
        return resizedImg;
    }

}
