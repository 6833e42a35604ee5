package com.beldetia.alchemist.framework.features.workflow;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * A step of a workflow, controlled by a {@link FlowControl}.
 * @param <T> The object type of the state of the flow.
 */
public interface Stage<T> {

    /**
     * Returns the name of the stage.
     * @return The name of the stage.
     */
    public String getName();

    /**
     * Returns the component that shows the stage.
     * @return The component of the stage.
     */
    public JComponent getComponent();

    /**
     * Returns whether the stage holds valid input, so the flow may go on from it.
     * @return true if the stage is valid, false otherwise.
     */
    public boolean isValid();

    /**
     * Called when the flow enters this stage.
     * @param state The state of the flow.
     * @throws TransitionVetoException If the stage refuses to be entered.
     */
    public void enterStage(T state) throws TransitionVetoException;

    /**
     * Called when the flow leaves this stage.
     * @param state The state of the flow.
     * @throws TransitionVetoException If the stage refuses to be left.
     */
    public void leaveStage(T state) throws TransitionVetoException;

    /**
     * @param listener The listener to add.
     * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(PropertyChangeListener)
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * @param listener The listener to remove.
     * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(PropertyChangeListener)
     */
    public void removePropertyChangeListener(PropertyChangeListener listener);

}
