/*
 * A JLabel whose preferred size is set once, at construction. Every public constructor passes its
 * text, width and height to the private constructor, using empty text or 0 for anything it leaves
 * out.
 */
package ch.bruker.util.swing;

import java.awt.Dimension;

import javax.swing.JLabel;

public class BLabel extends JLabel implements BGUIConstants.General {
    private static final long serialVersionUID = 1050557303178430457L;

    public BLabel() {
        this("", 0, 0);
    }

    public BLabel(int width) {
        this("", width, 0);
    }

    public BLabel(int width, int height) {
        this("", width, height);
    }

    public BLabel(final String name) {
        this(name, 0, 0);
    }

    public BLabel(final String name, final int width) {
        this(name, width, 0);
    }

    private BLabel(final String name, final int width, final int height) {
        super(name);
        // A height of 0 means no height was given, so TEXT_HEIGHT is used instead. For example,
        // BLabel(100) prefers 100 by 30. A width of 0 is kept as it is.
        if (height == 0) {
            setPreferredSize(new Dimension(width, TEXT_HEIGHT));
        } else {
            setPreferredSize(new Dimension(width, height));
        }
    }
}
