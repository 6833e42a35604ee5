package com.beldetia.alchemist.framework.features.workflow;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * Abstract implementation of {@link FlowControl}.
 * Contains local workflow.
 * @param <T> The object type of the state of the flow.
 */
public abstract class AbstractFlowControl<T> implements FlowControl<T> {

    /**
     * Registered workflow stages.
     */
    protected final List<Stage<T>> stages;

    /**
     * State the flow control handles.
     */
    protected T state;

    /**
     * Current stage.
     */
    protected Stage<T> currentStage = null;

    /**
     * {@link PropertyChangeSupport} instance.
     */
    protected final PropertyChangeSupport propertyChangeSupport = new SwingPropertyChangeSupport(this);

    /**
     * Proxy for {@link Stage} property change events.
     */
    protected final PropertyChangeListener propertyChangeProxy = propertyChangeSupport::firePropertyChange;

    protected AbstractFlowControl() {
        this(null);
    }

    protected AbstractFlowControl(T state) {
        stages = new ArrayList<>();
        this.state = state;
    }

    /**
     * @see FlowControl#addStage(Stage)
     */
    @Override
    public void addStage(Stage<T> stage) {
        // The control registers its proxy on the stage before storing it, so every property change
        // a stage fires is re-fired by this control with the same name and values.
        stage.addPropertyChangeListener(propertyChangeProxy);
        stages.add(stage);
    }

    /**
     * @see FlowControl#removeStage(Stage)
     */
    @Override
    public boolean removeStage(Stage<T> stage) {
        // The proxy is detached only if the stage was actually in the list, so removing an unknown
        // stage leaves its listeners untouched; List.remove drops only the first occurrence of a
        // stage added twice.
        if (stages.remove(stage)) {
            stage.removePropertyChangeListener(propertyChangeProxy);
            return true;
        }
        return false;
    }

    /**
     * @see FlowControl#getAllStages()
     */
    @Override
    public List<Stage<T>> getAllStages() {
        // This is a read-only live view: later addStage/removeStage calls show through it, but
        // callers cannot modify the list.
        return Collections.unmodifiableList(stages);
    }

    /**
     * @see FlowControl#setCurrentStage(Stage)
     */
    @Override
    public boolean setCurrentStage(Stage<T> target) {
        // The order is legality check, leave the current stage, enter the target, then assign. A
        // veto from leaveStage stops before the target is touched. A veto from enterStage returns
        // false after the current stage has already been left, and currentStage is not changed.
        if (isLegalTransition(target)) {
            if (getCurrentStage() != null) {
                try {
                    getCurrentStage().leaveStage(state);
                } catch (TransitionVetoException e) {
                    return false;
                }
            }
            Stage<T> oldValue = currentStage;
            try {
                target.enterStage(state);
            } catch (TransitionVetoException e) {
                return false;
            }
            // The field is assigned only after enterStage succeeds, so listeners never see a stage
            // that refused entry.
            currentStage = target;
            // PropertyChangeSupport does not fire when old and new values are equal and non-null,
            // so re-selecting the current stage sends no event. Listeners run synchronously on the
            // caller's thread before this method returns.
            propertyChangeSupport.firePropertyChange(CURRENT_STAGE, oldValue, target);
            return true;
        }
        return false;
    }

    /**
     * @return {@inheritDoc}
     * @see FlowControl#getCurrentStage()
     */
    @Override
    public Stage<T> getCurrentStage() {
        return currentStage;
    }

    /**
     * Tests whether the transition from the current stage to the target is legal.
     * @param target Target stage.
     * @return true if the transition is allowed, false otherwise.
     * @see FlowControl#isLegalTransition(Stage, Stage)
     */
    public boolean isLegalTransition(Stage<?> target) {
        return isLegalTransition(getCurrentStage(), target);
    }

    /**
     * Returns the state this {@link FlowControl} handles.
     * @return The state this {@link FlowControl} handles.
     * @see FlowControl#getState()
     */
    public T getState() {
        return state;
    }

    /**
     * Sets the state this {@link FlowControl} handles.
     * @param state The state this {@link FlowControl} handles.
     */
    public void setState(T state) {
        this.state = state;
    }

    /**
     * @see FlowControl#addPropertyChangeListener(PropertyChangeListener)
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * @see FlowControl#addPropertyChangeListener(String, PropertyChangeListener)
     */
    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * @see FlowControl#removePropertyChangeListener(PropertyChangeListener)
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * @see FlowControl#removePropertyChangeListener(String, PropertyChangeListener)
     */
    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

}
