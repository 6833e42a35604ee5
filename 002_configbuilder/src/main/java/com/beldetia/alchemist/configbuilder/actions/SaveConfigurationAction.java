/*
 * Asks the user for a target file through the file support feature, writes the panel's
 * configuration to it, and then closes the stream.
 */
package com.beldetia.alchemist.configbuilder.actions;

import com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel;
import com.beldetia.alchemist.framework.features.filesupport.FileSupport;
import com.beldetia.alchemist.util.StreamHelper;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.logging.Level;

public class SaveConfigurationAction extends ConfigBuilderAction {
    private static final long serialVersionUID = -7906879278124375467L;

    @Override
    public void actionPerformed(ActionEvent e) {
        File configFile = getApplication().getFeature(FileSupport.class).showSaveDialog(ConfigBuilderPanel.class.getName());
        // A null result from the dialog means nothing is written.
        if(configFile != null) {
            try {
                // Opening the stream creates or truncates the file before the panel writes
                // anything.
                final OutputStream out = new FileOutputStream(configFile);
                getConfigBuilderPanel().saveConfiguration(out);
                StreamHelper.closeStream(out);
            } catch (FileNotFoundException ex) {
                // FileNotFoundException comes only from opening the file, so on this path nothing
                // was saved and no stream is open.
                getApplication().getLogger().log(Level.WARNING, "Can not save configuration", ex);
            }
        }
    }
}
