package solvitix.gui.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import solvitix.navigator.actions.CompareMarkArea;

import torn.editor.marker.CompareLineMarker;
import torn.editor.marker.CompareMarkPainter;

/**
 * The strip between two compared editors. Each difference is drawn as a band joining its marked
 * lines on the left to those on the right, coloured by the kind of difference.
 */
public class CompareSeparatorPanel extends JPanel {
    /**
     * The types index COLORS, so a type outside 0 to 2 makes paintComponent throw.
     */
    public static final int CHANGED = 0;
    public static final int DELETED = 1;
    public static final int INSERTED = 2;

    /**
     * The colours the editors give changed, deleted and inserted text.
     */
    private static final Color[] COLORS = {new Color(255, 0, 128, 96), new Color(255, 200, 0, 96), new Color(0, 255, 128, 96)};

    /**
     * Parallel to diffTypes: entry i of each describes the same difference, and every mutator
     * keeps them in step.
     */
    private final List<List<CompareLineMarker>> diffMarkers = new ArrayList<List<CompareLineMarker>>();
    private final List<Integer> diffTypes = new ArrayList<Integer>();

    public CompareSeparatorPanel() {
        setPreferredSize(new Dimension(40, 40));
    }

    public void addMarkersPair(CompareLineMarker left, CompareLineMarker right, int type) {
        List<CompareLineMarker> pair = new ArrayList<CompareLineMarker>(2);
        pair.add(left);
        pair.add(right);
        diffMarkers.add(pair);
        diffTypes.add(type);
        repaint();
    }

    /**
     * Each entry holds the left and the right marker of one difference.
     */
    public List<List<CompareLineMarker>> getDiffMarkers() {
        // This is the live list, not a copy; changes made through it bypass repaint and diffTypes.
        return diffMarkers;
    }

    public List<Integer> getDiffTypes() {
        return diffTypes;
    }

    /**
     * Moves the right-hand marks after an edit of the right document; a negative length tells of
     * a removal.
     */
    public void updateAfterInsertChars(int offset, int length) {
        for (List<CompareLineMarker> pair : diffMarkers) {
            CompareLineMarker right = pair.get(1);
            ((CompareMarkArea) right.getMarkAreaSelector()).updateAfterInsertChars(offset, length);
            right.update();
        }
        repaint();
    }

    public void clearPanel() {
        diffMarkers.clear();
        diffTypes.clear();
        repaint();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int w = getWidth();
        for (int i = 0; i < diffMarkers.size(); i++) {
            CompareMarkPainter left = (CompareMarkPainter) diffMarkers.get(i).get(0).getMarkPainter();
            CompareMarkPainter right = (CompareMarkPainter) diffMarkers.get(i).get(1).getMarkPainter();
            // The band's corners go clockwise: left top, right top, right bottom, left bottom.
            // Left lines at 10 to 30 and right lines at 50 to 60 on a 40-wide strip give (0,10),
            // (40,50), (40,60), (0,30).
            int[] xs = {0, w, w, 0};
            int[] ys = {(int) left.getTopPoint(), (int) right.getTopPoint(), (int) right.getBottomPoint(), (int) left.getBottomPoint()};
            g.setColor(COLORS[diffTypes.get(i)]);
            g.fillPolygon(xs, ys, 4);
            g.setColor(Color.GRAY);
            g.drawLine(0, (int) left.getHookPoint(), w, (int) right.getHookPoint());
        }
    }
}
