package com.beldetia.alchemist.components;

import com.beldetia.alchemist.util.UIHelper;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.ImageObserver;

import javax.swing.JPanel;

/**
 * 
 * Panel that uses to display a background image.
 * 
 */
public class BackgroundImagePanel extends JPanel {
    private static final long serialVersionUID = 2077915080348502024L;
    private final ImageObserver observer = (img, infoflags, x, y, width, height) -> {
        if ((infoflags & ImageObserver.ALLBITS) != 0) {
            repaint();
            return false;
        }
        return (infoflags & ImageObserver.ABORT) == 0;
    };

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (scaledImage != null) {
            Graphics2D g2 = (Graphics2D) g.create();
            // Centres the cached copy in the panel. The offsets are negative when the panel
            // shrinks below the image.
            g2.drawImage(scaledImage,
                    (getWidth() - scaledImage.getWidth(null)) / 2,
                    (getHeight() - scaledImage.getHeight(null)) / 2, observer);
            g2.dispose();
        }
    }
    /**
     * the image used for background.
     */
    private Image image = UIHelper
            .getImage("/com/beldetia/alchemist/resources/images/beldetia_grey.png");
    /**
     * scaled instance of the image to speed up the repaint
     */
    private Image scaledImage = null;

    /**
     * constructor
     */
    public BackgroundImagePanel() {
        super(true);
        init();
    }

    /**
     * constructor with a layout manager
     * @param layout the layout that should be set for the panel
     */
    public BackgroundImagePanel(LayoutManager layout) {
        super(layout, true);
        init();
    }

    /**
     * helper for the constructor
     */
    private void init() {
        scale();
        // The image is rescaled on every resize. The scale call before this covers the initial
        // size.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                scale();
            }
        });
    }

    /**
     * Fits the image inside 90% of the panel, keeping its aspect ratio. Example: a 400x300 panel
     * and a 200x100 image give min(2.0, 3.0) * 0.9 = 1.8, so the image is scaled to 360x180.
     */
    protected void scale() {
        if (image != null) {
            float zoom = Math.min(
                    (float) getWidth() / image.getWidth(null),
                    (float) getHeight() / image.getHeight(null)) * .9f;
            int w = (int) (zoom * image.getWidth(null));
            int h = (int) (zoom * image.getHeight(null));
            // Before the first layout the panel is 0x0, so zoom and both sizes are 0. An unloaded
            // image reports -1 for its size. The clamp keeps the size at 1x1 or more, and the
            // resize listener rescales once real sizes exist.
            if (w < 1) {
                w = 1;
            }
            if (h < 1) {
                h = 1;
            }
            // The scaled copy is cached so painting does not rescale on every repaint.
            scaledImage = image.getScaledInstance(w, h, Image.SCALE_FAST);
        }
        repaint();
    }

    /**
     * 
     * @param image the new background image
     */
    public void setImage(Image image) {
        this.image = image;
        scale();
        repaint();
    }

    /**
     * returns the background image
     * @return the background image
     */
    public Image getImage() {
        return image;
    }
}
