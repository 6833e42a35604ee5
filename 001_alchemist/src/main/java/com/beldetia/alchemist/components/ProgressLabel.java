package com.beldetia.alchemist.components;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;

/**
 * A label that shows a progress bar behind its text. The bar is filled in proportion to the value
 * and the maximum; with a maximum of zero or less no bar is drawn.
 */
public class ProgressLabel extends JLabel {

    private static final long serialVersionUID = 8431295076527402231L;

    private static final Color BAR_COLOR = new Color(0xB8, 0xCF, 0xE5);

    private long value = 0L;

    private long maximum = 0L;

    /**
     * Returns the current progress value.
     *
     * @return the current progress value
     */
    public long getValue() {
        return value;
    }

    /**
     * Sets the current progress value.
     *
     * @param value the progress value
     */
    public void setValue(final long value) {
        this.value = value;
        repaint();
    }

    /**
     * Returns the value that means complete.
     *
     * @return the maximum
     */
    public long getMaximum() {
        return maximum;
    }

    /**
     * Sets the value that means complete.
     *
     * @param maximum the maximum, zero or less for no bar
     */
    public void setMaximum(final long maximum) {
        this.maximum = maximum;
        repaint();
    }

    @Override
    protected void paintComponent(final Graphics g) {
        // A maximum of zero or less would divide by zero or less, and a value of zero or less has
        // no bar to show.
        if (maximum > 0 && value > 0) {
            g.setColor(BAR_COLOR);
            // Width 200, value 30, maximum 120: 200 * 30 / 120 = 50 pixels; a value above the
            // maximum fills the whole width.
            g.fillRect(0, 0, (int) (getWidth() * Math.min(value, maximum) / (double) maximum), getHeight());
        }
        // Painted after the bar so the text lies on top; an opaque label would cover the bar with
        // its background.
        super.paintComponent(g);
    }
}
