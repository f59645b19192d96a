/*
 * A Swing test panel for one HMI node that has a 240x128 pixel monochrome display, buttons, LEDs
 * and touch input. Each button handler first checks that a node is held in `hardware`, then reads
 * the form fields and sends one command to it. Graphics are loaded from files or drawn in memory,
 * reduced to a one-bit image, and sent as a row-major array of per-pixel samples with the cell ID,
 * position and size. `initialize` or `hardwareInitialized` must run before any command can reach a
 * node; `shutdown` and `hardwareRemoved` release it again. Errors and warnings are shown in a
 * single red status line, which each successful hardware check clears.
 */
package ch.bruker.debug.gui;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.BfbUtil;
import ch.bruker.bfb.nodetree.node.AbstractNodeDelegate;
import ch.bruker.bfb.nodetree.node.SpecificBfbHmiNode;
import ch.bruker.bfb.nodetree.node.SpecificBfbHmiNodeIfc;
import ch.bruker.bfb.nodetree.node.hmi.ButtonClickedEventHandler;
import ch.bruker.bfb.nodetree.node.hmi.ButtonClickedEventHandlerDelegate;
import ch.bruker.bfb.nodetree.node.hmi.ButtonClickedEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.hmi.CellTouchedEventHandler;
import ch.bruker.bfb.nodetree.node.hmi.CellTouchedEventHandlerDelegate;
import ch.bruker.bfb.nodetree.node.hmi.CellTouchedEventHandlerIfc;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.swing.BGUIConstants;
import ch.bruker.util.swing.BLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Implements the button-clicked and cell-touched callback interfaces so the event handlers built
 * in the constructor can call back into this panel.
 */
public class BfbHmiPanel extends JPanel implements ButtonClickedEventHandlerIfc, CellTouchedEventHandlerIfc, BGUIConstants.General, BGUIConstants.Panel {

	private static final long serialVersionUID = -5413066549595769706L;
	/**
	 * Starting folder for the image file choosers, and the root under which `defaultAnimButton`
	 * expects the frames `anim/1.bmp` to `anim/4.bmp`.
	 */
	private static final String DEFAULT_IMG_PATH = "W:/Data/USR/jdoe/Privat/Projekte/pcu/pcu_hmi/software/testbilder";
	public final Dimension LCD_SIZE = new Dimension(240, 128);
	/**
	 * Two pixels larger than the 240x128 display area in each direction, so an image drawn at
	 * offset 1,1 fits inside the etched border of the preview panels.
	 */
	public final Dimension LCD_SIZE_ENL = new Dimension(242, 130);
	/**
	 * Its index is passed directly to `clearDisplay`, so the item order White, Black, Vertical
	 * Stripes gives patterns 0, 1 and 2.
	 */
	private final JComboBox<String> clearPatternCombo;
	/**
	 * Index 1 ("On") means the button gets no alternative image, and only the primary graphic is
	 * then required.
	 */
	private final JComboBox<String> autoInvertCheckbox;
	private final JComboBox<String> animLoopCheckbox;
	private JTextField editedCellID;
	private JTextField animIntervalTextField;
	private JTextField contrastTextField;
	private final JTextField xCoordinateTextField;
	private final JTextField yCoordinateTextField;
	private final JTextField hardwarecodeField;
	private final JTextField diag24VField;
	/**
	 * Shared message line for every action; `isHardwareAvailable` clears it at the start of each
	 * hardware command, so it shows only the outcome of the latest action.
	 */
	private BLabel statusLineTextField;
	JPanel primGraphArea;
	private JPanel altGraphArea;
	/**
	 * Null until `initialize` or `hardwareInitialized` finds a node, and set back to null by
	 * `hardwareRemoved`; every hardware action refuses to run while it is null.
	 */
	private SpecificBfbHmiNodeIfc hardware = null;
	/**
	 * Set by the file chooser; the preview panel paints it, and the display actions use it as the
	 * primary image and as the source of width and height.
	 */
	private Image primGraphic;
	private Image altGraphic;
	/**
	 * Flips after each beep so that repeated presses alternate between beep modes 1 and 2.
	 */
	private boolean toggleBeep = false;

	/**
	 * Built once in the constructor with this panel as callback target, and registered either with
	 * the RPC client or directly on the node, depending on the node type.
	 */
	private final BfbMessageEventHandlerIfc cellTouchedEventHandler;
	private final BfbMessageEventHandlerIfc buttonClickedEventHandler;
	/**
	 * Created lazily on the first `hardwareInitialized` and kept, so a later re-initialisation
	 * registers the same delegate instance again.
	 */
	private ButtonClickedEventHandlerDelegate buttonClickedEventHandlerDelegate = null;
	private CellTouchedEventHandlerDelegate cellTouchedEventHandlerDelegate = null;
	/**
	 * Held as a field because its own listener changes its label, and that label decides whether
	 * the next click starts or stops the loop.
	 */
	private final JButton writeLoop = new JButton("Write loop");


