// Stand-in for the outside chemistry library (no registry serves it): the outcome of standardizing one molecule.
package beldetia.standardizer.concurrent;

import beldetia.standardizer.StandardizerAction;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * The outcome of standardizing one molecule.
 */
public class StandardizerResult {

    private final Molecule standardized;
    private final List<StandardizerAction> appliedActions;
    private final Exception exception;

    /**
     * Creates a result.
     * @param standardized the changed copy
     * @param appliedActions the actions that changed the copy
     * @param exception the exception an action threw, or null
     */
    public StandardizerResult(final Molecule standardized, final List<StandardizerAction> appliedActions,
            final Exception exception) {
        this.standardized = standardized;
        this.appliedActions = appliedActions;
        this.exception = exception;
    }

    /**
     * Returns the standardized copy; after an exception, as far as the actions got.
     * @return the standardized molecule
     */
    public Molecule getStandardized() {
        return standardized;
    }

    /**
     * Returns the actions (of the configuration) that changed the molecule, in order.
     * @return the applied actions, empty when nothing changed
     */
    public List<StandardizerAction> getAppliedActions() {
        return appliedActions;
    }

    /**
     * Returns whether an action threw an exception.
     * @return true after an exception
     */
    public boolean isExceptionOccurred() {
        return exception != null;
    }

    /**
     * Returns the exception an action threw.
     * @return the exception, or null
     */
    public Exception getOccurredException() {
        return exception;
    }
}
