/*
 * Asks the application's AppHelp feature to show help, and warns the user in a dialog when that
 * fails.
 */
package com.beldetia.alchemist.wizard.actions;

import com.beldetia.alchemist.framework.features.apphelp.AppHelp;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Opens the application's help documentation.
 */
public class HelpAction extends WizardAction {

    private static final long serialVersionUID = 5309146721937286013L;

    @Override
    public void actionPerformed(final ActionEvent e) {
        // showHelp answering false is taken as failure; the warning is then parented to the
        // application frame.
        if (!getApplication().getFeature(AppHelp.class).showHelp()) {
            JOptionPane.showMessageDialog(getApplication().getApplicationFrame(),
                    "Can not access help documentation.",
                    "Help not found",
                    JOptionPane.WARNING_MESSAGE);
        }
    }
}
