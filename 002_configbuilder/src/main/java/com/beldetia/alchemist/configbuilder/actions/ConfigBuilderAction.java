/*
 * Gives subclasses the application, a panel ID and the matching panel, all read from values stored
 * on the action under class-name keys.
 */
package com.beldetia.alchemist.configbuilder.actions;

import com.beldetia.alchemist.configbuilder.feature.ConfigBuilderSupport;
import com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel;
import com.beldetia.alchemist.framework.application.Application;

import javax.swing.AbstractAction;

/**
 * Base class for {@link ConfigBuilderPanel} related actions.
 */
abstract class ConfigBuilderAction extends AbstractAction {
    private static final long serialVersionUID = 8314772693767953227L;

    protected Application getApplication() {
        return (Application) getValue(Application.class.getName());
    }

    protected String getConfigBuilderPanelID() {
        // The ID is stored under the panel class name followed by "_id".
        return (String) getValue(ConfigBuilderPanel.class.getName() + "_id");
    }

    protected ConfigBuilderPanel getConfigBuilderPanel() {
        // Resolves the panel through the config builder feature on every call, so both stored
        // values must be set first.
        return getApplication().getFeature(ConfigBuilderSupport.class).get(getConfigBuilderPanelID());
    }
}
