/*
 * Base workflow stage whose component is a ConfigBuilderPanel, relaying the panel's item changes
 * as its own property changes and refreshing notifications after each. The stage is valid only
 * when the panel holds items and reports a valid configuration. An empty panel yields one
 * notification, taken from the Application message "configstage.empty" or an English default.
 */
package com.beldetia.alchemist.configbuilder.workflow;

import com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel;
import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.workflow.AbstractStage;
import com.beldetia.alchemist.framework.notifications.Notification;

/**
 * Abstract Stage with a ConfigBuilderPanel.
 *
 * @param <T> Property type.
 */
public abstract class AbstractConfigBuilderStage<T> extends AbstractStage<T> {

    private final ConfigBuilderPanel configBuilderPanel;
    private final Application application;

    /**
     * Abstract Stage constructor.
     *
     * @param application Application instance.
     * @param configBuilderPanel ConfigBuilderPanel object.
     */
    protected AbstractConfigBuilderStage(final Application application, final ConfigBuilderPanel configBuilderPanel) {
        this.configBuilderPanel = configBuilderPanel;
        this.application = application;
        // Property name and old and new values pass through unchanged, and notifications are
        // recomputed from the panel's new emptiness.
        this.configBuilderPanel.addPropertyChangeListener(ConfigBuilderPanel.ITEMS_CHANGED, evt -> {
            firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
            updateNotifications();
        });
        this.configBuilderPanel.setName("configpanel");
    }

    @Override
    public ConfigBuilderPanel getComponent() {
        return configBuilderPanel;
    }

    @Override
    public boolean isValid() {
        return !getComponent().isEmpty() && getComponent().isValidConfiguration();
    }

    /**
     * Update notifications regarding the current component.
     */
    protected void updateNotifications() {
        updateNotifications(getComponent().isEmpty() ? new Notification[]{new Notification(application.getMessage(
                "configstage.empty",
                "Please add at least one item to the configuration."))} : new Notification[0]);
    }
}
