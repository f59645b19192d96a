/*
 * Renders PCU status strings and error messages into an off-screen image in the HMI font, measures
 * how many wrapped lines each would take, and prints a console warning for any message over its
 * line limit and for malformed or out-of-order error codes. main runs it in a fixed order: create
 * the font and buffer, check status entries, check error codes and messages, check turbo pump
 * messages, draw actions and error boxes, then open a scrollable window showing the buffer with a
 * format menu for saving it. Every print method shares the static buffer and advances the static
 * baseline top, whose final value sizes the panel and the saved image.
 */
package ch.bruker.cu5.codeverification;

import ch.bruker.cu5.logic.feature.Cu5ControlFeature;
import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.ResultingAction;
import ch.bruker.cu5.logic.feature.comm.TurboPumpComm;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.SimpleEnumParameter;
import ch.bruker.jac.hmidriver.HmiComponent;
import ch.bruker.jac.hmidriver.HmiPaintBuffer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class HmiMessageTester {
	
	/**
	 * Wrapped-line limits for a status line (1) and an error message (3); 226 is the pixel width
	 * at which checkHMIMessageSize starts a new line.
	 */
	static final int MAXIMAL_STATUS_MESSAGE_LINES = 1;
	static final int MAXIMAL_MESSAGE_WIDTH = 226;
	static final int MAXIMAL_MESSAGE_LINES = 3;
	/**
	 * Resource name resolved relative to HmiComponent's package when the font is loaded.
	 */
	static final String HMI_FONT_TYPE = "MARKEN__.TTF";
	static final float HMI_FONT_SIZE = 8;
	/**
	 * Fixed timestamp passed to getHMImessage so each measured message contains a timestamp-length
	 * text.
	 */
	static final String WIDE_TEST_TIMESTAMP = "2012_05_26 21:34";
	static final int HMI_WIDTH = 240;
	
	/**
	 * Stays null until createGraphicsBufferForErrorMessages succeeds; every other method draws
	 * into or reads it.
	 */
	static HmiPaintBuffer buffer;
	
	/**
	 * Running y baseline in pixels, advanced by each print method and later used as the drawn
	 * height.
	 */
	static int top = 25;
	final static int left = 7;
	final static int right = 233;
	
	private static void printAllResultingActions() {
		for (ResultingAction action : ResultingAction.values()) {
			// Each description gets its own baseline, 15 px below the previous one.
			top += 15;
			buffer.getGraphics().drawString(action.hmiDescription, left, top);
		}
	}
	
	private static void printUserMessage(String userMessage) {
		// A 15 px gap before the block, then 10 px per explicit line; lines are drawn as given,
		// without wrapping.
		top += 15;
		for (String line : userMessage.split("\n")) {
			buffer.getGraphics().drawString(line, left, top);
			top += 10;
		}
	}
	
	/**
	 * The box has a fixed 236 x 36 size whatever the message length. Example: with top 100 the box
	 * starts at y 104, the first baseline is 115, and further lines follow at 125 and 135.
	 */
	private static void printErrorButton(String userMessage) {
		int INSETS = 1;
		int ROUND_X = 8;
		int ROUND_Y = 12;
		int w = MAXIMAL_MESSAGE_WIDTH + 10;
		int h = 12 * MAXIMAL_MESSAGE_LINES;
		top += 3;
		
		buffer.getGraphics().drawRoundRect(INSETS, top+INSETS, w-2*INSETS, h-2*INSETS, ROUND_X, ROUND_Y);
		top += 12;
		
		FontMetrics fm = buffer.getGraphics().getFontMetrics();
		// Right-aligns the label so it ends at x 233 on the first text baseline.
		buffer.getGraphics().drawString("(Press to Clear)", right-fm.stringWidth("(Press to Clear)"), top);
		for (String line : userMessage.split("\n")) {
			buffer.getGraphics().drawString(line, left, top);
			top += 10;
		}
	}
	
	/**
	 * Returns the action whose description is widest in pixels; because the test is strict, the
	 * first of equally wide actions wins, and null is returned if none is wider than zero.
	 */
	private static ResultingAction findTheWidestActionCode() {
		FontMetrics fm = buffer.getGraphics().getFontMetrics();
		
		ResultingAction widestAction = null;
		int actionWidth = 0;
		
		for (ResultingAction action : ResultingAction.values()) {
			if (fm.stringWidth(action.hmiDescription) > actionWidth) {
				actionWidth = fm.stringWidth(action.hmiDescription);
				widestAction = action;
			}
		}
		
		return widestAction;
	}
	
	/**
	 * Counts explicit lines, then adds one for each point where a word would push the current line
	 * past 226 px and restarts the line with that word. Example: a single line whose words
	 * overflow once counts 2, so with limit 1 it returns true. Returns true only when the count
	 * exceeds the limit.
	 */
	private static boolean checkHMIMessageSize(String message, final int maximalMessageLines) {
		FontMetrics fm = buffer.getGraphics().getFontMetrics();
		
		// String.split drops trailing empty strings, so a trailing newline adds no line.
		String[] predefinedLines = message.split("\n");
		
		int effectiveLineNumber = predefinedLines.length;
		
		for (String predefinedLine : predefinedLines) {
			String[] words = predefinedLine.split(" ");
			
			String effectiveLine = new String();
			
			for (String nextword : words) {
				int fw = fm.stringWidth(effectiveLine + nextword);
				
				if (fw > MAXIMAL_MESSAGE_WIDTH) {
					effectiveLineNumber++;
					effectiveLine = "";
				}
				
				effectiveLine += nextword+" ";
			}
		}
		
		if (effectiveLineNumber > maximalMessageLines) {
			return true;
		} else {
			return false;
		}
		
	}
	
	/**
	 * Check HMI message size for TurboPump Errors. Warn if size is exceeded.
	 * 
	 * @param tpErrorCode
	 * 		Turbo Pump Error Code.
	 */
	private static void checkHMITPMessageSize(String tpErrorCode) {
		// Uses the same wrap count as checkHMIMessageSize against the 3-line limit, but prints the
		// warning instead of returning it.
		FontMetrics fm = buffer.getGraphics().getFontMetrics();
		
		Cu5Err cu5Err = Cu5Err.TurboPump_Error;
		
		// The dynamic part is two lines: the pump code, then its description.
		String dynamicHMIDescription = tpErrorCode+"\n"+TurboPumpComm.getErrorDescription(tpErrorCode);
		String[] predefinedLines = cu5Err.getHMImessage(dynamicHMIDescription, WIDE_TEST_TIMESTAMP).split("\n");
		
		int effectiveLineNumber = predefinedLines.length;
		
		for (String predefinedLine : predefinedLines) {
			String[] words = predefinedLine.split(" ");
			
			String effectiveLine = new String();
			
			for (String nextword : words) {
				int fw = fm.stringWidth(effectiveLine + nextword);
				
				if (fw > MAXIMAL_MESSAGE_WIDTH) {
					effectiveLineNumber++;
					effectiveLine = "";
				}
				
				effectiveLine += nextword+" ";
			}
		}
		
		if (effectiveLineNumber > MAXIMAL_MESSAGE_LINES) {
			System.out.println(cu5Err.toString()+" (" + cu5Err.getHMImessage(dynamicHMIDescription, WIDE_TEST_TIMESTAMP) + ") exeeds the MAXIMAL HMI MESSAGE SIZE!");
		}
		
	}
	
	private static void checkErrorNumberFormatAndUniqueness() {
		// Starting at -1 lets a first code of 0000 pass.
		int previousErrorNumber = -1;
		int previousWarningNumber = -1;
		int previousInfoNumber = -1;
		
		for (Cu5Err cu5Err : Cu5Err.values()) {
			
			if (cu5Err.errorCode.charAt(0) == 'E' ||
					cu5Err.errorCode.charAt(0) == 'I' ||
					cu5Err.errorCode.charAt(0) == 'W') {
				// The error code starts correctly
			} else {
				System.out.println(cu5Err.toString()+" (" +  cu5Err.errorCode + "): does not start with the letter 'E', 'I', or 'W'");
				continue;
			}
			
			if (cu5Err.errorCode.length() == 5) {
				// The error code consists of 5 letters
			} else {
				System.out.println(cu5Err.toString()+" (" +  cu5Err.errorCode + "): does not consist of 5 letters");
				continue;
			}
			
			if (cu5Err.errorCode.matches("[EIW]\\d\\d\\d\\d")) {
				// The error code contains four digits
			} else {
				System.out.println(cu5Err.toString()+" (" +  cu5Err.errorCode + "): does not contain the 4 digits");
				continue;
			}
			
			if (cu5Err.errorCode.charAt(0) == 'E') {
				// The earlier pattern check guarantees four digits here, so parseInt gets a
				// numeric string.
				int errorNumber =  Integer.parseInt(cu5Err.errorCode.substring(1));
				if (errorNumber > previousErrorNumber) {
					previousErrorNumber = errorNumber;
				} else {
					System.out.println(cu5Err.toString()+" (" +  cu5Err.errorCode + "): The error number (" + errorNumber + ") is smaller or equal to the previous error Number ("+ previousErrorNumber + ")");
				}
			} else if (cu5Err.errorCode.charAt(0) == 'I') {
				int infoNumber =  Integer.parseInt(cu5Err.errorCode.substring(1));
				if (infoNumber > previousInfoNumber) {
					previousInfoNumber = infoNumber;
				} else {
					System.out.println(cu5Err.toString()+" (" +  cu5Err.errorCode + "): The error number (" + infoNumber + ") is smaller or equal to the previous error Number ("+ previousInfoNumber + ")");
				}
			} else if (cu5Err.errorCode.charAt(0) == 'W') {
				int warningNumber =  Integer.parseInt(cu5Err.errorCode.substring(1));
				if (warningNumber > previousWarningNumber) {
					previousWarningNumber = warningNumber;
				} else {
					System.out.println(cu5Err.toString()+" (" +  cu5Err.errorCode + "): The error number (" + warningNumber + ") is smaller or equal to the previous error Number ("+ previousWarningNumber + ")");
				}
			}
		}		
	}
	
	public static void main(String[] args) {	
		try {
			// On failure only a message is printed and the run continues with buffer still null.
			createGraphicsBufferForErrorMessages();
		} catch (Exception e) {
			System.out.println("Could not create the Font. (Or the Graphics Buffer) Error Message Tester Failed!");
		}
		
		System.out.println("--- Checking Prodigy Status Strings ---");
		
		Configuration config = new Configuration();
		
		// The feature is built only to read the valid entries of the cu5State parameter; TreeMap
		// yields them in ascending key order.
		Cu5ControlFeature cu5ControlFeature = new Cu5ControlFeature(config, null, false);
		SimpleEnumParameter pcuGlobalStateParam = (SimpleEnumParameter) cu5ControlFeature.cu5Modules.cu5State.getParameter();

		TreeMap<Integer, String> statusEntries = pcuGlobalStateParam.getListOfValidEntries(); 
		for (String stateDescription : statusEntries.values()) {
			String stateDescriptionLine = "State: "+stateDescription;

			// Drawn for visual inspection as well as being measured below.
			printUserMessage(stateDescriptionLine);
			
			if (checkHMIMessageSize(stateDescriptionLine, MAXIMAL_STATUS_MESSAGE_LINES)) {
				System.out.println(stateDescriptionLine+": exeeds the MAXIMAL HMI MESSAGE SIZE!");
			}
		}

		System.out.println("--- Checking Prodigy Error Codes and Strings ---");

		// Measuring every message with the widest action gives the largest width any action could
		// produce.
		ResultingAction widestAction = findTheWidestActionCode();
		
		checkErrorNumberFormatAndUniqueness();
		
		for (Cu5Err cu5Err : Cu5Err.values()) {
			if (checkHMIMessageSize(cu5Err.getHMImessage(widestAction, WIDE_TEST_TIMESTAMP), MAXIMAL_MESSAGE_LINES)) {
				System.out.println(cu5Err.toString()+" (" + cu5Err.errorCode + widestAction.hmiDescription + ") exeeds the MAXIMAL HMI MESSAGE SIZE!");
			}
		}
		
		// check the message size for Turbo Pump Errors
		for (String errorCode : TurboPumpComm.errorCodeMap.keySet()) {
			checkHMITPMessageSize(errorCode);
		}
		
		// Drawing starts here, below the status lines already drawn, so the window shows states,
		// actions and then one box per message.
		printAllResultingActions();
		
		for (Cu5Err cu5Err : Cu5Err.values()) {
			String errorMessage = cu5Err.getHMImessage(widestAction, WIDE_TEST_TIMESTAMP);
			
			printErrorButton(errorMessage);
		}
		
		for (String tpErrCode : TurboPumpComm.errorCodeMap.keySet()) {
			String dynamicHmiDescription = tpErrCode+"\n"+TurboPumpComm.getErrorDescription(tpErrCode);
			String screenMessage = Cu5Err.TurboPump_Error.getHMImessage(dynamicHmiDescription, WIDE_TEST_TIMESTAMP);
			printErrorButton(screenMessage);
		}
		
		System.out.println("--- Checking Completed ---");
		
		visualizeGraphicsBuffer();
	}
	
	/**
	 * The buffer is 240 px wide and 30000 px tall; anything drawn below that height is clipped.
	 */
	private static void createGraphicsBufferForErrorMessages() throws FontFormatException, IOException {
		Font font = Font.createFont(Font.TRUETYPE_FONT, HmiComponent.class.getResourceAsStream(HMI_FONT_TYPE)).deriveFont(HMI_FONT_SIZE);
		buffer = new HmiPaintBuffer(HMI_WIDTH, 30000, font);
		buffer.getGraphics().setFont(font);
	}
	
	private static void visualizeGraphicsBuffer() {
		final JFrame frame = new JFrame();
		frame.setTitle("HmiMessageTester");
		frame.pack();
		frame.setSize(HMI_WIDTH+25, 625);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		
		final JPanel panel = new JPanel(false) {
			private static final long serialVersionUID = 1L;

			@Override
			public void paint(Graphics g) {			
				super.paint(g);
				g.drawImage(buffer, 0, 0, null);
			}
		};
		
		// Height follows the final top plus a margin so the scroll pane covers everything drawn.
		panel.setSize(HMI_WIDTH, top+15);
		panel.setPreferredSize(new Dimension(HMI_WIDTH, top+15+35));
		panel.setVisible(true);

		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.setSize(HMI_WIDTH+18, 500);
		scrollPane.setPreferredSize(new Dimension(HMI_WIDTH+18, 500));
		frame.add("Center", scrollPane);
		scrollPane.setVisible(true);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.getVerticalScrollBar().setUnitIncrement(45);
		
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			};
		});
		
		// Runs after all drawing, so the save image reflects the final top.
		prepareSaveImage();

		final JComboBox<String> formats = new JComboBox<>(getFormats());
		formats.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox)e.getSource();
				String format = (String)cb.getSelectedItem();
				
				// Index 0 is the "Save as..." prompt and saves nothing.
				if(cb.getSelectedIndex() > 0) {
					File saveFile = new File("savedimage."+format);
					JFileChooser chooser = new JFileChooser();
					chooser.setSelectedFile(saveFile);
					int rval = chooser.showSaveDialog(cb);
					if(rval == JFileChooser.APPROVE_OPTION) {
						saveFile = chooser.getSelectedFile();
						try {
							ImageIO.write(biFiltered, format, saveFile);
						} catch (IOException e1) {}
					}
				}
				
				System.out.println("test");
				// Returning to the prompt lets the same format be picked again.
				cb.setSelectedIndex(0);
			}
		});
		formats.setVisible(true);
		frame.add("South", formats);
		frame.pack();
	}
	
	private static BufferedImage biFiltered;
	/**
	 * A buffer that is not TYPE_INT_RGB is copied into an RGB image of height top, which crops it
	 * to the drawn area; an RGB buffer is saved at its full 30000 px height.
	 */
	public static void prepareSaveImage() {
			
			biFiltered = buffer;
			if(buffer.getType() != BufferedImage.TYPE_INT_RGB) {
				BufferedImage bi2 = new BufferedImage(HMI_WIDTH, top, BufferedImage.TYPE_INT_RGB);
				Graphics big = bi2.getGraphics();
				
				big.drawImage(buffer, 0,0, null);
				
				biFiltered = bi2;
			}		
    }
	
	/**
	 * Lowercasing plus the TreeSet merges names like JPG and jpg and sorts them; "Save as..."
	 * sorts ahead of every name starting with a lowercase letter, since uppercase letters order
	 * first, which keeps it at index 0 for the listener.
	 */
	public static String[] getFormats() {
		String[] formats = ImageIO.getWriterFormatNames();
		TreeSet<String> formatSet = new TreeSet<String>();
		formatSet.add("Save as...");
		for(String s : formats) {
			formatSet.add(s.toLowerCase());
		}
		return formatSet.toArray(new String[0]);
	}
}
