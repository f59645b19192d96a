package ch.bruker.jac.hmidriver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ch.bruker.bfb.nodetree.AckingBoard;
import ch.bruker.bfb.nodetree.node.SpecificBfbHmiNode;

/**
 * The cells an HMI panel's components take on the display of an HMI board that acknowledges each command.
 */
public class HmiPanelTest {

	/**
	 * A button painted a second time keeps its one cell: taking it off its panel frees that cell alone, and the
	 * component drawn after it moves down into it.
	 */
	@Test
	public void repaintedButtonTakenOffItsPanelFreesOnlyItsOwnCell() throws Exception {
		AckingBoard board = new AckingBoard("ttyHMI1");
		try {
			HmiGraphics graphics = new HmiGraphics(new SpecificBfbHmiNode(board.node), false);
			HmiPanel panel = new HmiPanel(240, 128);
			panel.setVisible(true);
			panel.paint(graphics);
			HmiCstPressedButton button = new HmiCstPressedButton("OK", 40, 20);
			HmiLabel label = new HmiLabel("Cooling", 60, 20);
			panel.add(button, 0, 0);
			panel.add(label, 50, 0);
			int buttonCell = graphics.getBaseCellId(button);

			button.paint(graphics);
			panel.remove(button);

			assertEquals(buttonCell, graphics.getBaseCellId(label));
		} finally {
			board.node.remove();
		}
	}
}
