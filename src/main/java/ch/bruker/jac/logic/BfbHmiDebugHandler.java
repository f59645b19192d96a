/*
 * Sends a fixed feedback picture to an HMI node: the bundled Feedback.png is drawn into a 140 by
 * 75 one-bit image, its pixels are passed to the node, and after half a second the display is
 * cleared. registerNodeIfc() must run first; with no node set, sendFeedbackImage() does nothing.
 */
package ch.bruker.jac.logic;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.nodetree.node.SpecificBfbHmiNodeIfc;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

public class BfbHmiDebugHandler implements BfbMessageEventHandlerIfc {
	public static final String feedBackpicturepath	= "";

	private SpecificBfbHmiNodeIfc node = null;
	
	public void sendFeedbackImage() {
		int w=140;
		int h=75;
		int[] pixDat = new int[ w*h ];
		try {
			if (node!=null) { 
				Image image = ImageIO.read(getClass().getResource("Feedback.png"));
				BufferedImage bwImg = new BufferedImage(w,h, BufferedImage.TYPE_BYTE_BINARY);
				bwImg.getGraphics().drawImage(image,0,0,null);
				// A binary raster yields one sample per pixel, so pixDat holds 0 or 1 for each of
				// the 10500 pixels.
				bwImg.getRaster().getPixels(0,0,w,h,pixDat);
				
				node.displaySimpleCell(1, 50, 26, w, h, pixDat);

				// Blocks the calling thread for the 500 ms the image stays visible.
				Thread.sleep(500);
				node.clearDisplay(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleMessageReceivedEvent(BfbMessageData messageData) {
		new Thread() {
			@Override
			public void run() {
				
			}
		}.start();
	}

	public void registerNodeIfc(SpecificBfbHmiNodeIfc node) {
		this.node=node;
		if ( node!=null ) /* enable touch screen */
			node.registerCellTouchedEventHandler(this); 
	}
	
}
