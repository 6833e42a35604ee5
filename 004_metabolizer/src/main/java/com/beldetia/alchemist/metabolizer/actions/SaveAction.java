/*
 * Saves the current metabolism to its existing document file in its stored format. When either the
 * file or the format is unknown, it delegates to the registered saveas action instead. An
 * IOException while saving is logged under the OpenAction logger name and shown in an error
 * dialog.
 */
package com.beldetia.alchemist.metabolizer.actions;

import com.beldetia.alchemist.framework.features.actionsupport.ActionSupport;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class SaveAction extends MetabolizerAction {

    private static final long serialVersionUID = 6326275369480240838L;

    @Override
    public void actionPerformed(final ActionEvent e) {
        final File file = getApplication().getDocumentFile();
        final String format = getApplication().getDocumentFormat();
        // Both values must be present; a document that has a file but no format also goes through
        // save as.
        if (file == null || format == null) {
            getApplication().getFeature(ActionSupport.class).getAction("saveas").actionPerformed(e);
        } else {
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
