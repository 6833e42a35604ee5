package com.beldetia.alchemist.wizard.actions;

import java.awt.event.ActionEvent;

/**
 * Starts the work of the wizard's progress stage.
 */
public class FinishAction extends WizardAction {

    private static final long serialVersionUID = 2182815474887L;

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Delegates to the progress stage; the action itself does no work.
        getWizard().getProgressStage().startProgress();
    }
}