	/**
	 * Lays out every control in a GridBagLayout, one feature per row, using a single constraints
	 * object that is moved row by row. It then wires the action listeners, all of which act on the
	 * shared `hardware` field.
	 */
	public BfbHmiPanel() {
		cellTouchedEventHandler = new CellTouchedEventHandler(this);
		buttonClickedEventHandler = new ButtonClickedEventHandler(this);

		this.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		// One constraints object is reused for every component, so any change to gridheight or
		// gridwidth must be reset afterwards, or it carries over to all later components.
		constraints.fill = GridBagConstraints.HORIZONTAL; 
		constraints.insets = new Insets(6, 8, 6, 16);
		constraints.anchor = GridBagConstraints.WEST;
		
		//Display clear
		JButton clearDisplayButton = new JButton("Clear display");
		constraints.gridx = 0;
		constraints.gridy = 0;
		this.add(clearDisplayButton, constraints);
		clearPatternCombo = new JComboBox<String>(new String[] {"White", "Black", "Vertical Stripes"});
		clearPatternCombo.setSelectedIndex(0);
		constraints.gridx = 1;
		this.add(clearPatternCombo, constraints);
		
		//Cell ID Input
		constraints.gridx = 0;
		constraints.gridy ++;
		BLabel cellID = new BLabel("Cell ID to edit");
		this.add(cellID, constraints);
		editedCellID = new JTextField(20);
		editedCellID.setText("1");
		constraints.gridx = 1;
		this.add(editedCellID, constraints);
		constraints.gridx = 2;
		this.add(new BLabel(""), constraints);
		
		//Cell Coordinates
		constraints.gridx = 0;
		constraints.gridy ++;
		BLabel xyCoord = new BLabel("Cell coordinates (X,Y)");
		this.add (xyCoord, constraints);
		xCoordinateTextField = new JTextField(10);
		xCoordinateTextField.setText("0");
		constraints.gridx = 1;
		this.add(xCoordinateTextField, constraints);
		yCoordinateTextField = new JTextField(10);
		yCoordinateTextField.setText("0");
		constraints.gridx = 2;
		this.add(yCoordinateTextField, constraints);
		
		//Animation interval
		constraints.gridx = 0;
		constraints.gridy ++;
		BLabel animInterval = new BLabel("Animation interval");
		this.add(animInterval, constraints);
		animIntervalTextField = new JTextField(20);
		animIntervalTextField.setText("200");
		constraints.gridx = 1;
		this.add(animIntervalTextField, constraints);
		
		//Animation loop
		constraints.gridx = 0;
		constraints.gridy ++;
		BLabel animLoop = new BLabel("Animation loop"); 
		this.add(animLoop, constraints);
		animLoopCheckbox= new JComboBox<String>(new String[] {"Off", "On"});
		animLoopCheckbox.setSelectedIndex(1);
		constraints.gridx = 1;
		this.add(animLoopCheckbox, constraints);
		
		//Auto invert
		constraints.gridx = 0;
		constraints.gridy ++;
		BLabel autoInvert = new BLabel("Button auto-invert");
		this.add(autoInvert, constraints);
		autoInvertCheckbox = new JComboBox<String>(new String[] {"Off", "On"});
		autoInvertCheckbox.setSelectedIndex(0);
		constraints.gridx = 1;
		this.add(autoInvertCheckbox, constraints);
		
		//Contrast/brightness edit
		constraints.gridx = 0;
		constraints.gridy ++;
		BLabel contrast = new BLabel("LCD contrast/brightness");
		this.add(contrast , constraints);
		contrastTextField = new JTextField(20);
		contrastTextField.setText("200");
		constraints.gridx = 1;
		this.add(contrastTextField, constraints);
		
		//Image select
		JButton loadPrimGraphicButton = new JButton("Load primary graphic");
		constraints.gridx = 0;
		constraints.gridy ++;
		this.add (loadPrimGraphicButton, constraints);
		// Overrides paint to draw the loaded image at 1,1, inside the border; when no image is
		// loaded it shows only the white background.
		primGraphArea = new JPanel() {
			private static final long serialVersionUID = 4350625906172000282L;

			@Override
			public void paint(Graphics g) {
				super.paint(g);
				if (primGraphic != null)
					g.drawImage(primGraphic, 1, 1, null);
			}
		};
		primGraphArea.setBorder(BorderFactory.createEtchedBorder());
		constraints.gridx = 1;
		// The preview spans two rows, the primary-load row and the alternative-load row below it;
		// it is reset to 1 straight after adding.
		constraints.gridheight = 2;
		primGraphArea.setPreferredSize(LCD_SIZE_ENL);
		primGraphArea.setBackground(Color.white);
		this.add(primGraphArea, constraints);
		constraints.gridheight = 1;
		// Same as the primary preview but paints `altGraphic`; it sits in column 2, beside the
		// primary preview, over the same two rows.
		altGraphArea = new JPanel() {

			private static final long serialVersionUID = 8487762416740520725L;

			@Override
			public void paint(Graphics g) {
				super.paint(g);
				if (altGraphic != null)
					g.drawImage(altGraphic, 1, 1, null);
			}
		};
		
		altGraphArea.setBorder(BorderFactory.createEtchedBorder());
		constraints.gridx = 2;
		constraints.gridheight = 2;
		altGraphArea.setPreferredSize(LCD_SIZE_ENL);
		altGraphArea.setBackground(Color.white);
		this.add(altGraphArea, constraints);
		constraints.gridheight = 1;
		
		JButton loadAltGraphicButton = new JButton("Load alternative graphic");
		constraints.gridx = 0;
		constraints.gridy ++;
		this.add (loadAltGraphicButton, constraints);
		
		//Status text field
		statusLineTextField = new BLabel(300);
		statusLineTextField.setForeground(Color.red);
		constraints.gridx = 0;
		constraints.gridy ++;
		// The status line spans all three main columns so that long messages are not cut to one
		// column's width.
		constraints.gridwidth = 3;
		this.add (statusLineTextField, constraints);
		constraints.gridwidth = 1;

		//Display simple
		JButton dispSimpleCellButton = new JButton("Display simple cell");
		constraints.gridx = 0;
		constraints.gridy ++;
		this.add(dispSimpleCellButton, constraints);
		
		//Display active cell
		JButton dispActiveCellButton = new JButton("Display button");
		constraints.gridx = 1;
		this.add(dispActiveCellButton, constraints);
		
		//Display active cell constant
		JButton dispActiveCellButtonCst = new JButton("Display button for uninterrupted pressing");
		// Placed in column 3, one column beyond the other controls, because columns 1 and 2 of
		// this row hold the button and animation buttons.
		constraints.gridx = 3;
		this.add(dispActiveCellButtonCst, constraints);
		
		//Display animation
		JButton dispAnimationButton = new JButton("Display animation");
		constraints.gridx = 2;
		this.add(dispAnimationButton, constraints);
		
		//Writes the current time on the display
		JButton renderTextButton = new JButton("Render Text (ID)");
		constraints.gridx = 0;
		constraints.gridy ++;
		this.add(renderTextButton, constraints);
		constraints.gridx = 1;
		// The write-loop toggle shares the render-text row.
		this.add(writeLoop, constraints);
		
		// Beep
		JButton beepButton = new JButton("Beep");
		constraints.gridx = 2;
		this.add(beepButton, constraints);

		// Calibrate
		JButton calibrateButton = new JButton("Calibrate Touch");
		constraints.gridx = 0;
		constraints.gridy ++;
		this.add(calibrateButton, constraints);
		
		// Remove Top cells
		JButton removeTopCellsButton = new JButton("Remove Top Cells (ID)");
		constraints.gridx = 1;
		this.add(removeTopCellsButton, constraints);
		
		// Dim Screen
		JButton dimScreenButton = new JButton("Dim Screen");
		constraints.gridx = 2;
		this.add(dimScreenButton, constraints);
		
		//LED
		JButton ledButton = new JButton("LED Show");
		constraints.gridx = 0;
		constraints.gridy ++;
		this.add(ledButton, constraints);
		
		//Default Animation
		JButton defaultAnimButton= new JButton("Default Animation");
		constraints.gridx = 1;
		this.add(defaultAnimButton, constraints);
		
		//Contrast set
		JButton contrastButton = new JButton("Set contrast");
		constraints.gridx=2;
		this.add(contrastButton,constraints);
		
		//Brightness Set
		JButton brightnessButton =new JButton("Set brightness");
		constraints.gridx = 0;
		constraints.gridy++;
		this.add(brightnessButton,constraints);
		
		//Deny User Input
		JButton denyButton = new JButton("Disable user input");
		constraints.gridx=1;
		this.add(denyButton,constraints);
		
		//Allow User Input
		JButton allowButton = new JButton("Enable user input");
		constraints.gridx=2;
		this.add(allowButton,constraints);
		
		//Hardware code
		JButton hardwarecodeButton = new JButton("Get hardware code");
		constraints.gridx = 0;
		constraints.gridy ++;
		this.add(hardwarecodeButton, constraints);
		hardwarecodeField = new JTextField(20);
		constraints.gridx = 1;
		this.add(hardwarecodeField, constraints);
		
		//24V diagnostic
		JButton diag24VButton = new JButton("Get 24V diagnostic");
		constraints.gridx = 0;
		constraints.gridy ++;
		this.add(diag24VButton, constraints);
		diag24VField = new JTextField(20);
		constraints.gridx = 1;
		this.add(diag24VField, constraints);
		
		
		/*
		 * Button actions
		 */
		clearDisplayButton.addActionListener(new ActionListener() {

			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				if (!isHardwareAvailable())
					return;
				hardware.clearDisplay(clearPatternCombo.getSelectedIndex());
			}
			
		});
		
