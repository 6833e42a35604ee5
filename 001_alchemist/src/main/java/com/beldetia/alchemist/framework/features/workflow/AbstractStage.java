package com.beldetia.alchemist.framework.features.workflow;

import com.beldetia.alchemist.framework.notifications.Notifiable;
import com.beldetia.alchemist.framework.notifications.Notification;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * Base of {@link Stage}s: fires property changes and sends notifications to its notifiables.
 * Notifications are delivered on the event dispatch thread after the events already queued, so
 * the ones a stage sends while being entered outlive the clearing that follows a stage change.
 * @param <T> The object type of the state of the flow.
 */
public abstract class AbstractStage<T> implements Stage<T> {

    /**
     * Property fired true before and false after the notifications are updated.
     */
    private static final String NOTIFICATIONS_UPDATING = "notificationsUpdating";

    /**
     * Holds the notifiables a stage sends its notifications to.
     */
    protected static class NotificationSupport {

        /**
         * Copy-on-write lets notifiables be added while a send is iterating, without a
         * ConcurrentModificationException.
         */
        private final List<Notifiable> notifiables = new CopyOnWriteArrayList<>();

        /**
         * Returns the registered notifiables.
         * @return The registered notifiables.
         */
        public Iterable<Notifiable> getNotifiables() {
            return notifiables;
        }
    }

    /**
     * The notifications last sent by {@link #updateNotifications(Notification...)}; null when none.
     */
    protected Notification[] lastSentNotifications = null;

    /**
     * The notifiables of this stage.
     */
    protected final NotificationSupport notificationSupport = new NotificationSupport();

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    protected AbstractStage() {
    }

    /**
     * Adds a notifiable that receives the notifications of this stage.
     * @param notifiable The notifiable to add.
     */
    public void addNotifiable(final Notifiable notifiable) {
        notificationSupport.notifiables.add(notifiable);
    }

    /**
     * Sends a notification to every notifiable.
     * @param notification The notification to send.
     */
    protected void notify(final Notification notification) {
        // Delivery runs on the event dispatch thread after the events already queued, even when
        // this is called on that thread.
        SwingUtilities.invokeLater(() -> send(notification));
    }

    /**
     * Replaces the notifications of this stage with the given ones: fires
     * {@link #NOTIFICATIONS_UPDATING} true, sends each notification, then fires it false.
     * Nothing is sent when the notifications equal the last sent ones.
     * @param notifications The current notifications.
     */
    protected void updateNotifications(final Notification... notifications) {
        // Arrays.equals compares the notifications by message, element by element. Example: with
        // no arguments the first call gets an empty array, which differs from the initial null. It
        // therefore fires the updating property true and then false, and sends nothing.
        if (Arrays.equals(notifications, lastSentNotifications)) {
            return;
        }
        // The array is recorded before delivery, so a repeated call made before the queued task
        // runs is still skipped.
        lastSentNotifications = notifications;
        SwingUtilities.invokeLater(() -> {
            // Listeners can tell a batch of notifications apart from single notify calls by this
            // pair of events.
            firePropertyChange(NOTIFICATIONS_UPDATING, false, true);
            for (final Notification notification : notifications) {
                send(notification);
            }
            firePropertyChange(NOTIFICATIONS_UPDATING, true, false);
        });
    }

    private void send(final Notification notification) {
        for (final Notifiable notifiable : notificationSupport.getNotifiables()) {
            notifiable.notify(notification);
        }
    }

    /**
     * Fires a property change to the listeners of this stage.
     * @param propertyName The name of the property.
     * @param oldValue The old value.
     * @param newValue The new value.
     */
    protected void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * @see Stage#addPropertyChangeListener(PropertyChangeListener)
     */
    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * @see Stage#removePropertyChangeListener(PropertyChangeListener)
     */
    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
}
