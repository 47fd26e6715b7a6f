/*
 * Paints line numbers in a gutter component that sits beside a text component. install adds the
 * component to the gutter and keeps it current. Changes in line heights make it recompute its
 * width and repaint, and scrolling of the viewport repaints it. Its width fits the digits of the
 * current line count. Painting walks the document's lines from the first one visible in the clip
 * and places each number on the baseline of its line's first row.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import torn.editor.features.LineHeights;
import torn.editor.features.LineHeightsChangeEvent;
import torn.editor.features.LineHeightsChangeListener;
import torn.editor.gutter.Gutter;

/**
 * Line numbers in the gutter, each beside its line of the text component.
 */
public class LineNumberingFeature extends JComponent {
    private final JTextComponent textComponent;

    private LineNumberingFeature(JTextComponent textComponent) {
        this.textComponent = textComponent;
        // A fixed-width font gives every digit the same width, so right-aligned numbers line up
        // column by column.
        setFont(new Font("Monospaced", Font.PLAIN, 11));
        setForeground(Color.gray);
    }

    /**
     * Puts the line numbers of the text component into the gutter. The text component must be
     * in a viewport, whose scrolling the numbers follow.
     */
    public static void install(JTextComponent textComponent, Gutter gutter) {
        final LineNumberingFeature numbers = new LineNumberingFeature(textComponent);
        gutter.add(numbers);
        // A change in line count or height alters both the width needed and where each number
        // sits, so layout is redone as well as painting.
        LineHeights.getLineHeightsForComponent(textComponent).addLineHeightsChangeListener(new LineHeightsChangeListener() {
            public void linesChanged(LineHeightsChangeEvent event) {
                numbers.revalidate();
                numbers.repaint();
            }

            public void linesInserted(LineHeightsChangeEvent event) {
                linesChanged(event);
            }

            public void linesRemoved(LineHeightsChangeEvent event) {
                linesChanged(event);
            }
        });
        ((JViewport) textComponent.getParent()).addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                numbers.repaint();
            }
        });
    }

    public Dimension getPreferredSize() {
        // The width is the widest number plus 8 pixels. For example, 1234 lines measure the string
        // "1234" and add 8.
        int lines = textComponent.getDocument().getDefaultRootElement().getElementCount();
        return new Dimension(getFontMetrics(getFont()).stringWidth(String.valueOf(lines)) + 8, 0);
    }

    protected void paintComponent(Graphics g) {
        FontMetrics metrics = g.getFontMetrics(getFont());
        Element root = textComponent.getDocument().getDefaultRootElement();
        Rectangle clip = g.getClipBounds();
        g.setFont(getFont());
        g.setColor(getForeground());
        // Painting starts at the first line in the clip.
        int top = SwingUtilities.convertPoint(this, 0, clip == null ? 0 : clip.y, textComponent).y;
        // The top of the clip, converted to text component coordinates and clamped at 0, is mapped
        // to a document offset and then to the index of the line that holds it.
        int first = root.getElementIndex(textComponent.viewToModel2D(new Point(0, Math.max(0, top))));
        for (int i = first; i < root.getElementCount(); i++) {
            try {
                Rectangle r = textComponent.modelToView(root.getElement(i).getStartOffset());
                // A null rectangle means the text has no layout to place numbers by, so painting
                // stops.
                if (r == null) {
                    return;
                }
                int y = SwingUtilities.convertPoint(textComponent, 0, r.y + r.height, this).y;
                // Lines come in order, so once a line's top lies below the clip, no later line can
                // be visible.
                if (clip != null && y - r.height > clip.y + clip.height) {
                    return;
                }
                String number = String.valueOf(i + 1);
                // The number is right-aligned 4 pixels from the edge, on the bottom of the line's
                // first row less the font descent.
                g.drawString(number, getWidth() - 4 - metrics.stringWidth(number), y - metrics.getDescent());
            } catch (BadLocationException e) {
                return;
            }
        }
    }
}