		loadPrimGraphicButton.addActionListener(new ActionListener() {
			
			@Override
			public synchronized void actionPerformed(ActionEvent event) {
				JFileChooser fc = new JFileChooser(DEFAULT_IMG_PATH);
				// Opens modally relative to this panel; the image is replaced only when the user
				// approves a file.
				int result = fc.showOpenDialog(BfbHmiPanel.this);
				if (result == JFileChooser.APPROVE_OPTION) {
					File selected = fc.getSelectedFile();
					try {
						// Any format ImageIO can read is accepted; the image is kept at its full
						// size and reduced to black and white only when it is sent.
						primGraphic = ImageIO.read(selected);
					} catch (IOException e) {
						statusLineTextField.setText("Error: Image could not be loaded");
					}
					// Repaints even after a failed load, so the preview keeps showing the image
					// that was loaded before.
					primGraphArea.repaint();
				}
			}
		});
		
		loadAltGraphicButton.addActionListener(new ActionListener() {
			
			@Override
			public synchronized void actionPerformed(ActionEvent event) {
				JFileChooser fc = new JFileChooser(DEFAULT_IMG_PATH);
				int result = fc.showOpenDialog(BfbHmiPanel.this);
				if (result == JFileChooser.APPROVE_OPTION) {
					File selected = fc.getSelectedFile();
					try {
						altGraphic = ImageIO.read(selected);
					} catch (IOException e) {
						statusLineTextField.setText("Error: Image could not be loaded");
					}
					altGraphArea.repaint();
				}
			}
		});
		
