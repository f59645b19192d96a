/*
 * Loads two bundled TrueType fonts once, at class initialization, at 8 and 6 points. The default
 * font is the same object as the 8-point one.
 */
package ch.bruker.jac.hmidriver;

import ch.bruker.util.BUtil;

import java.awt.Font;
import java.io.InputStream;

public class HmiFonts {
	public static final Font DEFAULT_FONT;
	public static final Font SMALL_FONT;
	public static final Font MARKE_EIGENBAU;

	static {
		InputStream in = null;
		try {
			in = HmiComponent.class.getResourceAsStream("MARKEN__.TTF");
			MARKE_EIGENBAU = Font.createFont(Font.TRUETYPE_FONT, in).deriveFont(8.0f);
			DEFAULT_FONT = MARKE_EIGENBAU;
			SMALL_FONT = Font.createFont(Font.TRUETYPE_FONT, HmiComponent.class.getResourceAsStream("MarkenMod6pt.ttf")).deriveFont(6.0f);
		} catch	(Exception e) {
			e.printStackTrace();
			// Any load failure prints the stack trace and aborts class initialization, so no font
			// field is ever left unset.
			throw new Error();
		} finally {
			BUtil.closeIgnoringExceptions(in);
		}
	}
}
