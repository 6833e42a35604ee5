package com.beldetia.alchemist.framework.features.workflow;

import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.AbstractFeature;
import com.beldetia.alchemist.framework.features.workflow.TransitionAnimation.Direction;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Workflow application feature.
 * Enables flow control for applications.
 * @param <T> The object type of the state of the flow.
 */
public class Workflow<T> extends AbstractFeature {

    /**
     * Disabled exception message.
     */
    private final static String FEATURE_IS_NOT_INSTALLED = "Feature is not installed.";

    /**
     * Name of the main layout's layer for the current component.
     */
    protected final static String LAYER = "layer";

    /**
     * Name of the main layout's layer for the new component to show.
     */
    protected final static String OFF_LAYER = "offLayer";

    /**
     * Name of the main layout's layer for the animation.
     */
    protected final static String ANIMATION_LAYER = "animationLayer";

    /**
     * Applications workflow.
     */
    protected FlowControl<T> flowControl;

    /**
     * The {@link LayoutManager} of the {@link Application#getContentPane()} before
     * installing the workflow.
     */
    protected LayoutManager oldApplicationLayout = null;

    /**
     * The selected stage's components will be arranged here.
     */
    protected JPanel mainPanel = null;

    /**
     * {@link TransitionAnimation} used between stages (may be null).
     */
    protected TransitionAnimation transitionAnimation = null;

    private final JPanel layerPanel = new JPanel(new BorderLayout());

    private final JPanel offLayerPanel = new JPanel(new BorderLayout());

    private final JPanel animationPanel = new JPanel(new BorderLayout());

    private boolean offLayer = false;

    private Direction preferredTransitionDirection = null;

    /**
     * {@link PropertyChangeListener} that will be attached to {@link #transitionAnimation}
     * for the hiding of animation layer.
     */
    private final PropertyChangeListener transitionListener = evt -> {
        // Only a Boolean true means the animation started. False, null or any non-Boolean value is
        // treated as the end and shows the card that holds the new component.
        if (evt.getNewValue() instanceof Boolean && (Boolean) evt.getNewValue()) {
            // Animation started.
            ((CardLayout) getMainPanel().getLayout()).show(getMainPanel(), ANIMATION_LAYER);
        } else {
            // Animation ended.
            ((CardLayout) getMainPanel().getLayout()).show(getMainPanel(), offLayer ? OFF_LAYER : LAYER);
            // The layout is revalidated after the card swap so the newly shown card gets sized and
            // painted.
            application.getApplicationFrame().validate();
            application.getApplicationFrame().repaint();
        }
    };

    /**
     * {@link PropertyChangeListener} that will be attached to {@link #flowControl}
     * to listen for stage changes.
     */
    private final PropertyChangeListener currentStageListener = evt -> {
        // The preferred direction is used for one change only. A stage change not started by
        // next/back/first/last then falls back to inferring the direction in updateStage.
        updateStage((Stage) evt.getOldValue(), (Stage) evt.getNewValue());
        preferredTransitionDirection = null;
    };

    public Workflow(Application application) {
        this(application, null);
    }

    public Workflow(Application application, FlowControl<T> flowControl) {
        super(application);
        // The setter is used so the constructor registers currentStageListener the same way later
        // changes do.
        setFlowControl(flowControl);
    }

