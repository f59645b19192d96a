/*
 * Shows a message in a 220 by 85 bordered panel with a title bar, a label and an OK button, plus a
 * Cancel button for CONFIRM dialogs. paint() draws the title bar, registers a cell id with the
 * HmiGraphics it receives and keeps that object, which close() later uses to release the dialog's
 * cells before hiding it. Each button stores its choice in returnState and then closes the dialog.
 */
package ch.bruker.jac.hmidriver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

public class HmiDialog extends HmiPanel  {
	private static final int INSETS = 10;
	private static final int TITLE_BAR_HEIGHT = 15;
	
	public enum MsgType {
		INFO("Info"),
		WARNING("Warning"),
		ERROR("Error"),
		CONFIRM("Confirm");
		
		private String title;
		
		private MsgType(String title) {
			this.title = title;
		}
	}
	
	/**
	 * Set only by paint(), so close() needs at least one paint before it is called.
	 */
	private HmiGraphics graphics;
	private MsgType messageType;
	private boolean returnState;

	private BufferedImage warning;
	
	protected HmiDialog(String message, MsgType messageType) {
		super(220, 85);
		
		this.messageType = messageType;
		try {
			warning = ImageIO.read(getClass().getResource("Warning.png"));
		} catch (IOException	e) {
			e.printStackTrace();
		}
		
		setPosition(10, 35);
		
		setOpaque(true);
		setBorder(HmiPanel.BorderType.SIMPLE_BORDER);
		
		HmiLabel label = new HmiLabel(message, getWidth() - 2 * INSETS, 20);
		add(label, INSETS, 25);
		
		int buttonWidth = 40, buttonHeight = 20;
		// CONFIRM puts OK right of centre at (220 + 5) / 2 = 112 and Cancel at (220 - 80 - 5) / 2
		// = 67, leaving a 5 pixel gap between them; otherwise OK is centred at (220 - 40) / 2 =
		// 90.
		int buttonX = messageType == MsgType.CONFIRM ? (getWidth() + 5) / 2 : (getWidth() - buttonWidth) / 2;
		HmiButton okButton = new HmiButton("OK", buttonWidth, buttonHeight);
		add(okButton, buttonX, getHeight() - buttonHeight - INSETS);
		okButton.setActionListener(new HmiActionListener() {
			@Override
			public void actionPerformed() {
				returnState = true;
				close();
			}
		});
		if (messageType == MsgType.CONFIRM) {
			HmiButton cancelButton = new HmiButton("Cancel", buttonWidth, buttonHeight);
			add(cancelButton, (getWidth() - 2 * buttonWidth - 5) / 2, getHeight() - buttonHeight - INSETS);
			cancelButton.setActionListener(new HmiActionListener() {
				@Override
				public void actionPerformed() {
					returnState = false;
					close();
				}
			});
		}
	}

	@Override
	public void paint(HmiGraphics graphics) {
		this.graphics = graphics;
		graphics.requestCellId(this);
		
		HmiPaintBuffer buffer = getPaintBuffer();
		Graphics g = buffer.getGraphics();
		
		g.fillRect(0, 0, getWidth(), TITLE_BAR_HEIGHT);
		g.setColor(Color.white);
		g.setFont(g.getFont().deriveFont(Font.BOLD, 12.0f));
		g.drawImage(warning, 3, 0, null);
		// A baseline at the font ascent keeps the bold title inside the 15 pixel bar.
		g.drawString(messageType.title, 22, g.getFontMetrics().getAscent());
		
		super.paint(graphics);
	}

	public void close() {
		graphics.releaseAllCells(this, true);
		setVisible(false);
	}

	public boolean getReturnState() {
		return returnState;
	}
}