		dispSimpleCellButton.addActionListener(new ActionListener() {
			
			@Override
			public synchronized void actionPerformed(ActionEvent event) {
				// Needs only a hardware node and a primary graphic; holding Alt while clicking
				// sends the alternative graphic instead.
				if (!isHardwareAvailable())
					return;
				if (!isGraphicAvailable(false))
					return;

				Image image;
				// Bit test on the click's modifier mask; for example, an Alt-click has ALT_MASK
				// set, so the result is non-zero and `altGraphic` is used.
				if ((event.getModifiers() & ActionEvent.ALT_MASK) == 0)
					image = primGraphic;
				else
					image = altGraphic;

				int id = Integer.parseInt(editedCellID.getText());
				int x = 0;
				int y = 0;
				// Width and height come from the chosen image itself, so a 240x128 picture fills
				// the whole display and a smaller one makes a smaller cell.
				int w = image.getWidth(null);
				int h = image.getHeight(null);
				int pixDat[] = new int[w * h];
				try {
					// If x parses but y does not, x keeps its parsed value and y stays 0, because
					// the exception ends the try after the first assignment.
					x = Integer.parseInt(xCoordinateTextField.getText());
					y = Integer.parseInt(yCoordinateTextField.getText());
				} catch (Exception e) {//Just use default coordinates if these were not entered
					statusLineTextField.setText("Using default coordinates x/y = 0/0.");
				}
				// Drawing into a one-bit binary image reduces any colour or grey picture to the
				// two-entry black/white palette of TYPE_BYTE_BINARY.
				BufferedImage bwImg = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
				bwImg.getGraphics().drawImage(image, 0, 0, null);
				// Fills `pixDat` with one sample per pixel, row by row, each 0 or 1; a 240x128
				// image gives 30720 entries.
				bwImg.getRaster().getPixels(0, 0, w, h, pixDat);
				try {
					// The node can reject the update by cell type or by ID order; both cases are
					// reported in the status line instead of being passed on.
					hardware.displaySimpleCell(id, x, y, w, h, pixDat);
				} catch (SpecificBfbHmiNode.IncompatibleCellUpdateException icue) {
					statusLineTextField.setText("Error: Incompatible cell update");
				}
				catch (SpecificBfbHmiNode.CellIdOutOfOrderException ciooe) {
					statusLineTextField.setText("Error: Cell ID out of order");
				}
			}
		});
		
		dispActiveCellButton.addActionListener(new ActionListener() {

			@Override
			public synchronized void actionPerformed(ActionEvent event) {
				if (!isHardwareAvailable())
					return;
				// Auto-invert is the second combo entry; when it is on, the node is given no
				// alternative image, so `altGraphic` is not required.
				boolean autoInvert = (autoInvertCheckbox.getSelectedIndex() == 1);
				if (!isGraphicAvailable(!autoInvert))
					return;
				
				int id = Integer.parseInt(editedCellID.getText());
				int x = 0;
				int y = 0;
				// Both images are sized from the primary graphic; an alternative graphic of a
				// different size is cropped or padded to these dimensions.
				int w = primGraphic.getWidth(null);
				int h = primGraphic.getHeight(null);
				try {
					x = Integer.parseInt(xCoordinateTextField.getText());
					y = Integer.parseInt(yCoordinateTextField.getText());
				} catch (Exception e) {//Just use default coordinates if these were not entered
					statusLineTextField.setText("Warning: Using default coordinates x/y = 0/0.");
				}
				
				//Primary graphic
				BufferedImage bwPrimImg = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
				bwPrimImg.getGraphics().drawImage(primGraphic, 0, 0, null);
				int pixDatPrim[] = new int[w * h];
				bwPrimImg.getRaster().getPixels(0, 0, w, h, pixDatPrim);
				
				//Alternative graphic
				int pixDatAlt[] = null;
				if (!autoInvert) {
					BufferedImage bwAltImg = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
					bwAltImg.getGraphics().drawImage(altGraphic, 0, 0, null);
					pixDatAlt = new int[w * h];
					bwAltImg.getRaster().getPixels(0, 0, w, h, pixDatAlt);
				}
				
				try {
					// The leading false is the only difference from the handler for uninterrupted
					// pressing, which passes true.
					hardware.displayButton(false, id, x, y, w, h, pixDatPrim, pixDatAlt);
				} catch (SpecificBfbHmiNode.IncompatibleCellUpdateException icue) {
					statusLineTextField.setText("Error: Incompatible cell update");
				}
				catch (SpecificBfbHmiNode.CellIdOutOfOrderException ciooe) {
					statusLineTextField.setText("Error: Cell ID out of order");
				}
			}
		});
		
