/*
 * Builds an about dialog from the application's current state. Installing hands OSXHelper an
 * anonymous action as the about handler, and that action only calls showAboutDialog, which can
 * also be called directly. Title, icons and description are read each time the dialog opens, so
 * later changes to them appear.
 */
package com.beldetia.alchemist.framework.features.appabout;

import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.AbstractFeature;
import com.beldetia.alchemist.util.OSXHelper;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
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
     * Hands the platform's about handler an action that shows the about dialog.
     *
     * @return {@code true}.
     */
    @Override
    public boolean install() {
        OSXHelper.setAboutHandler(new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
                showAboutDialog();
            }
        });
        return true;
    }

    /**
     * Shows the about dialog.
     */
    public void showAboutDialog() {
        // The last icon in the list is the one shown; with no icons, null is passed and
        // JOptionPane uses its default information icon.
        final List<Image> icons = application.getIcons();
        final Object description = application.getProperty("description");
        // A null title becomes empty, so neither the heading nor the "About " caption shows the
        // word null.
        final String title = application.getTitle() == null ? "" : application.getTitle();
        // The description is joined after the h2 heading as it is, so HTML in it is rendered; a
        // missing description adds nothing.
        JOptionPane.showMessageDialog(application.getApplicationFrame(),
                "<html><h2>" + title + "</h2>" + (description == null ? "" : description) + "</html>",
                "About " + title, JOptionPane.INFORMATION_MESSAGE,
                icons.isEmpty() ? null : new ImageIcon(icons.get(icons.size() - 1)));
    }
}
