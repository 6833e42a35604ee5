package com.beldetia.alchemist.framework.features.appabout;

import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.AbstractFeature;

import java.awt.Image;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Shows the application's about dialog: its title, icon and "description" property (HTML).
 */
public class AppAbout extends AbstractFeature {

    public AppAbout(final Application application) {
        super(application);
    }

    /**
     * Shows the about dialog.
     */
    public void showAboutDialog() {
        final List<Image> icons = application.getIcons();
        final Object description = application.getProperty("description");
        final String title = application.getTitle() == null ? "" : application.getTitle();
        JOptionPane.showMessageDialog(application.getApplicationFrame(),
                "<html><h2>" + title + "</h2>" + (description == null ? "" : description) + "</html>",
                "About " + title, JOptionPane.INFORMATION_MESSAGE,
                icons.isEmpty() ? null : new ImageIcon(icons.get(icons.size() - 1)));
    }
}
