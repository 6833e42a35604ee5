package com.beldetia.alchemist.framework.features.workflow;

import java.awt.Component;
import java.beans.PropertyChangeListener;

/**
 * Animation shown while the {@link Workflow} changes from one {@link Stage} to another.
 * Fires "animating" true when it starts and false when it ends.
 */
public interface TransitionAnimation {

    /**
     * Direction of a transition.
     */
    public enum Direction {
        /**
         * Passed to animate together with a source and a destination that may each be null, so an
         * animation cannot assume that both stages exist for any direction. Listeners tracking the
         * run can register for the "animating" property alone through the overloads that take a
         * property name.
         */
        Forward, Backward, First, Last, Custom
    }

    /**
     * Starts the animation from source to destination.
     * @param source The stage left (may be null).
     * @param destination The stage entered (may be null).
     * @param direction The direction of the transition.
     */
    public void animate(Stage<?> source, Stage<?> destination, Direction direction);

    /**
     * Returns whether the animation is running.
     * @return true while the animation is running.
     */
    public boolean isAnimating();

    /**
     * Returns the component the animation is painted on.
     * @return The animation component.
     */
    public Component getComponent();

    /**
     * @param listener The listener to add.
     * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(PropertyChangeListener)
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * @param propertyName The property to listen to.
     * @param listener The listener to add.
     * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(String, PropertyChangeListener)
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    /**
     * @param listener The listener to remove.
     * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(PropertyChangeListener)
     */
    public void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * @param propertyName The property listened to.
     * @param listener The listener to remove.
     * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(String, PropertyChangeListener)
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
