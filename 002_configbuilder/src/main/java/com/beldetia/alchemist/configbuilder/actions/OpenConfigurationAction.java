/*
 * Asks the user for a file through the file support feature, opens it, and loads it into the panel
 * named by the action's stored values.
 */
package com.beldetia.alchemist.configbuilder.actions;

import com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel;
import com.beldetia.alchemist.framework.features.filesupport.FileSupport;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.logging.Level;

public class OpenConfigurationAction extends ConfigBuilderAction {
    private static final long serialVersionUID = -498685078205806395L;


    @Override
    public void actionPerformed(ActionEvent e) {
        File configFile = getApplication().getFeature(FileSupport.class).showOpenDialog(ConfigBuilderPanel.class.getName());
        // A null result from the dialog skips loading entirely.
        if(configFile != null) {
            try {
                final FileInputStream input = new FileInputStream(configFile);
                getConfigBuilderPanel().loadConfiguration(input);
            } catch (FileNotFoundException ex) {
                // Only a file that cannot be opened is caught here, so loadConfiguration is never
                // reached and the panel stays as it was.
                getApplication().getLogger().log(Level.WARNING, "Can not open configuration", ex);
            }
        }
    }
}
