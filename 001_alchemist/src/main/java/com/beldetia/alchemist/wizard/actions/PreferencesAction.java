package com.beldetia.alchemist.wizard.actions;

import java.awt.event.ActionEvent;

/**
 * Shows the preferences popup of the wizard.
 */
public class PreferencesAction extends WizardAction {

    private static final long serialVersionUID = 34740571578943L;

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The wizard decides how and where the popup appears.
        getWizard().showPreferences();
    }
}
