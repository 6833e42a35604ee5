package com.beldetia.alchemist.configbuilder.workflow;

import com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel;
import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.workflow.AbstractStage;
import com.beldetia.alchemist.framework.notifications.Notification;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * An abstract class for a workflow stage with a {@link ConfigBuilderPanel}.
 */
public abstract class AbstractConfigBuilderStage<T> extends AbstractStage<T>{

    private final ConfigBuilderPanel configBuilderPanel;
    private final Application application;
    

    protected AbstractConfigBuilderStage(Application application, ConfigBuilderPanel configBuilderPanel) {
        this.configBuilderPanel = configBuilderPanel;
        this.application = application;
        // Forwards the panel's "itemsChanged" events as this stage's own events and refreshes
        // notifications. Notifications are not computed at construction time.
        this.configBuilderPanel.addPropertyChangeListener("itemsChanged", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
                updateNotifications();
            }
        });
        // This fixed component name is shared by every stage instance.
        this.configBuilderPanel.setName("configpanel");
    }

    @Override
    public ConfigBuilderPanel getComponent() {
        return configBuilderPanel;
    }

    public boolean isValid() {
        // An empty configuration is never valid, even if the panel would call it a valid
        // configuration.
        return !getComponent().isEmpty() &&  getComponent().isValidConfiguration();
    }

    /**
     * Updates the notifications for this stage.
     */
    protected void updateNotifications() {
        // A notification is shown only while the panel is empty; passing an empty array clears it.
        updateNotifications(getComponent().isEmpty() ? new Notification[]{new Notification(application.getMessage("configstage.empty", "Please add at least one item to the configuration."))} : new Notification[0]);
    }
}
