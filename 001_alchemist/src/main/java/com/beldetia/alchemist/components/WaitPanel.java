package com.beldetia.alchemist.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A panel that tells the user to wait: it can show a "Please wait..." message and an animated wait
 * wheel, and can paint another component, washed with a colour, as its background.
 */
public class WaitPanel extends JPanel {

    private static final long serialVersionUID = -2315486722139307424L;

    private static final String MESSAGE = "Please wait...";

    /**
     * Twelve spokes, 30 degrees apart.
     */
    private static final int SPOKES = 12;

    private final boolean messageVisible;

    private boolean wheelVisible;

    private Component backgroundComponent = null;

    private Color backgroundColor = null;

    /** The spoke drawn darkest; it moves on at every tick of the timer. */
    private int step = 0;

    /** Turns the wheel, repainting only the wheel's square. */
    private final Timer timer = new Timer(100, e -> {
        // Runs 0 to 11 and wraps back to 0.
        step = (step + 1) % SPOKES;
        // The 40 by 40 square round the centre covers the spokes, which reach 16 pixels out, and
        // their stroke.
        repaint(getWidth() / 2 - 20, getHeight() / 2 - 20, 40, 40);
    });

    /**
     * Creates a panel showing the message and the wait wheel.
     */
    public WaitPanel() {
        this(true, true);
    }

    /**
     * Creates a panel.
     *
     * @param messageVisible true to show the "Please wait..." message
     * @param wheelVisible true to show the wait wheel
     */
    public WaitPanel(final boolean messageVisible, final boolean wheelVisible) {
        this.messageVisible = messageVisible;
        this.wheelVisible = wheelVisible;
    }

    /**
     * Returns true if the wait wheel is shown.
     *
     * @return true if the wait wheel is shown
     */
    public boolean isWheelVisible() {
        return wheelVisible;
    }

    /**
     * Shows or hides the wait wheel.
     *
     * @param wheelVisible true to show the wait wheel
     */
    public void setWheelVisible(final boolean wheelVisible) {
        this.wheelVisible = wheelVisible;
        // Hiding the wheel stops the timer; showing it starts the timer only while the panel is
        // displayable.
        updateTimer();
        repaint();
    }

    /**
     * Sets the component painted as this panel's background, or null for none.
     *
     * @param backgroundComponent the component to paint behind this panel's content
     */
    public void setBackgroundComponent(final Component backgroundComponent) {
        this.backgroundComponent = backgroundComponent;
        repaint();
    }

    /**
     * Sets the colour painted over the background component, usually translucent.
     *
     * @param backgroundColor the colour, or null for none
     */
    public void setBackgroundColor(final Color backgroundColor) {
        this.backgroundColor = backgroundColor;
        repaint();
    }

    @Override
    public void addNotify() {
        // Called after super, so isDisplayable is already true and the timer starts.
        super.addNotify();
        updateTimer();
    }

    @Override
    public void removeNotify() {
        // Called after super, so isDisplayable is already false and the timer stops.
        super.removeNotify();
        updateTimer();
    }

    /** The wheel turns only while it is shown and the panel is on screen. */
    private void updateTimer() {
        if (wheelVisible && isDisplayable()) {
            timer.start();
        } else {
            timer.stop();
        }
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        // A copy, so the stroke, colour and hints set here do not reach the caller's graphics;
        // disposed in the finally block.
        final Graphics2D g2 = (Graphics2D) g.create();
        try {
            // A component of width zero has not been laid out and is skipped.
            if (backgroundComponent != null && backgroundComponent.getWidth() > 0) {
                // The background component sits in another card, so it is painted directly.
                backgroundComponent.print(g2);
            }
            if (backgroundColor != null) {
                g2.setColor(backgroundColor);
                g2.fillRect(0, 0, getWidth(), getHeight());
            }
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            final int cx = getWidth() / 2;
            // Not final: it moves down below the wheel so the message does not overlap it.
            int cy = getHeight() / 2;
            if (wheelVisible) {
                g2.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                for (int i = 0; i < SPOKES; i++) {
                    final double angle = 2 * Math.PI * i / SPOKES;
                    // Spokes fade out behind the darkest one, which gives the turning effect.
                    final int shade = 60 + 160 * ((step - i + SPOKES) % SPOKES) / SPOKES;
                    g2.setColor(new Color(shade, shade, shade));
                    // Each spoke runs from 8 to 16 pixels out from the centre.
                    g2.drawLine(cx + (int) (8 * Math.cos(angle)), cy + (int) (8 * Math.sin(angle)),
                            cx + (int) (16 * Math.cos(angle)), cy + (int) (16 * Math.sin(angle)));
                }
                // The message baseline goes 36 pixels below the centre, under the wheel.
                cy += 36;
            }
            if (messageVisible) {
                g2.setColor(getForeground());
                g2.setFont(getFont());
                // Centred horizontally on the measured text width; cy is the baseline.
                g2.drawString(MESSAGE, cx - g2.getFontMetrics().stringWidth(MESSAGE) / 2, cy);
            }
        } finally {
            g2.dispose();
        }
    }
}
