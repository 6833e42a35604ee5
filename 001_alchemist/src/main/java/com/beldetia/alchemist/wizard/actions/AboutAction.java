/*
 * Shows the about dialog through the application's AppAbout feature, which is looked up each time
 * the action runs.
 */
package com.beldetia.alchemist.wizard.actions;

import com.beldetia.alchemist.framework.features.appabout.AppAbout;

import java.awt.event.ActionEvent;

public class AboutAction extends WizardAction {

    private static final long serialVersionUID = 17602994615132L;

    @Override
    public void actionPerformed(final ActionEvent e) {
        getApplication().getFeature(AppAbout.class).showAboutDialog();
    }
}
