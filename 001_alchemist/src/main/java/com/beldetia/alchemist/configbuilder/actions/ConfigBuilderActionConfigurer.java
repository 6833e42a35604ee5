package com.beldetia.alchemist.configbuilder.actions;

import com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel;
import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.actionsupport.DefaultActionConfigurer;

import javax.swing.Action;

/**
 * Configures the actions of a {@link ConfigBuilderPanel}: besides the application, each action
 * gets the id of its panel under the key {@code ConfigBuilderPanel.class.getName() + "_id"}.
 */
public class ConfigBuilderActionConfigurer extends DefaultActionConfigurer {

    private final String panelId;

    /**
     * Constructor.
     *
     * @param application Application object.
     * @param panelId Identifier of the panel in ConfigBuilderSupport.
     */
    public ConfigBuilderActionConfigurer(final Application application, final String panelId) {
        super(application);
        this.panelId = panelId;
    }

    @Override
    public void configure(final Action action) {
        // The superclass puts the application in first, then the panel id is added, so every
        // action of the panel carries both values.
        super.configure(action);
        // Code that reads the id back must build the same key: the panel class name followed by
        // "_id".
        action.putValue(ConfigBuilderPanel.class.getName() + "_id", panelId);
    }
}
