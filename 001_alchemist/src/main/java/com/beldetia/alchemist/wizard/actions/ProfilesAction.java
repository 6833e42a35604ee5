/*
 * Opens the profile manager: the wizard's profile support builds a dialog around the wizard's
 * profile editor, which is then made visible.
 */
package com.beldetia.alchemist.wizard.actions;

import java.awt.event.ActionEvent;

/**
 * Opens the profile manager of the wizard.
 */
public class ProfilesAction extends WizardAction {

    private static final long serialVersionUID = 26116281746221L;

    @Override
    public void actionPerformed(final ActionEvent e) {
        getWizard().getProfileSupport().getProfileEditorDialog(getWizard().getProfileEditor()).setVisible(true);
    }
}
