package com.beldetia.alchemist.wizard.actions;

import java.awt.event.ActionEvent;

/**
 * Goes to the previous stage of the wizard.
 */
public class BackAction extends WizardAction {

    private static final long serialVersionUID = 178058071477L;

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Delegates to the workflow; the action keeps no stage of its own.
        getWizard().getWorkflow().back();
    }
}
