/*
 * Sizing constants for Swing, grouped into nested interfaces that a class can implement to use
 * them directly.
 */
package ch.bruker.util.swing;

public interface BGUIConstants {
    interface General {
        int GRID = 12;
        int TEXT_HEIGHT = 30;
    }

    interface Panel {
        int CONTENT_LEFT_MARGIN = 8;
        int CONTENT_RIGHT_MARGIN = 16;
    }
}
