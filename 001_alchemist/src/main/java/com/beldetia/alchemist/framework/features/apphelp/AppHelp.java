package com.beldetia.alchemist.framework.features.apphelp;

import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.AbstractFeature;
import com.beldetia.alchemist.framework.features.customizer.Customizer;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens the help location given by the application's {@link Customizer} in the desktop's browser.
 */
public class AppHelp extends AbstractFeature {

    public AppHelp(final Application application) {
        super(application);
    }

    /**
     * Opens the help in the desktop's browser.
     *
     * @return {@code false} if there is no help location or it cannot be opened.
     */
    public boolean showHelp() {
        final Customizer customizer = application.getFeature(Customizer.class);
        final String location = customizer == null ? null : customizer.getHelpLocation();
        // No Customizer, no help location, or a desktop that cannot browse all give false rather
        // than an exception.
        if (location == null || !Desktop.isDesktopSupported()
                || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            return false;
        }
        try {
            // A location starting with "/" is tried as a class path resource first. If none is
            // found, the text itself is used as a URI.
            final URL resource = location.startsWith("/") ? AppHelp.class.getResource(location) : null;
            Desktop.getDesktop().browse(resource != null ? resource.toURI() : new URI(location));
            return true;
        } catch (final IOException | URISyntaxException | RuntimeException e) {
            Logger.getLogger(AppHelp.class.getName()).log(Level.WARNING, "Failed to open help.", e);
            return false;
        }
    }
}
