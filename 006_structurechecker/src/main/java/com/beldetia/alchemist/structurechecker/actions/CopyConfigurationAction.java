/*
 * Writes the configuration held by the config builder panel into memory, turns it into an action
 * string with ConfigurationConverter and puts that string on the clipboard. The Application is
 * read from this action's own values under the Application class name, so that value must be
 * stored on the action before it fires.
 */
package com.beldetia.alchemist.structurechecker.actions;

import beldetia.checkers.runner.configuration.ConfigurationConverter;
import beldetia.marvin.modules.datatransfer.ClipboardHandler;

import com.beldetia.alchemist.configbuilder.feature.ConfigBuilderSupport;
import com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel;
import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.workflow.Stage;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.AbstractAction;

/**
 * An {@link AbstractAction} that copies the checker configuration to the clipboard.
 *
 */
public class CopyConfigurationAction extends AbstractAction {

    private static final long serialVersionUID = 1231723869610085881L;

    @Override
    public void actionPerformed(ActionEvent e) {
        // The converter reads from a stream, so the panel saves into an in-memory buffer whose
        // bytes are then wrapped in a ByteArrayInputStream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        getConfigBuilderPanel().saveConfiguration(out);
        byte[] configBytes = out.toByteArray();
        String actionString = ConfigurationConverter.getActionStringValueOf(new ByteArrayInputStream(configBytes));
        ClipboardHandler.putStringToClipboard(actionString);
    }

    private Application getApplication() {
        // Whoever creates this action must store the application under this key first.
        return (Application) getValue(Application.class.getName());
    }

    private ConfigBuilderPanel getConfigBuilderPanel() {
        // The key is the Stage class name, the same key ConfigBuilderStage uses, so this copies
        // the panel that stage edits.
        return getApplication().getFeature(ConfigBuilderSupport.class).get(Stage.class.getName());
    }

}
