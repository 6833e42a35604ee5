/*
 * Asks the application's AppHelp feature to show help. When showHelp returns false it warns the
 * user with a dialog over the application frame.
 */
package com.beldetia.alchemist.metabolizer.actions;

import com.beldetia.alchemist.framework.features.apphelp.AppHelp;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class HelpAction extends MetabolizerAction {

    private static final long serialVersionUID = 2197930944960512936L;

    @Override
    public void actionPerformed(final ActionEvent e) {
        final AppHelp help = getApplication().getFeature(AppHelp.class);
        if (!help.showHelp()) {
            JOptionPane.showMessageDialog(getApplication().getApplicationFrame(),
                    "Can not access help documentation.",
                    "Help not found",
                    JOptionPane.WARNING_MESSAGE);
        }
    }

}
