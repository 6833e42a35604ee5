/*
 * Ends the program from a wizard action: the application is disposed first, then the JVM exits
 * with status 0.
 */
package com.beldetia.alchemist.wizard.actions;

import java.awt.event.ActionEvent;

/**
 * Disposes the application and ends the program.
 */
public class ExitAction extends WizardAction {

    private static final long serialVersionUID = 17770419185129L;

    @Override
    public void actionPerformed(final ActionEvent e) {
        getApplication().dispose();
        System.exit(0);
    }
}
