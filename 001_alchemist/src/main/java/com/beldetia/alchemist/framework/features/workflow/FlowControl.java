package com.beldetia.alchemist.framework.features.workflow;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Controls the workflow.
 * Maintains and allow access to {@link Stage}'s.
 */
public interface FlowControl<T> {

    /**
     * Property change event identifier for current stage.
     */
    public final static String CURRENT_STAGE = "currentStage";

    /**
     * Adds a new {@link Stage} to the flow control.
     * @param stage The new {@link Stage} to add.
     */
    public void addStage(Stage<T> stage);

    /**
     * Removes an existing {@link Stage} from the flow control.
     * @param stage The {@link Stage} to remove.
     * @return If the removal was sucessful or not.
     */
    public boolean removeStage(Stage<T> stage);

    /**
     * Returns the next available {@link Stage} in the flow.
     * @return The next available {@link Stage} in the flow.
     */
    public Stage<T> getNextStage();

    /**
     * Returns the previous available {@link Stage} in the flow.
     * @return The previous available {@link Stage} in the flow.
     */
    public Stage<T> getPreviousStage();

    /**
     * Returns the current {@link Stage} in the flow.
     * @return The current {@link Stage} in the flow.
     */
    public Stage<T> getCurrentStage();

    /**
     * Sets the current {@link Stage}.
     * @param stage The new {@link Stage}.
     * @return If the transition to the new {@link Stage} was sucessful or not.
     * In case of failure the current stage will not change.
     */
    public boolean setCurrentStage(Stage<T> stage);

    /**
     * Returns the first {@link Stage} in the flow.
     * @return The first {@link Stage} in the flow.
     */
    public Stage<T> getFirstStage();

    /**
     * Returns the last {@link Stage} in the flow.
     * @return The last {@link Stage} in the flow.
     */
    public Stage<T> getLastStage();

    /**
     * Returns all {@link Stage}'s of the flow.
     * @return The list of all {@link Stage}.
     */
    public List<Stage<T>> getAllStages();

    /**
     * Returns the state this {@link FlowControl} handles.
     * @return The state this {@link FlowControl} handles.
     */
    public T getState();

    /**
     * Test whether the transition from source to target is legal.
     * @param source Source stage.
     * @param target Target stage.
     * @return true if the transition is allowed, false otherwise.
     */
    public boolean isLegalTransition(Stage<?> source, Stage<?> target);

    /**
     * @param listener {@inheritDoc}
     * @see PropertyChangeSupport#addPropertyChangeListener(PropertyChangeListener)
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * @param propertyName {@inheritDoc}
     * @param listener {@inheritDoc}
     * @see PropertyChangeSupport#addPropertyChangeListener(String, PropertyChangeListener)
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    /**
     * @param listener {@inheritDoc}
     * @see PropertyChangeSupport#removePropertyChangeListener(PropertyChangeListener)
     */
    public void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * @param propertyName {@inheritDoc}
     * @param listener {@inheritDoc}
     * @see PropertyChangeSupport#removePropertyChangeListener(String, PropertyChangeListener)
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

}
