/*
 * Asks for a target file and takes the save format from its extension. It confirms before
 * overwriting an existing file, then saves the metabolism there. A null file from the save dialog
 * ends the action. An IOException from saving is logged and reported in an error dialog.
 */
package com.beldetia.alchemist.metabolizer.actions;

import com.beldetia.alchemist.framework.features.filesupport.FileSupport;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class SaveAsAction extends MetabolizerAction {

    private static final long serialVersionUID = -6067143122188298587L;

    private static final String DEFAULT_CONFIRMATION_TITLE = "Save Metabolism";
    private static final String DEFAULT_CONFIRMATION_MESSAGE = "The selected file already exists.\nDo you want to overwrite it?";

    @Override
    public void actionPerformed(final ActionEvent e) {
        final File file = getApplication().getFeature(FileSupport.class).showSaveDialog("save");
        String format = "mrv";
        if (file != null) {
            // An extension is used only when the last dot comes after the first character. For
            // example, data.mrv gives mrv, while .mrv or a name with no dot keeps the default mrv.
            // A trailing dot, as in data., gives an empty format.
            if (file.getName().lastIndexOf('.') > 0) {
                format = file.getName().substring(file.getName().lastIndexOf('.') + 1);
                
            }
            // The overwrite prompt texts may be replaced by the confirmation-title and
            // confirmation-message action properties.
            if (file.exists()) {
                final String confirmTitle = (String) getValue("confirmation-title");
                final String confirmMessage = (String) getValue("confirmation-message");
                // Only an explicit Yes overwrites. No, Cancel or closing the dialog stops here.
                if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(
                        getApplication().getApplicationFrame(),
                        confirmMessage == null
                                ? DEFAULT_CONFIRMATION_MESSAGE
                                : confirmMessage,
                        confirmTitle == null
                                ? DEFAULT_CONFIRMATION_TITLE
                                : confirmTitle,
                        JOptionPane.YES_NO_CANCEL_OPTION)) {
                    return;
                }
            }
            try {
                getApplication().saveMetabolism(file, format);
            } catch (IOException e1) {
                Logger.getLogger(OpenAction.class.getName()).log(Level.SEVERE, "Failed to save metabolism", e1);    
                JOptionPane.showMessageDialog(getApplication().getApplicationFrame(),
                        "Metabolism could not be saved to the specified file.",
                        "Metabolizer error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
