/*
 * Workflow stage where input files are picked through the inherited file chooser, which gets a
 * molecule preview accessory and the open filters from FileFilterFactory. On entry it restores the
 * files from the state, keeps only the readable ones and lists the rest in one warning dialog. On
 * leave it writes the current selection back. Notifications are blocked while the selection is
 * restored and are then sent once.
 */
package com.beldetia.alchemist.standardizer.workflow;

import com.beldetia.alchemist.framework.features.workflow.TransitionVetoException;
import com.beldetia.alchemist.util.marvin.FileFilterFactory;
import com.beldetia.alchemist.util.marvin.MoleculeViewAccessory;
import com.beldetia.alchemist.marvin.utils.ui.MoleculeViewAccessoryHandler;
import com.beldetia.alchemist.wizard.WizardApplication;
import com.beldetia.alchemist.wizard.stages.AbstractInputStage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class InputStage extends AbstractInputStage<StandardizerState> {

    public InputStage(final WizardApplication<?> application) {
        super(application, new MoleculeViewAccessoryHandler());
        getFileChooser().setAccessory(new MoleculeViewAccessory(getFileChooser()));
        final FileFilter[] fileFilters = FileFilterFactory.createOpenFileFilters();
        for (int i = 0; i < fileFilters.length; i++) {
            getFileChooser().addChoosableFileFilter(fileFilters[i]);
        }
        // The first filter becomes the default, so createOpenFileFilters must return at least one
        // filter.
        getFileChooser().setFileFilter(fileFilters[0]);
    }

    @Override
    public void enterStage(StandardizerState context) throws TransitionVetoException {
        // Suppresses the notifications triggered by setSelectedFiles during the restore; the code
        // below re-enables them and sends them once.
        blockNotifications = true;
        try {
            if (context.getInputFiles() == null) {
                getFileChooserPanel().setSelectedFiles(new File[0]);
            } else {
                final List<File> fileList = new ArrayList<>();
                final StringBuilder builder = new StringBuilder();
                for (File file : context.getInputFiles()) {
                    if (file.canRead()) {
                        fileList.add(file);
                    } else {
                        // Unreadable paths are joined with HTML line breaks, so two unreadable
                        // files appear as two lines under the dialog heading.
                        builder.append(file.getAbsolutePath());
                        builder.append("<br>");
                    }
                }
                getFileChooserPanel().setSelectedFiles(fileList.toArray(new File[fileList.size()]));
                if (!builder.toString().isEmpty()) {
                    JOptionPane.showMessageDialog(getComponent(), "<html>The following files could not be read:<br>" + builder + "</html>",
                            "Profile error", JOptionPane.WARNING_MESSAGE);
                }
            }
        } catch (FileNotFoundException | IllegalArgumentException ex) {
            // A FileNotFoundException or IllegalArgumentException from the restore is only logged;
            // entry continues and notifications are still re-enabled below.
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Can not load input file", ex);
        }
        // Clearing the last sent notifications forces the following update to publish them.
        lastSentNotifications = null;
        blockNotifications = false;
        updateNotifications();
    }

    @Override
    public void leaveStage(StandardizerState context) throws TransitionVetoException {
        context.setInputFiles(getFileChooserPanel().getSelectedFiles());
    }

    /**
     * Valid only when at least one file is selected and every selected file is non-null and
     * readable.
     */
    public boolean isValid() {
        if (getFileChooserPanel().getSelectedFiles().length < 1) {
            return false;
        }
        for (File file : getFileChooserPanel().getSelectedFiles()) {
            if (file == null || !file.canRead()) {
                return false;
            }
        }
        return true;
    }
}
