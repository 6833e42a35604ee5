package com.beldetia.alchemist.framework.features.customizer;

import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.AbstractFeature;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * Decorates the application from properties resources. Keys: {@code title}, {@code icons}
 * (comma-separated resource paths), {@code frame.width}, {@code frame.height}, {@code resizable},
 * {@code help} (help location: a URL or a resource path), {@code message.<key>} (application
 * messages) and {@code property.<key>} (application properties). Absent keys leave the defaults.
 */
public class Customizer extends AbstractFeature {

    private static final String MESSAGE = "message.";
    private static final String PROPERTY = "property.";
    private final Properties properties = new Properties();

    public Customizer(final Application application, final InputStream stream) {
        super(application);
        // The stream is read and closed here. Further resources can be layered with loadProperties
        // before the feature is installed.
        loadProperties(stream);
    }

    /**
     * Applies the loaded properties on installation.
     */
    @Override
    public boolean install() {
        // Properties loaded after installation take effect only when decorate is called again.
        decorate();
        return true;
    }

    /**
     * Reads a properties resource and closes it; its keys override those read before. A
     * {@code null} stream leaves the properties unchanged.
     *
     * @param stream the properties resource, or {@code null}.
     */
    public void loadProperties(final InputStream stream) {
        if (stream == null) {
            return;
        }
        try (InputStream in = stream) {
            properties.load(in);
        } catch (final IOException e) {
            Logger.getLogger(Customizer.class.getName()).log(Level.WARNING, "Failed to read customizer properties.", e);
        }
    }

    /**
     * Applies the loaded properties to the application.
     */
    public void decorate() {
        // The prefix is stripped: "message.ok" reaches the application as message "ok".
        for (final String key : properties.stringPropertyNames()) {
            if (key.startsWith(MESSAGE)) {
                application.putMessage(key.substring(MESSAGE.length()), properties.getProperty(key));
            } else if (key.startsWith(PROPERTY)) {
                application.setProperty(key.substring(PROPERTY.length()), properties.getProperty(key));
            }
        }
        // This is containsKey, not a non-empty check, so an empty title is applied too.
        if (properties.containsKey("title")) {
            application.setTitle(properties.getProperty("title"));
        }
        if (properties.containsKey("resizable")) {
            // Any value other than "true", ignoring case, gives false.
            application.setResizable(Boolean.parseBoolean(properties.getProperty("resizable")));
        }
        if (properties.containsKey("frame.width") || properties.containsKey("frame.height")) {
            // A missing dimension is passed as -1. A non-numeric value throws
            // NumberFormatException out of decorate, and the icons are then not set.
            application.setFrameSize(Integer.parseInt(properties.getProperty("frame.width", "-1").trim()),
                    Integer.parseInt(properties.getProperty("frame.height", "-1").trim()));
        }
        final List<Image> icons = new ArrayList<>();
        // Empty entries and paths not found are skipped. Icons keep their listed order, and the
        // application's icons change only if at least one was found.
        for (final String path : properties.getProperty("icons", "").split(",")) {
            final URL url = path.trim().isEmpty() ? null : Customizer.class.getResource(path.trim());
            if (url != null) {
                icons.add(new ImageIcon(url).getImage());
            }
        }
        if (!icons.isEmpty()) {
            application.setIcons(icons);
        }
    }

    /**
     * Returns the help location: a URL, or a resource path beginning with "/".
     *
     * @return the help location, or {@code null} if none is set.
     */
    public String getHelpLocation() {
        return properties.getProperty("help");
    }
}
