package com.beldetia.alchemist.framework.features.workflow;

/**
 * {@link FlowControl} whose stages follow each other in the order they were added.
 * Any earlier stage may be reached, but going forward only leads to the next stage,
 * and only while the current stage is valid.
 * @param <T> The object type of the state of the flow.
 */
public class SimpleFlowControl<T> extends AbstractFlowControl<T> {

    /**
     * Constructs a flow control for the given state.
     * @param state The state the flow control handles.
     */
    public SimpleFlowControl(final T state) {
        super(state);
    }

    /**
     * @see FlowControl#getNextStage()
     */
    @Override
    public Stage<T> getNextStage() {
        final int index = stages.indexOf(currentStage);
        // Null when the current stage is the last one or is not among the stages, for example null
        // before any stage is entered.
        return index >= 0 && index + 1 < stages.size() ? stages.get(index + 1) : null;
    }

    /**
     * @see FlowControl#getPreviousStage()
     */
    @Override
    public Stage<T> getPreviousStage() {
        final int index = stages.indexOf(currentStage);
        // Null at the first stage, or when the current stage is not among the stages.
        return index > 0 ? stages.get(index - 1) : null;
    }

    /**
     * @see FlowControl#getFirstStage()
     */
    @Override
    public Stage<T> getFirstStage() {
        return stages.isEmpty() ? null : stages.get(0);
    }

    /**
     * @see FlowControl#getLastStage()
     */
    @Override
    public Stage<T> getLastStage() {
        return stages.isEmpty() ? null : stages.get(stages.size() - 1);
    }

    /**
     * @see FlowControl#isLegalTransition(Stage, Stage)
     */
    @Override
    public boolean isLegalTransition(final Stage<?> source, final Stage<?> target) {
        final int targetIndex = stages.indexOf(target);
        // A target outside this flow is never legal.
        if (targetIndex < 0) {
            return false;
        }
        // Without a source, any stage of the flow may be entered.
        if (source == null) {
            return true;
        }
        final int sourceIndex = stages.indexOf(source);
        // Example: from stage 2, stages 0 to 2 are legal, stage 3 only while stage 2 is valid, and
        // stage 4 never. A source outside the flow gets index -1, so only stage 0 can be reached,
        // and only while that source is valid.
        return targetIndex <= sourceIndex || (targetIndex == sourceIndex + 1 && source.isValid());
    }
}