    /**
     * @see AbstractFeature#install()
     */
    @Override
    public boolean install() {
        // The feature installs only into an empty content pane; otherwise it returns false and
        // changes nothing. The old layout is kept for uninstall.
        if (application.getContentPane().getComponentCount() == 0) {
            oldApplicationLayout = application.getContentPane().getLayout();
            application.getContentPane().setLayout(new BorderLayout());
            application.getContentPane().add(getMainPanel(), BorderLayout.CENTER);

            if (getFlowControl() != null) {
                // Activating the first stage is queued on the event thread, so it runs after
                // install has returned.
                SwingUtilities.invokeLater(this::first);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * @see AbstractFeature#uninstall()
     */
    @Override
    public boolean uninstall() {
        // Everything in the content pane is removed, not only the main panel.
        application.getContentPane().removeAll();
        application.getContentPane().setLayout(oldApplicationLayout);
        return true;
    }

    /**
     * Returns the main panel which contains the stage components.
     * @return The main panel.
     */
    protected JPanel getMainPanel() {
        // The panel is built lazily with three cards. The LAYER and OFF_LAYER cards alternate as
        // the visible stage holder, and ANIMATION_LAYER covers them during a transition.
        if (mainPanel == null) {
            CardLayout layout = new CardLayout();
            mainPanel = new JPanel(layout);
            mainPanel.setName("applicationcontent");
            mainPanel.add(layerPanel, LAYER);
            mainPanel.add(offLayerPanel, OFF_LAYER);
            mainPanel.add(animationPanel, ANIMATION_LAYER);
            layout.show(mainPanel, LAYER);
            offLayer = false;
        }

        return mainPanel;
    }

    /**
     * Returns true if a next stage is available from current stage, false otherwise.
     * @return true if there is a next avalable stage, false otherwise.
     */
    public boolean isNextStageAvailable() {
        // Whether a null next stage counts as legal is left to the flow control's
        // isLegalTransition.
        return (flowControl != null) && (flowControl.isLegalTransition(flowControl.getCurrentStage(), flowControl.getNextStage()));
    }

    /**
     * Returns true if a previous stage is available from current stage, false otherwise.
     * @return true if there is a previous avalable stage, false otherwise.
     */
    public boolean isPreviousStageAvailable() {
        return (flowControl != null) && (flowControl.isLegalTransition(flowControl.getCurrentStage(), flowControl.getPreviousStage()));
    }

    /**
     * Returns true if a first stage is available from current stage, false otherwise.
     * @return true if there is a first avalable stage, false otherwise.
     */
    public boolean isFirstStageAvailable() {
        return (flowControl != null) && (flowControl.isLegalTransition(flowControl.getCurrentStage(), flowControl.getFirstStage()));
    }

    /**
     * Returns true if a last stage is available from current stage, false otherwise.
     * @return true if there is a last avalable stage, false otherwise.
     */
    public boolean isLastStageAvailable() {
        return (flowControl != null) && (flowControl.isLegalTransition(flowControl.getCurrentStage(), flowControl.getLastStage()));
    }

    public void next() {
        if ((flowControl != null) && (isNextStageAvailable())) {
            // The direction must be set before activation, because setCurrentStage fires the event
            // and currentStageListener consumes the direction synchronously.
            preferredTransitionDirection = Direction.Forward;
            activateStage(flowControl.getNextStage());
        }
    }

    public void back() {
        if ((flowControl != null) && (isPreviousStageAvailable())) {
            preferredTransitionDirection = Direction.Backward;
            activateStage(flowControl.getPreviousStage());
        }
    }

    /**
     * Activates the first stage.
     */
    public void first() {
        if ((flowControl != null) && (isFirstStageAvailable())) {
            preferredTransitionDirection = Direction.First;
            activateStage(flowControl.getFirstStage());
        }
    }

    /**
     * Activates the last stage.
     */
    public void last() {
        if ((flowControl != null) && (isLastStageAvailable())) {
            preferredTransitionDirection = Direction.Last;
            activateStage(flowControl.getLastStage());
        }
    }

    /**
     * Returns the registered flow control.
     * @return The registered flow control.
     */
    public FlowControl<T> getFlowControl() {
        return flowControl;
    }

    /**
     * Sets the flow control and proxies property change events.
     * @param flowControl The flow control.
     */
    public void setFlowControl(FlowControl<T> flowControl) {
        // Re-setting the same instance is a no-op, which avoids removing and re-adding the
        // listener.
        if (this.flowControl == flowControl) {
            return;
        }

        if (this.flowControl != null) {
            this.flowControl.removePropertyChangeListener(FlowControl.CURRENT_STAGE, currentStageListener);
        }

        this.flowControl = flowControl;
        if (this.flowControl != null) {
            this.flowControl.addPropertyChangeListener(FlowControl.CURRENT_STAGE, currentStageListener);
        }
    }

    /**
     * Returns the state of the registered {@link FlowControl}.
     * @return The state of the registered {@link FlowControl}.
     */
    public T getState() {
        // This requires a flow control to be set; with none it throws NullPointerException.
        return getFlowControl().getState();
    }

    /**
     * Returns the {@link TransitionAnimation} used between stages.
     * @return The used transition animation or null.
     */
    public TransitionAnimation getTransitionAnimation() {
        return transitionAnimation;
    }

    /**
     * Sets the {@link TransitionAnimation} used between stages.
     * @param animation The transition animation to use. Null for no animation.
     */
    public void setTransitionAnimation(TransitionAnimation animation) {
        // The listener moves from the old animation to the new one, so only the active animation
        // drives the card switching.
        if (transitionAnimation != null) {
            transitionAnimation.removePropertyChangeListener("animating", transitionListener);
        }
        transitionAnimation = animation;
        if (transitionAnimation != null) {
            transitionAnimation.addPropertyChangeListener("animating", transitionListener);
        }
    }

    /**
     * Activates the given {@link Stage}.
     * @param stage The stage to activate.
     * @return true if the stage was activated, false otherwise.
     * @throws IllegalStateException if the {@link Feature} is not available.
     */
    protected boolean activateStage(Stage<T> stage) {
        // Activation is refused with an exception rather than false when the feature is not
        // available.
        if (!isAvailable()) {
            throw new IllegalStateException(FEATURE_IS_NOT_INSTALLED);
        }
        final boolean activated = getFlowControl().setCurrentStage(stage);
        // The preferred direction serves this activation only, also one the flow control refuses.
        preferredTransitionDirection = null;
        return activated;
    }

    /**
     * Updates the graphic components of the workflow.
     * Called by registered {@link FlowControl} on change of stage.
     * @param source The previous stage.
     * @param destination The new stage.
     */
    protected void updateStage(Stage<?> source, Stage<?> destination) {
        // This takes the current stage, not the destination. They are the same because the event
        // fires after currentStage is assigned.
        Component component = getFlowControl().getCurrentStage().getComponent();

        // Setting the off screen layer to the correct component.
        if (offLayer) {
            // This is double buffering: the new component goes onto the hidden card, then offLayer
            // flips to name that card. For example, with offLayer false, offLayerPanel is filled,
            // offLayer becomes true, and OFF_LAYER is shown.
            layerPanel.removeAll();
            layerPanel.add(component, BorderLayout.CENTER);
        } else {
            offLayerPanel.removeAll();
            offLayerPanel.add(component, BorderLayout.CENTER);
        }
        offLayer = !offLayer;

        // The very first stage (source null) and workflows without an animation switch cards
        // directly.
        if ((transitionAnimation != null) && (source != null)) {
            // Transition animation.
            animationPanel.removeAll();
            animationPanel.add(transitionAnimation.getComponent(), BorderLayout.CENTER);

            Direction direction = preferredTransitionDirection;
            // The direction is inferred in this order: destination is first stage, destination is
            // last stage, then list positions.
            if (direction == null) {
                if (destination == getFlowControl().getFirstStage()) {
                    direction = Direction.First;
                } else if (destination == getFlowControl().getLastStage()) {
                    direction = Direction.Last;
                } else {
                    int sourceIndex = -1;
                    int destinationIndex = -1;
                    List<Stage<T>> stages = getFlowControl().getAllStages();
                    // Stages are compared by identity, and the loop stops once both indices are
                    // found.
                    for (int i = 0; i < stages.size() && (sourceIndex == -1 || destinationIndex == -1); i++) {
                        if (source == stages.get(i)) {
                            sourceIndex = i;
                        }
                        if (destination == stages.get(i)) {
                            destinationIndex = i;
                        }
                    }
                    if (sourceIndex >= 0 && destinationIndex >= 0) {
                        // Equal indices (source and destination are the same stage) give Forward.
                        direction = sourceIndex > destinationIndex ? Direction.Backward : Direction.Forward;
                    } else {
                        // Custom is used when either stage is not in the flow's stage list.
                        direction = Direction.Custom;
                    }
                }
            }
            // The animation's own "animating" events then switch to and from ANIMATION_LAYER
            // through transitionListener.
            transitionAnimation.animate(source, destination, direction);
            application.getApplicationFrame().validate();
            application.getApplicationFrame().repaint();
        } else {
            // Show new component without transition animation.
            ((CardLayout) getMainPanel().getLayout()).show(getMainPanel(), offLayer ? OFF_LAYER : LAYER);
        }

    }
}
