package com.beldetia.alchemist.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * A helper class for some common UI tasks.
 *
 */
public final class UIHelper {

    /**
     * Cache key for rendered text images. Color, font and text must be non-null, or equals and
     * hashCode throw.
     */
    private static final class StringRenderingCacheKey {
        private final int width;
        private final int height;
        private final String text;
        private final int hAlign;
        private final int vAlign;
        private final Color color;
        private final Font font;
        /**
         * The hash is computed lazily and memoised. This is valid only because all fields are
         * final.
         */
        private Integer hashCode = null;
        
        private StringRenderingCacheKey(int width, int height, String text, int hAlign, int vAlign, Color color, Font font) {
            this.width = width;
            this.height = height;
            this.text = text;
            this.hAlign = hAlign;
            this.vAlign = vAlign;
            this.color = color;
            this.font = font;
        }
        
        @Override
        public boolean equals(Object   o) {
            if (!(o instanceof StringRenderingCacheKey)) {
                return false;
            }
            StringRenderingCacheKey k = (StringRenderingCacheKey) o;
            return width == k.width &&
                    height == k.height &&
                    vAlign == k.vAlign &&
                    hAlign == k.hAlign &&
                    color.equals(k.color) &&
                    font.equals(k.font) &&
                    text.equals(k.text);    
        }
        
        @Override
        public int hashCode() {
            if (hashCode == null) {
                // Standard 31-multiplier combination of every field compared in equals, so equal
                // keys give equal hashes.
                hashCode = 23;
                hashCode = 31 * hashCode + width;
                hashCode = 31 * hashCode + height;
                hashCode = 31 * hashCode + hAlign;
                hashCode = 31 * hashCode + vAlign;
                hashCode = 31 * hashCode + color.hashCode();
                hashCode = 31 * hashCode + font.hashCode();
                hashCode = 31 * hashCode + text.hashCode();
            }
            return hashCode;
        }
    }
    
