package com.beldetia.alchemist.wizard.actions;

import java.awt.event.ActionEvent;

/**
 * Goes to the next stage of the wizard.
 */
public class NextAction extends WizardAction {

    private static final long serialVersionUID = 9267818687977L;

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Delegates to the workflow; the action keeps no stage of its own.
        getWizard().getWorkflow().next();
    }
}
