/*
 * Keeps the debug GUI's shared state in static fields: the node tree manager that panels such as
 * CmuIoPanel read, and the single main frame. startup clears the manager and shows a new frame,
 * and setBfbNodeTreeManager supplies the manager later. shutdown hands off to the frame, then
 * hides and disposes it.
 */
package ch.bruker.debug.gui;

import ch.bruker.bfb.nodetree.BfbNodeTreeManagerIfc;

import java.awt.Image;
import java.io.InputStream;

import javax.imageio.ImageIO;

public abstract class GUIMain
{
    public static BfbNodeTreeManagerIfc bfbNodeTreeManager = null;
    public static MainFrame mainFrame = null;

    /**
     * Returns null on any failure, including a missing resource: the null stream makes
     * ImageIO.read throw, and the exception is swallowed.
     */
    public static Image loadImage( String filename )
    {
        Image image = null;
        try{
            InputStream inputStream = GUIMain.class.getResourceAsStream(filename);
            image = ImageIO.read(inputStream);
            inputStream.close();
        }catch (Exception e){
        }
        return image;
    }

    public static synchronized void setBfbNodeTreeManager(BfbNodeTreeManagerIfc bfbNodeTreeManager)
    {
        GUIMain.bfbNodeTreeManager = bfbNodeTreeManager;
    }

    public static synchronized void startup()
    {
        bfbNodeTreeManager = null;
        mainFrame = new MainFrame();
        mainFrame.setVisible(true);
    }

    /**
     * True once startup has created a frame.
     */
    public static synchronized boolean isRunning()
    {
        if ( mainFrame != null )
        {
            return true;
        }
        return false;
    }

    public static synchronized void bringMainFrameToFront()
    {
        if ( mainFrame != null )
        {
            mainFrame.toFront();
        }
    }

    public static synchronized void shutdown()
    {
        if ( mainFrame != null )
        {
            mainFrame.shutdown();
            mainFrame.setVisible(false);
            mainFrame.dispose();
        }
    }

}