		dispActiveCellButtonCst.addActionListener(new ActionListener() {

			@Override
			public synchronized void actionPerformed(ActionEvent event) {
				if (!isHardwareAvailable())
					return;
				boolean autoInvert = (autoInvertCheckbox.getSelectedIndex() == 1);
				if (!isGraphicAvailable(!autoInvert))
					return;
				
				int id = Integer.parseInt(editedCellID.getText());
				int x = 0;
				int y = 0;
				int w = primGraphic.getWidth(null);
				int h = primGraphic.getHeight(null);
				try {
					x = Integer.parseInt(xCoordinateTextField.getText());
					y = Integer.parseInt(yCoordinateTextField.getText());
				} catch (Exception e) {//Just use default coordinates if these were not entered
					statusLineTextField.setText("Warning: Using default coordinates x/y = 0/0.");
				}
				
				//Primary graphic
				BufferedImage bwPrimImg = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
				bwPrimImg.getGraphics().drawImage(primGraphic, 0, 0, null);
				int pixDatPrim[] = new int[w * h];
				bwPrimImg.getRaster().getPixels(0, 0, w, h, pixDatPrim);
				
				//Alternative graphic
				int pixDatAlt[] = null;
				if (!autoInvert) {
					BufferedImage bwAltImg = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
					bwAltImg.getGraphics().drawImage(altGraphic, 0, 0, null);
					pixDatAlt = new int[w * h];
					bwAltImg.getRaster().getPixels(0, 0, w, h, pixDatAlt);
				}
				
				try {
					// Same steps as the button handler above, but with the first argument true for
					// the uninterrupted-pressing variant.
					hardware.displayButton(true, id, x, y, w, h, pixDatPrim, pixDatAlt);
				} catch (SpecificBfbHmiNode.IncompatibleCellUpdateException icue) {
					statusLineTextField.setText("Error: Incompatible cell update");
				}
				catch (SpecificBfbHmiNode.CellIdOutOfOrderException ciooe) {
					statusLineTextField.setText("Error: Cell ID out of order");
				}
			}
		});
		
		dispAnimationButton.addActionListener(new ActionListener() {

			@Override
			public synchronized void actionPerformed(ActionEvent event) {
				if (!isHardwareAvailable())
					return;
				// An animation here always has exactly two frames, so both graphics must be
				// loaded.
				if (!isGraphicAvailable(true))
					return;
				
				int id = Integer.parseInt(editedCellID.getText());
				int x = 0;
				int y = 0;
				int w = primGraphic.getWidth(null);
				int h = primGraphic.getHeight(null);
				int msInterval = 200;
				// "On" is index 1 in the loop combo, which is also its default selection.
				boolean loop = (animLoopCheckbox.getSelectedIndex() == 1);
				try {
					x = Integer.parseInt(xCoordinateTextField.getText());
					y = Integer.parseInt(yCoordinateTextField.getText());
					// Parsed last, so if x or y fails, the interval also stays at 200 ms; if only
					// the interval fails, the parsed x and y are kept.
					msInterval = Integer.parseInt(animIntervalTextField.getText());
				} catch (Exception e) {//Just use default values if these were not entered
					statusLineTextField.setText("Warning: Invalid input. Using default values.");
				}
				
				//Primary graphic
				BufferedImage bwPrimImg = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
				bwPrimImg.getGraphics().drawImage(primGraphic, 0, 0, null);
				int pixDatPrim[] = new int[w * h];
				bwPrimImg.getRaster().getPixels(0, 0, w, h, pixDatPrim);
				
				//Alternative graphic
				BufferedImage bwAltImg = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
				bwAltImg.getGraphics().drawImage(altGraphic, 0, 0, null);
				int pixDatAlt[] = new int[w * h];
				bwAltImg.getRaster().getPixels(0, 0, w, h, pixDatAlt);
				
				// Frame order is primary first, then alternative; both frames have the primary
				// graphic's width and height.
				int pixDat[][] = new int[][] {pixDatPrim, pixDatAlt};
				
				try {
					hardware.displayAnimation(id, x, y, w, h, msInterval, loop, pixDat);
				} catch (SpecificBfbHmiNode.IncompatibleCellUpdateException icue) {
					statusLineTextField.setText("Error: Incompatible cell update");
				}
				catch (SpecificBfbHmiNode.CellIdOutOfOrderException ciooe) {
					statusLineTextField.setText("Error: Cell ID out of order");
				}
			}
		});
		
