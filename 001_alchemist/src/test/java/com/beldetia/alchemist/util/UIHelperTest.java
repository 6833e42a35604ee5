/*
 * Tests UIHelper: that renderString breaks text at a newline into a second drawn line, and that
 * the help area's HTML kit keeps the default style sheet rules.
 */
package com.beldetia.alchemist.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLEditorKit;

import org.junit.Test;

public class UIHelperTest {

    /** A newline after the first word starts a second line. */
    @Test
    public void renderStringBreaksAfterTheFirstWord() {
        final JLabel label = new JLabel();
        // The label is given the same size as the image it draws into.
        label.setSize(200, 100);
        final Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
        // An ARGB image starts with every pixel at 0, so any pixel that is not 0 has been drawn.
        final BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = image.createGraphics();
        UIHelper.renderString(label, g, "first\nsecond", Color.BLACK, font, SwingConstants.LEFT, SwingConstants.TOP);
        g.dispose();
        final int lineHeight = label.getFontMetrics(font).getHeight();
        boolean inked = false;
        // Scans the band from just below the first line's height to twice that height, where only
        // the second line can be drawn.
        for (int y = lineHeight + 1; y < 2 * lineHeight; y++) {
            for (int x = 0; x < 200; x++) {
                inked |= image.getRGB(x, y) != 0;
            }
        }
        assertTrue("nothing drawn on the second line", inked);
    }

    /** The help area's style sheet holds the default HTML rules. */
    @Test
    public void helpAreaKeepsTheDefaultStyleRules() {
        final HTMLEditorKit kit = (HTMLEditorKit) UIHelper.getHelpArea("text").getEditorKit();
        // The default h1 rule sets font size to x-large; finding it shows the default rules were
        // kept.
        assertEquals("x-large", String.valueOf(kit.getStyleSheet().getRule("h1").getAttribute(CSS.Attribute.FONT_SIZE)));
    }
}
