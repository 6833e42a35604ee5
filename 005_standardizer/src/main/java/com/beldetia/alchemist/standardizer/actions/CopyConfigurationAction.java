package com.beldetia.alchemist.standardizer.actions;

import beldetia.marvin.modules.datatransfer.ClipboardHandler;

import com.beldetia.alchemist.configbuilder.feature.ConfigBuilderSupport;
import com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel;
import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.workflow.Stage;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/**
 * An {@link AbstractAction} that copies the standardizer configuration text of a panel to the
 * clipboard.
 */
public class CopyConfigurationAction extends AbstractAction {

    private static final long serialVersionUID = 6402918775423641950L;

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The panel holding the pressed button is copied; without one, the panel registered under
        // the Stage class name is.
        ConfigBuilderPanel panel = e.getSource() instanceof Component ? (ConfigBuilderPanel) SwingUtilities
                .getAncestorOfClass(ConfigBuilderPanel.class, (Component) e.getSource()) : null;
        // getAncestorOfClass gives null when the source is not inside a ConfigBuilderPanel. The
        // fallback needs the Application to be stored as this action's value under the Application
        // class name.
        if (panel == null) {
            panel = ((Application) getValue(Application.class.getName())).getFeature(ConfigBuilderSupport.class)
                    .get(Stage.class.getName());
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        panel.saveConfiguration(out);
        // The saved bytes are read as UTF-8 text.
        ClipboardHandler.putStringToClipboard(out.toString(StandardCharsets.UTF_8));
    }
}
