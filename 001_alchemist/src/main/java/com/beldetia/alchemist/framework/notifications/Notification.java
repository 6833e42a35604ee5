package com.beldetia.alchemist.framework.notifications;

import java.util.Objects;

/**
 * A message for the user; notifications with equal messages are equal.
 */
public class Notification {

    private final String message;

    public Notification(final String message) {
        this.message = message;
    }

    /**
     * Returns the message.
     *
     * @return the message.
     */
    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(final Object o) {
        // Equality rests on the message alone, null included. updateNotifications relies on this
        // to skip resending unchanged notifications.
        return o instanceof Notification && Objects.equals(message, ((Notification) o).message);
    }

    @Override
    public int hashCode() {
        // Hashes the message only, which keeps it consistent with equals.
        return Objects.hashCode(message);
    }
}
