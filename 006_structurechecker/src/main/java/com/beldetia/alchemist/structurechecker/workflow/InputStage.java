/*
 * Lets the user pick chemical input files in a file chooser that has a MoleculeViewAccessory and
 * the open-file filters from FileFilterFactory. On entry, files stored in the state are restored.
 * Unreadable files are left out and listed in a warning dialog, and notifications are blocked
 * during the restore and then updated once. On leaving, the current selection is written back to
 * the state. The stage is valid only with at least one selected file, and every selected file must
 * be non-null and readable.
 */
package com.beldetia.alchemist.structurechecker.workflow;

import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.util.marvin.FileFilterFactory;
import com.beldetia.alchemist.util.marvin.MoleculeViewAccessory;
import com.beldetia.alchemist.marvin.utils.ui.MoleculeViewAccessoryHandler;
import com.beldetia.alchemist.wizard.stages.AbstractInputStage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Stage to input chemical files.
 *
 */
public class InputStage extends AbstractInputStage<StructureCheckerState> {

    /**
     * Construct a new input stage.
     * @param application the application
     */
    public InputStage(Application application) {
        super(application, new MoleculeViewAccessoryHandler());
        // The accessory is built with the same chooser it is attached to.
        getFileChooser().setAccessory(new MoleculeViewAccessory(getFileChooser()));
        FileFilter[] fileFilters = FileFilterFactory.createOpenFileFilters();
        for (int i = 0; i < fileFilters.length; i++) {
            getFileChooser().addChoosableFileFilter(fileFilters[i]);
        }
        // The first filter becomes the default, so createOpenFileFilters must return at least one
        // filter or this index fails.
        getFileChooser().setFileFilter(fileFilters[0]);
    }

    @Override
    public void enterStage(StructureCheckerState state) {
        // Notifications stay blocked while the selection is set from code. The flag is cleared
        // only after the try/catch, so a caught exception does not leave it set.
        blockNotifications = true;
        try {
            // With no stored files, the selection is set to an empty array.
            if (state.getInputFiles() == null) {
                getFileChooserPanel().setSelectedFiles(new File[0]);
            } else {
                List<File> fileList = new ArrayList<File>();
                StringBuilder builder = new StringBuilder();
                for (File file : state.getInputFiles()) {
                    // An unreadable file is skipped, and its path is added to the HTML message.
                    // For example, unreadable paths a and b build "a<br>b<br>".
                    if (file.canRead()) {
                        fileList.add(file);
                    } else {
                        builder.append(file.getAbsolutePath());
                        builder.append("<br>");
                    }
                }
                getFileChooserPanel().setSelectedFiles(fileList.toArray(new File[fileList.size()]));
                // The warning appears only if at least one file was skipped.
                if (!builder.toString().isEmpty()) {
                    JOptionPane.showMessageDialog(getComponent(),
                            "<html>The following files could not be read:<br>" + builder + "</html>",
                            "Profile error", JOptionPane.WARNING_MESSAGE);
                }
            }
        } catch (FileNotFoundException | IllegalArgumentException e) {
            // A failed load is only logged, and the stage continues to reset and update its
            // notifications.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, "Can not load input file", e);
        }
        // Clearing the last sent notifications before unblocking makes the single
        // updateNotifications call below report the restored selection.
        lastSentNotifications = null;
        blockNotifications = false;
        updateNotifications();
    }

    @Override
    public void leaveStage(StructureCheckerState state) {
        // The selection is stored as it stands, so an empty or invalid selection is kept too.
        state.setInputFiles(getFileChooserPanel().getSelectedFiles());
    }

    public boolean isValid() {
        // An empty selection is invalid.
        if (getFileChooserPanel().getSelectedFiles().length < 1) {
            return false;
        }
        for (File file : getFileChooserPanel().getSelectedFiles()) {
            // One null or unreadable entry makes the whole selection invalid, because a file can
            // be chosen, or become unreadable, after enterStage has filtered the list.
            if (file == null || !file.canRead()) {
                return false;
            }
        }
        return true;
    }
    
}
