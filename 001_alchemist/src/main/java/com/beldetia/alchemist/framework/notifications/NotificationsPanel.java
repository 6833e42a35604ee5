package com.beldetia.alchemist.framework.notifications;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the notifications it is sent, one line each, in its south area with the default style.
 * Areas are kept by BorderLayout constraint and are hidden while empty.
 */
public class NotificationsPanel extends JPanel implements Notifiable {

    private static final long serialVersionUID = 1L;
    private final Map<String, JPanel> areas = new HashMap<>();
    private NotificationStyle defaultStyle = new NotificationStyle.Builder().build();

    public NotificationsPanel() {
        super(new BorderLayout());
    }

    /**
     * Returns the area at the BorderLayout constraint, creating it on first use.
     *
     * @param borderLayoutConstraint e.g. {@link BorderLayout#SOUTH}.
     * @return the area.
     */
    public JComponent getNotificationArea(final String borderLayoutConstraint) {
        // Each constraint gets one area and is added once. A second component at the same
        // BorderLayout constraint would replace the first.
        return areas.computeIfAbsent(borderLayoutConstraint, c -> {
            final JPanel area = new JPanel();
            area.setLayout(new BoxLayout(area, BoxLayout.Y_AXIS));
            // Hidden while empty, so the area takes no space until a notification arrives.
            area.setVisible(false);
            add(area, c);
            return area;
        });
    }

    /**
     * Sets the style of the notifications shown from now on.
     *
     * @param style the style.
     */
    public void setDefaultNotificationStyle(final NotificationStyle style) {
        defaultStyle = style;
    }

    @Override
    public void notify(final Notification notification) {
        final JComponent area = getNotificationArea(BorderLayout.SOUTH);
        final JLabel label = new JLabel(notification.getMessage());
        label.setName("notification");
        label.setAlignmentX(LEFT_ALIGNMENT);
        // The style is applied when the label is created, so a later setDefaultNotificationStyle
        // leaves the labels already shown unchanged.
        defaultStyle.apply(label);
        // Unbounded width with the preferred height lets BoxLayout stretch the label across the
        // area without growing it vertically.
        label.setMaximumSize(new Dimension(Integer.MAX_VALUE, label.getPreferredSize().height));
        area.add(label);
        area.setVisible(true);
        revalidate();
        repaint();
    }

    @Override
    public void clearNotifications() {
        // This clears only the south area and creates it if it is absent. Notifications in other
        // areas need clearAllNotifications.
        clear(getNotificationArea(BorderLayout.SOUTH));
    }

    /**
     * Removes the notifications from all areas.
     */
    public void clearAllNotifications() {
        areas.values().forEach(this::clear);
    }

    private void clear(final JComponent area) {
        area.removeAll();
        area.setVisible(false);
        revalidate();
        repaint();
    }
}