    /**
     * Access-ordered is false, so this is an insertion-order FIFO. Once it holds more than 32
     * images, the oldest inserted one is dropped. The map is unsynchronised, so it must only be
     * used from one thread, such as the Swing EDT.
     */
    private static final Map<StringRenderingCacheKey, Image> STRING_RENDER_CACHE
            = new LinkedHashMap<StringRenderingCacheKey, Image>() {
        
        private static final int CACHE_SIZE = 32;
        private static final long serialVersionUID = 7944137287561399555L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<StringRenderingCacheKey, Image> eldest) {
            return size() > CACHE_SIZE;
        }
    };
    
    /**
     * Renders possibly multiline string to the specified component / graphics.
     * Rendering is done with word wrapping.
     * Preferred foreground color is set.
     * 
     * @param component component to render on
     * @param g graphics to render the string
     * @param text the string to render
     */
    public static void renderString(final JComponent component, final Graphics g, final String text) {
        renderString(component, g, text, component.getForeground());
    }
    
    /**
     * Renders possibly multiline string to the specified component / graphics
     * with the specified color. 
     * Rendering is done with word wrapping.
     * Preferred font is used.
     * 
     * @param component component to render on
     * @param g graphics to render the string
     * @param text the string to render
     * @param color the color to use
     */
    public static void renderString(final JComponent component, final Graphics g, final String text, final Color color) {
        renderString(component, g, text, color, component.getFont());
    }
    
    /**
     * Renders possibly multiline string to the specified component / graphics
     * with the specified color and font. 
     * Rendering is done with word wrapping.
     * 
     * @param component component to render on
     * @param g graphics to render the string
     * @param text the string to render
     * @param color the color to use
     * @param font the font to use 
     */
    public static void renderString(final JComponent component, final Graphics g,
            final String text, final Color color, final Font font) {
        
        renderString(component, g, text, color, font, SwingConstants.CENTER, SwingConstants.CENTER);
    }
    
    /**
     * Renders possibly multiline string to the specified component / graphics
     * with the specified color and other options. 
     * 
     * @param component component to render on
     * @param g graphics to render the string
     * @param text the string to render
     * @param color the color to use, can contain alpha component
     * @param hAlign horizontal alignment, one of SwingConstants.LEFT, SwingConstants.RIGHT or SwingConstants.CENTER
     * @param vAlign vertical alignment, one of SwingConstants.TOP, SwingConstants.BOTTOM or SwingConstants.CENTER
     */
    public static void renderString(final JComponent component, final Graphics g,
            final String text, final Color color, 
            final int hAlign, final int vAlign) {
        renderString(
                component, 
                g, 
                text, 
                color, 
                component.getFont(),
                hAlign, 
                vAlign);
    }
    
    /**
     * Renders possibly multiline string to the specified component / graphics
     * with the specified color, font, and other options. 
     * 
     * @param component component to render on
     * @param g graphics to render the string
     * @param text the string to render
     * @param color the color to use, can contain alpha component
     * @param hAlign horizontal alignment, one of SwingConstants.LEFT, SwingConstants.RIGHT or SwingConstants.CENTER
     * @param vAlign vertical alignment, one of SwingConstants.TOP, SwingConstants.BOTTOM or SwingConstants.CENTER
     */
    public static void renderString(final JComponent component, final Graphics g,
            final String text, final Color color,
            final Font font,
            final int hAlign, final int vAlign) {
        // The image is sized to the component. A zero width or height makes the BufferedImage
        // constructor throw IllegalArgumentException.
        StringRenderingCacheKey key = new StringRenderingCacheKey(component.getWidth(), 
                component.getHeight(), text, hAlign, vAlign, color, font);
        Image img = STRING_RENDER_CACHE.get(key);
        if (img == null) {
            img = new BufferedImage(
                key.width,
                key.height,
                BufferedImage.TYPE_4BYTE_ABGR
            );
            List<String> lines = new ArrayList<>();
            List<String> words = new ArrayList<>();
            // Newlines are turned into the literal marker "\n" followed by a space, so splitting
            // on whitespace keeps the break attached to its word. For example, "a\nb" splits into
            // "a\n" and "b".
            words.addAll(Arrays.asList(text.replaceAll("\n", "\\\\n ").split("\\s")));

            FontMetrics fontMetrics = component.getFontMetrics(font);

            Insets insets = component.getInsets();
            boolean paragraphEnded = false;
            boolean fitsToLine = true;

            // A text of whitespace without newlines splits into no words, which the guard allows
            // for. The first line's marker is turned back into a newline as for the words below.
            if(!words.isEmpty()) {
                lines.add(words.remove(0).replaceAll("\\\\n", "\n"));
                paragraphEnded = lines.get(0).endsWith("\n");
            }

            while (!words.isEmpty()) {
                // The marker is turned back into a real newline before measuring, so a word ending
                // a paragraph carries "\n" into its line.
                String word = words.remove(0).replaceAll("\\\\n", "\n");
                StringBuilder lineBuf = new StringBuilder(lines.get(lines.size() - 1));
                if (lineBuf.length() > 0) {
                    lineBuf.append(' ');
                }
                lineBuf.append(word);
                // A word joins the current line only if that line did not end with a newline and
                // the joined text fits. The width allows for the insets plus a 6px margin. For
                // example, a 200px width with 5px insets allows 184px.
                fitsToLine = !paragraphEnded
                        && SwingUtilities.computeStringWidth(fontMetrics, lineBuf.toString()) 
                                <= component.getWidth() - insets.left - insets.right - 6;

                if (fitsToLine) {
                    lines.set(lines.size() - 1, lineBuf.toString());
                } else {
                    lines.add(word);
                }
                // This remembers whether the line just touched ended a paragraph. If so, the next
                // word is forced onto a new line.
                paragraphEnded = lines.get(lines.size() - 1).endsWith("\n");
            }

            Graphics2D g2d = (Graphics2D) img.getGraphics();
            g2d.setColor(color);
            g2d.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING, 
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(
                    RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);

            int y = 0;
            switch (vAlign) {
                case SwingConstants.TOP:
                    y = insets.top + fontMetrics.getAscent();
                    break;

                case SwingConstants.CENTER:
                    // This vertically centres the block of lines. Only the gaps between lines
                    // count, offset by the descent. With 3 lines, a height of 100, a line height
                    // of 20 and a descent of 4, y starts at 34.
                    y = (component.getHeight() - (lines.size() - 1) * fontMetrics.getHeight()) / 2 + fontMetrics.getDescent();
                    break;

                case SwingConstants.BOTTOM:
                    // The baseline of the first line is placed so that the last line sits above
                    // the bottom inset.
                    y = component.getHeight() - (lines.size() - 1) * fontMetrics.getHeight() - insets.bottom - fontMetrics.getDescent();
                    break;
                default:
                    throw new IllegalArgumentException(
                            "Invalid vertical alignment. Valid values are " 
                            + SwingConstants.TOP + ", " 
                            + SwingConstants.CENTER 
                            + " or " + SwingConstants.BOTTOM);
            }
            for (int li = 0; li < lines.size(); li++) {
                int x = 0;
                switch (hAlign) {
                    case SwingConstants.LEFT:
                        x = insets.left;
                        break;

                    case SwingConstants.RIGHT:
                        x = component.getWidth() - SwingUtilities.computeStringWidth(fontMetrics, lines.get(li))
                                - insets.right;
                        break;

                    case SwingConstants.CENTER:
                        // Centering ignores the left and right insets and uses the full component
                        // width.
                        x = (component.getWidth() - SwingUtilities.computeStringWidth(fontMetrics, lines.get(li) )) / 2;
                        break;
                    default:
                        throw new IllegalArgumentException(
                                "Invalid horizontal alignment. Valid values are " 
                                + SwingConstants.LEFT + ", "
                                + SwingConstants.CENTER + " or "
                                + SwingConstants.RIGHT);
                }
                // Lines may still contain '\n' characters. drawString does not break on them.
                g2d.drawString(lines.get(li), x, y); 
                y += fontMetrics.getHeight();
            }   
            
            g2d.dispose();     
            
            // The image is cached only after it has been drawn completely. Invalid alignments
            // throw before caching, so no broken image is stored.
            STRING_RENDER_CACHE.put(key, img);
        }
        
        Graphics2D g2d = (Graphics2D) g.create();
        // Drawing on a copy of the Graphics leaves the caller's state unchanged. The image is
        // always drawn at the origin.
        g2d.drawImage(img, 0, 0, null);
        g2d.dispose();
    }

    
    /**
     * Calculates the grayscaled version of a color.
     *
     * @param color the color to grayscale
     * @return a grayscale version of the color
     */
    public static Color grayscale(final Color color) {
        // Plain average of the channels, not luminance-weighted. The alpha is kept.
        final int grey = (color.getRed() + color.getGreen() + color.getBlue()) / 3;
        return new Color(grey, grey, grey, color.getAlpha());
    }

    /**
     * Gets an icon by name.
     * The icon name is resolved as a resource name.
     *
     * @param name resource name to the icon
     * @return the icon or null if the icon resource could not be found
     */
    public static Icon getIcon(final String name) {
        URL icon = UIHelper.class.getResource(name);	
        if (icon != null) {
            return new ImageIcon(icon);
        }
        return null;
    }

    /**
     * Gets an image by name.
     * The image name is resolved as a resource name.
     *
     * @param key resource name to the image
     * @return the image or null if the image resource could not be found
     */
    public static Image getImage(final String key) {
        // The cast assumes getIcon only returns an ImageIcon or null, which its code guarantees.
        final ImageIcon icon = (ImageIcon) getIcon(key);
        if (icon != null) {
            return icon.getImage();
        }
        return null;
    }

    /**
     * Gets a help or information text area for displaying help or info texts.
     * The text area is styled according to the current look-and-feel
     *
     * @param title the header of the help text
     * @param text the actual text
     * @return a text area containing the text
     */
    public static JTextPane getHelpArea(final String title, final String text) {
        // Title and text are concatenated into HTML without escaping, so markup in either one is
        // interpreted.
        return getHelpArea("<html><b>" + title + "</b><br>" + text + "</html>");
    }
    
    /**
     * Gets a help or information text area for displaying help or info texts.
     * The text area is styled according to the current look-and-feel
     *
     * @param title the header of the help text
     * @param text the actual text
     * @return a text area containing the text
     */
    public static JTextPane getHelpArea(final String title, final String text, final Color backgroundColor) {
        return getHelpArea("<html><b>" + title + "</b><br>" + text + "</html>", backgroundColor);
    }

    /**
     * Gets a help or information text area for displaying help or info texts.
     * The text area is styled according to the current look-and-feel
     *
     * @param text the actual text, interpreted as HTML text
     * @return a text area containing the text
     */
    public static JTextPane getHelpArea(final String text) {
        return getHelpArea(text, (Color) null);
    }
    
    /**
     * Gets a help or information text area for displaying help or info texts.
     * The text area is styled according to the current look-and-feel
     *
     * @param text the actual text, interpreted as HTML text
     * @return a text area containing the text
     */
    public static JTextPane getHelpArea(final String text, final Color backgroundColor) {
        final JTextPane help = new JTextPane();
        
        final HTMLEditorKit kit = new HTMLEditorKit() {
            /**
             * Generated serial version UID.
             */
            private static final long serialVersionUID = -3209797991102867768L;

            // Each kit builds its own StyleSheet instead of sharing HTMLEditorKit's global one.
            // The rules added below therefore affect only this pane.
            private StyleSheet styleSheet = null;
            @Override
            public StyleSheet getStyleSheet() {
                if (styleSheet == null) {
                    styleSheet = new StyleSheet();
                    try {
                        InputStream is = getDefaultCssInputStream();
                        Reader r = new BufferedReader(
                                new InputStreamReader(is, StandardCharsets.ISO_8859_1));
                        styleSheet.loadRules(r, null);
                        r.close();
                    } catch (IOException e) {
                        Logger.getLogger(UIHelper.class.getName()).log(Level.WARNING,
                                "Can not read default stylesheet.", e);
                    }
                }
                return styleSheet;
            }
            
            private InputStream getDefaultCssInputStream() {
                // The default CSS is read from the resources of HTMLEditorKit. If it can not be
                // read, as under module encapsulation, the kit's shared stylesheet, which holds the
                // default rules, is linked in instead and no text is read.
                InputStream is = HTMLEditorKit.class.getResourceAsStream("default.css");
                if (is != null) {
                    return is;
                }
                styleSheet.addStyleSheet(super.getStyleSheet());
                return new ByteArrayInputStream(new byte[0]);
            }
        };
        final StringBuilder css = new StringBuilder();
        css.append("body{margin:5px;");
        css.append("font-family:Tahoma,Geneva,sans-serif;");
        css.append("}");

        css.append("a{color:black;}html{background-color:#");
        Color backColor = backgroundColor == null ? new JPanel().getBackground() : backgroundColor;
        // The alpha byte is masked off and the rest is padded to six hex digits, so 0x0000ff
        // becomes "0000ff".
        css.append(String.format("%06x", backColor.getRGB() & 0xffffff)).append(";}");
        kit.getStyleSheet().addRule(css.toString());
        help.setEditable(false);
        help.setEditorKit(kit);
        // The document must be created after the kit is set, so that it uses the custom
        // stylesheet.
        help.setDocument(kit.createDefaultDocument());
        help.setText(text);
        help.setBorder(null);
        return help;
    }

    /**
     * Gets the background color for info texts from the currently used
     * look-and-feel. If the color cannot be calculated using the look-and-feels
     * defaults it is calculated as the background color of the panel component.
     * The method guarantees to return non-null color.
     *
     * @return a color to be used as a background color in an info text
     */
    public static Color getInfoBackgroundColor() {
        Color color = UIManager.getColor("info");
        if (color == null) {
            color = UIManager.getColor("ToolTip.background");
        }
        if (color == null) {
            color = new JPanel().getBackground();
        }
        // A fresh Color is returned because UIManager may return a ColorUIResource. The copy stops
        // a look-and-feel switch from treating it as replaceable.
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    }

    /**
     * Adds the specified transparency to the color.
     *
     * @param color the color to add transparency to
     * @param transparency the transparency to add to the color
     * @return the resulting color
     */
    public static Color addTransparency(final Color color, final float transparency) {
        float[] argb = new float[4];
        color.getRGBComponents(argb);
        // The existing alpha is scaled, not replaced. For example, alpha 0.8 with a transparency
        // of 0.5 gives 0.4. The product must stay within 0 to 1, or Color throws.
        return new Color(argb[0], argb[1], argb[2], argb[3] * transparency);
    }

    /**
     * Sets the system look-and-feel to the application.
     */
    public static void setLookAndFeel() {
        // This passes a class name, but setLookAndFeel(String) compares it with display names. It
        // therefore usually ends up in the system fallback, which sets the same look-and-feel.
        setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }

    /**
     * Sets the default look-and-feel for the application.
     * The PlasticXP look-and-feel is used if available, otherwise Nimbus.
     */
    public static void setDefaultLookAndFeel() {
        try {
            // JGoodies is loaded reflectively, so it is optional at runtime. A missing class falls
            // through to Nimbus.
            Class<?> plasticXpClass = Class.forName("com.jgoodies.looks.plastic.PlasticXPLookAndFeel");
            try {

                    Class<?> plasticThemeClass = Class.forName("com.jgoodies.looks.plastic.PlasticTheme");
                    Class<?> skyBluerClass = Class.forName("com.jgoodies.looks.plastic.theme.SkyBluer");
                    // setPlasticTheme is static, so the receiver passed to invoke is ignored.
                    plasticXpClass.getMethod("setPlasticTheme", new Class[] {plasticThemeClass})
                        .invoke(plasticXpClass, skyBluerClass.getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                Logger.getLogger(UIHelper.class.getName()).log(Level.INFO, 
                        "Could not set SkyBluer theme for Plastic Look and Feel.");
            }
            LookAndFeel lnf = (LookAndFeel) plasticXpClass.getDeclaredConstructor().newInstance();
            UIManager.setLookAndFeel(lnf);
        } catch (Exception e) {
            Logger.getLogger(UIHelper.class.getName()).log(Level.INFO, 
                    "Could not set Plastic XP Look and Feel.");
            setLookAndFeel("Nimbus");
        }
    }

    /**
     * Sets the specified look and feel for the UI look and feel. If the
     * look-and-feel is not available it defaults to SystemLookAndFeel for the
     * current platform.
     *
     * @param lnf name of the look-and-feel to use
     */
    public static void setLookAndFeel(final String lnf) {
        // The comparison is by display name, such as "Nimbus", not by class name. A look-and-feel
        // that is already active is not reinstalled.
        if (lnf.equals(UIManager.getLookAndFeel().getName())) {
            return;
        }
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            if (lnf.equals(info.getName())) {
                // set look-and-feel, if failed just fallback
                try {
                    UIManager.setLookAndFeel(info.getClassName());
                    return;
                } catch (ClassNotFoundException | UnsupportedLookAndFeelException 
                        | IllegalAccessException | InstantiationException ignored) {
                    // If the matching look-and-feel fails, the loop stops scanning and drops to
                    // the system fallback.
                    break;
                }
            }
        }
        // fallback to system look and feel
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | UnsupportedLookAndFeelException 
                | IllegalAccessException | InstantiationException ex) {
            Logger.getLogger(UIHelper.class.getName()).log(Level.WARNING, CAN_NOT_SET_LNF, ex);
        } 
    }
    /**
     * Logged when not even the system look-and-feel can be set.
     */
    private static final String CAN_NOT_SET_LNF = "Could not set look and feel";

    private UIHelper() {
    }
}
