package com.beldetia.alchemist.framework.features.workflow;

/**
 * Thrown by a {@link Stage} that refuses to be entered or left.
 */
public class TransitionVetoException extends Exception {

    /**
     * Fixed, so the serialized form stays compatible while the class is unchanged.
     */
    private static final long serialVersionUID = 2406339741637352270L;

    /**
     * Constructs a veto with the given reason.
     * @param message The reason of the veto.
     */
    public TransitionVetoException(final String message) {
        super(message);
    }
}
