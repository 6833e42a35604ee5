package com.beldetia.alchemist.framework.notifications;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Look of a shown notification: its border and background.
 */
public class NotificationStyle {

    private final Border border;
    private final Color background;

    private NotificationStyle(final Border border, final Color background) {
        this.border = border;
        this.background = background;
    }

    /**
     * Applies this style to the component showing a notification.
     *
     * @param component the component.
     */
    public void apply(final JComponent component) {
        // A null border leaves the component's own border in place.
        if (border != null) {
            component.setBorder(border);
        }
        // A component that is not opaque paints no background, so it is made opaque before the
        // colour is set.
        if (background != null) {
            component.setOpaque(true);
            component.setBackground(background);
        }
    }

    /**
     * Builds a {@link NotificationStyle}.
     */
    public static class Builder {

        /**
         * A builder with nothing set builds a style that changes nothing.
         */
        private Border border = null;
        private Color background = null;

        /**
         * Sets the border.
         *
         * @param border the border.
         * @return this builder.
         */
        public Builder border(final Border border) {
            this.border = border;
            return this;
        }

        /**
         * Sets the background.
         *
         * @param background the background colour.
         * @return this builder.
         */
        public Builder background(final Color background) {
            this.background = background;
            return this;
        }

        /**
         * Returns the style.
         *
         * @return the new style.
         */
        public NotificationStyle build() {
            return new NotificationStyle(border, background);
        }
    }
}
