/*
 * Menu action that asks the application's AppAbout feature to show its about dialog, keeping no
 * state of its own.
 */
package com.beldetia.alchemist.metabolizer.actions;

import com.beldetia.alchemist.framework.features.appabout.AppAbout;

import java.awt.event.ActionEvent;

public class AboutAction extends MetabolizerAction {

    private static final long serialVersionUID = -2122843866582738624L;

    @Override
    public void actionPerformed(final ActionEvent e) {
        getApplication().getFeature(AppAbout.class).showAboutDialog();
    }
}
