/*
 * Draws a one-pixel frame, gray along the top and left and white along the bottom and right, and
 * reserves fixed insets of one pixel above and below and three at each side.
 */
package solvitix.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * A thin sunken frame around a status line field.
 */
public class InsetBorder implements Border {
    private static final Insets INSETS = new Insets(1, 3, 1, 3);

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        g.setColor(Color.gray);
        g.drawLine(x, y, x + width - 1, y);
        g.drawLine(x, y, x, y + height - 1);
        g.setColor(Color.white);
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
    }

    public Insets getBorderInsets(Component c) {
        return INSETS;
    }

    /**
     * Only lines are painted, so the area inside shows through.
     */
    public boolean isBorderOpaque() {
        return false;
    }
}
