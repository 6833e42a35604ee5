package com.beldetia.alchemist.framework.notifications;

/**
 * Receiver of {@link Notification}s.
 */
public interface Notifiable {

    /**
     * Shows one more notification.
     *
     * @param notification the notification.
     */
    void notify(Notification notification);

    /**
     * Removes all notifications shown.
     */
    void clearNotifications();
}
