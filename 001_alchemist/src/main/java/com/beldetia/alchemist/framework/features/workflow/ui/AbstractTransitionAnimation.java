package com.beldetia.alchemist.framework.features.workflow.ui;

import com.beldetia.alchemist.framework.features.workflow.Stage;
import com.beldetia.alchemist.framework.features.workflow.TransitionAnimation;

import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Offers basic functionality for implementing
 * the {@link TransitionAnimation} interface.
 */
public abstract class AbstractTransitionAnimation implements TransitionAnimation {

    /**
     * Default animation tick interval in milliseconds.
     */
    private static final int DEFAULT_INTERVAL = 25;

    /**
     * The stage where the animation comes from.
     * May be null.
     */
    protected Stage<?> source = null;

    /**
     * The stage where the animation goes to.
     * May be null.
     */
    protected Stage<?> destination = null;

    /**
     * The direction of the animation.
     */
    protected Direction direction = null;

    /**
     * Property change support.
     */
    protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * If the animation is running or not.
     */
    protected volatile boolean running = false;

    /**
     * Animation tick interval in milliseconds.
     */
    protected int interval = DEFAULT_INTERVAL;

    /**
     * Root swing window of the component.
     */
    protected Window root = null;

    /**
     * Thread of the latest animation. An earlier thread stops before its next tick.
     */
    private volatile Thread animationThread = null;

    /**
     * Animation task.
     */
    protected Runnable animationTask = () -> {
        // The thread is checked before each tick, so a thread replaced by a newer animate call
        // stops before ticking again. The loop also ends when tick returns false or on an
        // interrupt.
        while (animationThread == Thread.currentThread() && tick() && running) {
            if (root != null) {
                // Layout belongs on the event thread.
                final Window window = root;
                SwingUtilities.invokeLater(() -> {
                    window.validate();
                    window.repaint();
                });
            } else {
                getComponent().repaint();
            }

            try {
                // The default of 25 ms gives about 40 ticks per second.
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                // An interrupt ends the loop the same way a false tick does.
                running = false;
            }
        }
        // A replaced thread leaves the flag and the end event to the newer animation.
        synchronized (this) {
            if (animationThread != Thread.currentThread()) {
                return;
            }
            running = false;
        }
        // The end event is fired on the event thread, as its listeners change the layout.
        SwingUtilities.invokeLater(() -> propertyChangeSupport.firePropertyChange("animating", true, false));
    };

    /**
     * Reenders the animation component.
     * Only called if the animation task is running.
     * @return <code>true</code> to continue with the ticking, <code>false</code> to
     * stop the animation.
     * @see TransitionAnimation#getComponent()
     */
    protected abstract boolean tick();

    /**
     * @see TransitionAnimation#animate(Stage, Stage, Direction)
     */
    @Override
    public synchronized void animate(Stage<?> source, Stage<?> destination, Direction direction) {
        this.source = source;
        this.destination = destination;
        this.direction = direction;

        // The window to repaint is taken from the source component, or from the destination when
        // there is no source. With neither, the loop repaints only getComponent().
        JComponent component = (source != null) ? source.getComponent() : ((destination != null) ? destination.getComponent() : null);
        if (component != null) {
            root = SwingUtilities.getWindowAncestor(component);
        } else {
            root = null;
        }

        // Each call starts a new thread that runs the same animationTask and replaces the earlier
        // one, which is not waited for: a tick it is already in can overlap the new thread's first.
        animationThread = new Thread(animationTask);
        running = true;
        animationThread.start();

        // The start event is fired on the caller's thread after the animation thread has been
        // started.
        propertyChangeSupport.firePropertyChange("animating", false, true);
    }

    /**
     * @see TransitionAnimation#isAnimating()
     */
    @Override
    public boolean isAnimating() {
        return running;
    }

    /**
     * @see TransitionAnimation#addPropertyChangeListener(PropertyChangeListener)
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * @see TransitionAnimation#addPropertyChangeListener(String, PropertyChangeListener)
     */
    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * @see TransitionAnimation#removePropertyChangeListener(PropertyChangeListener)
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * @see TransitionAnimation#removePropertyChangeListener(String, PropertyChangeListener)
     */
    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }
}