		renderTextButton.addActionListener(new ActionListener() {
			
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				if (!isHardwareAvailable())
					return;
				
				int id = Integer.parseInt(editedCellID.getText());
				
				int width = 100;
				int height = 12;
				// A fixed 100x12 strip; a new binary image starts with all pixels 0, so it is
				// filled white first.
				BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
				Graphics imgGraphics = image.getGraphics();
				
				imgGraphics.setColor(Color.white);
				imgGraphics.fillRect(0, 0, image.getWidth(), image.getHeight());
				
				imgGraphics.setColor(Color.black);
				imgGraphics.setFont(new Font("Calibri", Font.BOLD, 12));
				// The baseline at y=10 keeps a 12-point font mostly inside the 12-pixel strip; the
				// time is in 24-hour HH:mm form from the local clock.
				imgGraphics.drawString("Current Time: " + new SimpleDateFormat("HH:mm").format(new Date()), 2, 10);
				
				int[] iArray = new int[image.getWidth() * image.getHeight()];
				image.getRaster().getPixels(0, 0, image.getWidth(), image.getHeight(), iArray);
				try {
					// The position and size are fixed, so the x/y fields are ignored here; only
					// the cell ID comes from the form.
					hardware.displaySimpleCell(id, 70, 49, 100, 12, iArray);
				} catch (SpecificBfbHmiNode.IncompatibleCellUpdateException icue) {
					statusLineTextField.setText("Error: Incompatible cell update");
				}
				catch (SpecificBfbHmiNode.CellIdOutOfOrderException ciooe) {
					statusLineTextField.setText("Error: Cell ID out of order");
				}
			}
		});

		beepButton.addActionListener(new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				if (!isHardwareAvailable())
					return;
				// Reads the flag before flipping it: the first press sends mode 1, the second mode
				// 2, and so on.
				int mode = toggleBeep ? 2 : 1;
				hardware.beep(mode);
				toggleBeep = !toggleBeep;
			}
		});
		
		calibrateButton.addActionListener(new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				if (!isHardwareAvailable())
					return;
				hardware.startCalibration();
			}
		});
		
		removeTopCellsButton.addActionListener(new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				if (!isHardwareAvailable())
					return;
				int id = Integer.parseInt(editedCellID.getText());
				hardware.deleteTopCells(id);
			}
		});
		
		dimScreenButton.addActionListener(new ActionListener() {
			
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				if (!isHardwareAvailable())
					return;
				hardware.dimScreen();
			}
		});
		
		ledButton.addActionListener(new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				if (!isHardwareAvailable())
					return;
				
				// Runs on its own thread because the show sleeps for several seconds, which would
				// otherwise freeze the Swing event thread.
				new Thread("LED Show Thread") {
					@Override
					public void run() {
						try {
							int t = 200;
							int r = 80;
							int g = 80;
							int b = 80;
							// Each four-entry group walks LEDs 0 to 3 forward or backward; the 16
							// entries cover the red, green, blue and grey passes in turn.
							int[] ledSequence = new int[] { 0, 1, 2, 3, 3, 2, 1, 0, 0, 1, 2, 3, 3, 2, 1, 0 };
							int[] ids = ledSequence;
							int index = 0;
							setName("LedShow");
							// Two rounds; each sets 16 LED states and then switches LEDs 0 to 3
							// off, 20 steps of 200 ms, so the whole show takes about 8 seconds.
							for (int i=0; i<2; i++) {
								// Each round walks through the whole LED sequence
								index = 0;
								// `index` is reset at the start of each round and goes up once per
								// call, so the 16 reads never run past the end of `ids`.
								hardware.setLED(ids[index++], r, 0, 0);
								Thread.sleep(t);
								hardware.setLED(ids[index++], r, 0, 0);
								Thread.sleep(t);
								hardware.setLED(ids[index++], r, 0, 0);
								Thread.sleep(t);
								hardware.setLED(ids[index++], r, 0, 0);
								Thread.sleep(t);
								
								
								hardware.setLED(ids[index++], 0, g, 0);
								Thread.sleep(t);
								hardware.setLED(ids[index++], 0, g, 0);
								Thread.sleep(t);
								hardware.setLED(ids[index++], 0, g, 0);
								Thread.sleep(t);
								hardware.setLED(ids[index++], 0, g, 0);
								Thread.sleep(t);

								
								hardware.setLED(ids[index++], 0, 0, b);
								Thread.sleep(t);
								hardware.setLED(ids[index++], 0, 0, b);
								Thread.sleep(t);
								hardware.setLED(ids[index++], 0, 0, b);
								Thread.sleep(t);
								hardware.setLED(ids[index++], 0, 0, b);
								Thread.sleep(t);
								
								hardware.setLED(ids[index++], 61, 61, 61);
								Thread.sleep(t);
								hardware.setLED(ids[index++], 61, 61, 61);
								Thread.sleep(t);
								hardware.setLED(ids[index++], 61, 61, 61);
								Thread.sleep(t);
								hardware.setLED(ids[index++], 61, 61, 61);
								Thread.sleep(t);
								
								// Switches off all four LEDs one by one, in ascending order, at
								// the end of each round.
								hardware.setLED(0, 0, 0, 0);
								Thread.sleep(t);
								hardware.setLED(1, 0, 0, 0);
								Thread.sleep(t);
								hardware.setLED(2, 0, 0, 0);
								Thread.sleep(t);
								hardware.setLED(3, 0, 0, 0);
								Thread.sleep(t);
							}
						} catch (Exception e) { }
					}
				}.start();
			}
		});
		
		
		
		/*
		 * Default animation
		 */
		 defaultAnimButton.addActionListener (new ActionListener() { 

			@Override			
			public synchronized void actionPerformed(ActionEvent event){
				if (!isHardwareAvailable())
					return;
				// Same input handling as the two-frame animation, but the frames come from four
				// fixed BMP files instead of the loaded graphics.
				int id = Integer.parseInt(editedCellID.getText());
				int x = 0;
				int y = 0;
				int msInterval = 200;
				boolean loop = (animLoopCheckbox.getSelectedIndex() == 1);
				try {
					x = Integer.parseInt(xCoordinateTextField.getText());
					y = Integer.parseInt(yCoordinateTextField.getText());
					msInterval = Integer.parseInt(animIntervalTextField.getText());
				} catch (Exception e) { // Use default values
					statusLineTextField.setText("Warning: Using default coordinates x/y = 0/0.");
				}
				
				// Kept outside the try so that each frame array is filled in turn; a failed read
				// leaves the rest null, but the outer catch then skips the send.
				int tempPixDat1[] = null;
				int tempPixDat2[] = null;
				int tempPixDat3[] = null;
				int tempPixDat4[] = null;
				
				try {
					BufferedImage tempSrcimg;
					BufferedImage bwPrimImg;
					
					// Each frame goes through the same read, one-bit draw and pixel extraction,
					// each with its own source size.
					tempSrcimg = ImageIO.read(new File(DEFAULT_IMG_PATH + "/anim/1.bmp"));
					bwPrimImg = new BufferedImage(tempSrcimg.getWidth(), tempSrcimg.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
					bwPrimImg.getGraphics().drawImage(tempSrcimg, 0, 0, null);
					tempPixDat1 = new int[tempSrcimg.getWidth() * tempSrcimg.getHeight()];
					bwPrimImg.getRaster().getPixels(0, 0, tempSrcimg.getWidth(), tempSrcimg.getHeight(), tempPixDat1);
					
					tempSrcimg = ImageIO.read(new File(DEFAULT_IMG_PATH + "/anim/2.bmp"));
					bwPrimImg = new BufferedImage(tempSrcimg.getWidth(), tempSrcimg.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
					bwPrimImg.getGraphics().drawImage(tempSrcimg, 0, 0, null);
					tempPixDat2 = new int[tempSrcimg.getWidth() * tempSrcimg.getHeight()];
					bwPrimImg.getRaster().getPixels(0, 0, tempSrcimg.getWidth(), tempSrcimg.getHeight(), tempPixDat2);
					
					tempSrcimg = ImageIO.read(new File(DEFAULT_IMG_PATH + "/anim/3.bmp"));
					bwPrimImg = new BufferedImage(tempSrcimg.getWidth(), tempSrcimg.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
					bwPrimImg.getGraphics().drawImage(tempSrcimg, 0, 0, null);
					tempPixDat3 = new int[tempSrcimg.getWidth() * tempSrcimg.getHeight()];
					bwPrimImg.getRaster().getPixels(0, 0, tempSrcimg.getWidth(), tempSrcimg.getHeight(), tempPixDat3);
					
					
					tempSrcimg = ImageIO.read(new File(DEFAULT_IMG_PATH + "/anim/4.bmp"));
					bwPrimImg = new BufferedImage(tempSrcimg.getWidth(), tempSrcimg.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
					bwPrimImg.getGraphics().drawImage(tempSrcimg, 0, 0, null);
					tempPixDat4 = new int[tempSrcimg.getWidth() * tempSrcimg.getHeight()];
					bwPrimImg.getRaster().getPixels(0, 0, tempSrcimg.getWidth(), tempSrcimg.getHeight(), tempPixDat4);
					
					int[][] pixDat = new int[][] { tempPixDat1, tempPixDat2, tempPixDat3, tempPixDat4 };
					
					try {
						// Width and height are taken from the last frame read (4.bmp); the other
						// frames are assumed to have the same size.
						hardware.displayAnimation(id, x, y, tempSrcimg.getWidth(), tempSrcimg.getHeight(), msInterval, loop, pixDat);
					} catch (SpecificBfbHmiNode.IncompatibleCellUpdateException icue) {
						statusLineTextField.setText("Error: Incompatible cell update");
					}
					catch (SpecificBfbHmiNode.CellIdOutOfOrderException ciooe) {
						statusLineTextField.setText("Error: Cell ID out of order");
					}
				} catch (Exception ex) { ex.printStackTrace(); }
			}
		});

		//Contrast
		
		contrastButton.addActionListener(new ActionListener() {
			
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				if (!isHardwareAvailable())
					return;
				// A plain click writes the field's value to the node; an Alt-click reads the
				// node's current contrast back into the field.
				if ((e.getModifiers() & ActionEvent.ALT_MASK) == 0) {
					// A non-numeric field throws NumberFormatException here; the handler does not
					// catch it.
					hardware.setContrast(Integer.parseInt(contrastTextField.getText()));
				}
				else {
					int currentContrast = hardware.getContrast();
					contrastTextField.setText(currentContrast + "");
				}
			}
		});
		
		//Brightness
		
		brightnessButton.addActionListener(new ActionListener() {
			
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				if (!isHardwareAvailable())
					return;
				// Uses the same shared contrast/brightness field as the contrast button: a plain
				// click sets, an Alt-click reads back.
				if ((e.getModifiers() & ActionEvent.ALT_MASK) == 0) {
					hardware.setBrightness(Integer.parseInt(contrastTextField.getText()));
				}
				else {
					int currentBrigtness = hardware.getBrightness();
					contrastTextField.setText(currentBrigtness + "");
				}
			}
		});
		
		
		//User
		
		allowButton.addActionListener(new ActionListener() {
			
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				if (!isHardwareAvailable())
					return;
				hardware.setUserInputEnabled(true);
				}
			});
		
		denyButton.addActionListener(new ActionListener() {
			
				@Override
				public synchronized void actionPerformed(ActionEvent e) {
					if (!isHardwareAvailable())
						return;
					hardware.setUserInputEnabled(false);
					}
			});
		
		writeLoop.addActionListener(new ActionListener() {
			
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				if (!isHardwareAvailable())
					return;
				// JButton's action command follows its label when none is set, so "Write loop"
				// starts the loop and "Stop loop" stops it.
				if (e.getActionCommand().startsWith("W")) {
					hardware.writeLoop(true);
					// Clears the shared stop flag in BfbUtil when the loop starts; stopping it
					// only calls the node and relabels the button.
					BfbUtil.stopDegugLoops = false;
					writeLoop.setText("Stop loop");
					statusLineTextField.setText("Automatic write loop");
				}
				else {
					hardware.writeLoop(false);
					writeLoop.setText("Write loop");
				}
			}
		});
		
		// Hardware code
		hardwarecodeButton.addActionListener(new ActionListener() {
			
				@Override
				public synchronized void actionPerformed(ActionEvent e) {
					if (!isHardwareAvailable())
						return;
					int code = hardware.getHardwareCode();
					hardwarecodeField.setText(Integer.toString(code));
				}
			});
		
		// 24V diagnostic
		diag24VButton.addActionListener(new ActionListener() {
			
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				if (!isHardwareAvailable())
					return;
				int diag = hardware.get24VDiagnostic();
				// Bit 0 of the diagnostic word; for example, diag = 3 gives pwrGood 1.
				int pwrGood = diag & 0x01;
				// Bit 1 shifted down to 0 or 1; diag = 3 gives 1, diag = 1 gives 0.
				int dcdc5Vused = (diag & 0x02) >> 1;
				diag24VField.setText("dcdcPwrGood: " + pwrGood + "; dcdc 5V used: " + dcdc5Vused);
			}
		});
	}
	
	
	/*
	 * Utils
	 */
	private boolean isHardwareAvailable() {
		// Common guard for all hardware actions; it reports why nothing was sent and returns
		// false.
		if (hardware == null) {
			statusLineTextField.setText("Error: Sending command not possible. Initialize hardware first.");
			return false;
		}
		// Clears any earlier message, so later warnings from the same handler are the only ones
		// shown.
		statusLineTextField.setText("");
		return true;
	}
	
	private boolean isGraphicAvailable(boolean both) {
		// With `both` false only the primary graphic is checked; with `both` true the alternative
		// is required too.
		if (primGraphic == null || (both && altGraphic == null)) {
			statusLineTextField.setText("Error: Sending commands not possible. Load graphic first.");
			return false;
		}
		return true;
	}
	
	/*
	 * Management 
	 */
	public synchronized void hardwareInitialized() {
		try {
			hardware = GUIMain.bfbNodeTreeManager.getRemoteBfbHmiNode();
			if (hardware != null) {
				if(hardware instanceof AbstractNodeDelegate) {
					((AbstractNodeDelegate)hardware).rpcClient=JFramework.rpcClient;
					JFramework.rpcClient.registerEventHandler(buttonClickedEventHandler);
					JFramework.rpcClient.registerEventHandler(cellTouchedEventHandler);
					// Lazy creation keeps one delegate per panel, so repeated calls re-register
					// the same object instead of new ones.
					if (buttonClickedEventHandlerDelegate == null)
						buttonClickedEventHandlerDelegate = new ButtonClickedEventHandlerDelegate();
					hardware.registerButtonClickedEventHandler(buttonClickedEventHandlerDelegate);
					if (cellTouchedEventHandlerDelegate == null)
						cellTouchedEventHandlerDelegate = new CellTouchedEventHandlerDelegate();
					hardware.registerCellTouchedEventHandler(cellTouchedEventHandlerDelegate);
				}
				else{
					hardware.registerButtonClickedEventHandler(buttonClickedEventHandler);
					hardware.registerCellTouchedEventHandler(cellTouchedEventHandler);
				}			
			}
		} catch (Exception e) {}
	}
	
	public synchronized void initialize() {
		// `hardwareInitialized` reads the manager without a null check, so the manager is checked
		// here first.
		if (GUIMain.bfbNodeTreeManager != null) {
			// Fetches the node once here and again inside `hardwareInitialized`; the second lookup
			// is the one that is kept.
			hardware = GUIMain.bfbNodeTreeManager.getRemoteBfbHmiNode();
			if (hardware != null) {
				hardwareInitialized();
			}
		}
	}
	
	/**
	 * Unregisters the delegate handlers from the node, ignores any error doing so, then drops the
	 * node so later commands are refused.
	 */
	public synchronized void shutdown() {
		try {
			if (hardware != null) {
				hardware.unregisterButtonClickedEventHandler(buttonClickedEventHandlerDelegate);
				hardware.unregisterCellTouchedEventHandler(cellTouchedEventHandlerDelegate);
			}
		} catch (Exception e) {}
		hardwareRemoved();
	}

	/**
	 * Empty callback; a click reported by the node has no effect on the panel.
	 */
	@Override
	public void buttonClicked(int id) {
	}

	@Override
	public void cellTouched(int id) {
	}
	
	/**
	 * Shows a 140x75 feedback image, loaded from a class-path resource next to this class, in cell
	 * 1 at 50,26, waits 500 ms, then clears the display with pattern 0. It blocks the calling
	 * thread for that time and has no hardware check; any failure, including no node being held,
	 * is printed to the console.
	 */
	public void sendFeedbackImage() {
		int width = 140;
		int height = 75;
		int[] iArray = new int[width * height];
		
		try {
			Image gif = ImageIO.read(getClass().getResource("Feedback.png"));
			BufferedImage bwImg = new BufferedImage(width,  height, BufferedImage.TYPE_BYTE_BINARY);
			bwImg.getGraphics().drawImage (gif, 0, 0, null);
			// The raster is read at the fixed 140x75 size, whatever the resource's own size is.
			bwImg.getRaster().getPixels(0, 0, width, height, iArray);
			hardware.displaySimpleCell(1, 50, 26, width, height, iArray);
			
			Thread.sleep(500);
			// Pattern 0 is the first clear pattern, the same one the "White" entry selects in the
			// clear combo.
			hardware.clearDisplay(0);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void hardwareRemoved() {
		// After this every hardware handler stops at `isHardwareAvailable` until a node is set
		// again.
		hardware = null;
	}
}
