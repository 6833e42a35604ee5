/*
 * Asks the user for a URL in a dialog over the application frame and loads the panel's
 * configuration from the stream opened on it.
 */
package com.beldetia.alchemist.configbuilder.actions;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Asks for a URL and loads the configuration of the panel from it.
 */
public class OpenURLConfigurationAction extends ConfigBuilderAction {
    private static final long serialVersionUID = -2290634816310722952L;

    @Override
    public void actionPerformed(ActionEvent e) {
        // Returns null when the dialog is cancelled.
        final String url = JOptionPane.showInputDialog(getApplication().getApplicationFrame(),
                "Configuration URL:", "Open URL", JOptionPane.QUESTION_MESSAGE);
        // A cancelled or empty answer loads nothing.
        if (url != null && !url.trim().isEmpty()) {
            // The trimmed text is used, and the stream is closed once loading ends or fails.
            try (InputStream input = new URL(url.trim()).openStream()) {
                getConfigBuilderPanel().loadConfiguration(input);
            } catch (IOException ex) {
                // A malformed URL is also an IOException, so it ends up here as well: logged, then
                // reported to the user.
                getApplication().getLogger().log(Level.WARNING, "Can not open configuration", ex);
                // The message shows the text as it was typed, before trimming.
                JOptionPane.showMessageDialog(getApplication().getApplicationFrame(),
                        "Can not open configuration from " + url, "Open URL", JOptionPane.WARNING_MESSAGE);
            }
        }
    }
}
