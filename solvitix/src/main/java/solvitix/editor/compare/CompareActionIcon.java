/*
 * Base for gutter icons tied to one comparison marker. It works out where the icon sits from the
 * marker's overlay rectangle and the text component's vertical offset, and offers helpers that
 * draw gray text or a loaded image at that spot. Subclasses supply paint and the icon height, and
 * the height feeds back into the rectangle. getFragment exposes the marker's marked range, which
 * the gutter panel uses to find icons.
 */
package solvitix.editor.compare;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;

import torn.editor.common.Fragment;
import torn.editor.features.LineIconsWithActionPanel;
import torn.editor.marker.CompareLineMarker;
import torn.util.ResourceManager;

/**
 * Gutter icon for file comparison
 */
public abstract class CompareActionIcon implements LineIconsWithActionPanel.IconAction {

        protected CompareLineMarker compareLineMarker;
        /**
         * Horizontal extent of the icon rectangle, 200 until setWidth changes it.
         */
        private int width = 200;

        public CompareActionIcon(CompareLineMarker compareLineMarker) {
            this.compareLineMarker = compareLineMarker;
        }

        public abstract void paint(Graphics g);

        public void setWidth(int newWidth) {
            width = newWidth;
        }

        /**
         * The y is the component's y plus the vertical middle of the overlay plus half the icon
         * height; e.g. overlay y=100, height=20 and icon height 12 give 0 + 110 + 6 = 116 for a
         * component at y=0.
         */
        public Rectangle getIconRectangle() {
            Rectangle rect = compareLineMarker.getOverlayRectangle();
            int upPosition = rect.y;
            int bottomPosition = rect.y + rect.height;

            return new Rectangle(0,
                    compareLineMarker.getTextComponent().getY() + (upPosition + bottomPosition) / 2 + getHeight() / 2,
                    width,
                    getHeight());

        }

        protected void paintText(String text, Graphics g) {
            Rectangle rect = getIconRectangle();
            g.setColor(Color.GRAY);
            // rect.y is used as the text baseline, so the string ends just above the rectangle's
            // computed y.
            g.drawString(text, 2, rect.y);
        }

        protected void paintIcon(String fileIconSrc, Graphics g) {
            Rectangle rect = getIconRectangle();
            Icon icon = ResourceManager.getIcon(fileIconSrc);
            // The image is drawn so that its bottom edge rests on rect.y, matching the baseline
            // used by paintText.
            icon.paintIcon(null, g, 2, rect.y - icon.getIconHeight());

        }

        public Fragment getFragment(){
            return compareLineMarker.getMark();
        }

    protected abstract int getHeight();
}
