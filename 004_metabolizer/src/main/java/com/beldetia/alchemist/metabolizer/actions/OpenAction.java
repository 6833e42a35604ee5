/*
 * Loads a metabolism from a file the user picks. When the current document is dirty, it first
 * offers to save, discard or cancel. It then shows the FileSupport open dialog and passes the
 * chosen file to the application's loadMetabolism. A null file from the dialog ends the action
 * with nothing loaded. An IOException from loading is logged and reported in an error dialog,
 * leaving the current document in place.
 */
package com.beldetia.alchemist.metabolizer.actions;

import com.beldetia.alchemist.framework.features.actionsupport.ActionSupport;
import com.beldetia.alchemist.framework.features.filesupport.FileSupport;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class OpenAction extends MetabolizerAction {

    private static final long serialVersionUID = -6007236999454310048L;
    private static final String DEFAULT_CONFIRMATION_TITLE = "Load Metabolism";
    private static final String DEFAULT_CONFIRMATION_MESSAGE = "The current metabolism is not saved.\nDo you want to save it?";

    @Override
    public void actionPerformed(final ActionEvent e) {
        final FileSupport fileSupport = getApplication().getFeature(FileSupport.class);
        if (getApplication().isDirty()) {
            final String confirmTitle = (String) getValue("confirmation-title");
            final String confirmMessage = (String) getValue("confirmation-message");
            // Yes runs the action registered as save and then continues to the open dialog. No
            // continues without saving. Cancel or closing the prompt returns before any file is
            // chosen.
            switch (JOptionPane.showConfirmDialog(
                    getApplication().getApplicationFrame(),
                    confirmMessage == null
                            ? DEFAULT_CONFIRMATION_MESSAGE
                            : confirmMessage,
                    confirmTitle == null
                            ? DEFAULT_CONFIRMATION_TITLE
                            : confirmTitle,
                    JOptionPane.YES_NO_CANCEL_OPTION)) {
                case JOptionPane.YES_OPTION:
                    getApplication().getFeature(ActionSupport.class).getAction("save").actionPerformed(e);
                    break;
                case JOptionPane.NO_OPTION:
                    break;
                default:
                    return;
            }
        }
        // The dirty check is already settled here, so a cancelled open dialog after choosing No
        // still leaves the unsaved document untouched.
        final File file = fileSupport.showOpenDialog("open");
        if (file != null) {
            try {
                getApplication().loadMetabolism(file);
            } catch (IOException e1) {
                Logger.getLogger(OpenAction.class.getName()).log(Level.SEVERE, "Failed to open file", e1);
                JOptionPane.showMessageDialog(getApplication().getApplicationFrame(),
                        "File is corrupt or not a valid metabolizer file.",
                        "Metabolizer error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
