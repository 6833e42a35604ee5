// Stand-in for the outside chemistry library (no registry serves it): a problem found by a checker.
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;

/**
 * A problem found by a checker, with a description of what was found.
 */
public class StructureCheckerResult {

    private final StructureChecker checker;
    private final StructureCheckerErrorType errorType;
    private final String description;

    /**
     * Creates a result.
     * @param checker the checker that found the problem
     * @param errorType the kind of problem, may be null
     * @param description what was found
     */
    public StructureCheckerResult(final StructureChecker checker, final StructureCheckerErrorType errorType, final String description) {
        this.checker = checker;
        this.errorType = errorType;
        this.description = description;
    }

    /**
     * Returns the checker that found the problem.
     * @return the checker
     */
    public StructureChecker getChecker() {
        return checker;
    }

    /**
     * Returns the kind of problem.
     * @return the error type, may be null
     */
    public StructureCheckerErrorType getErrorType() {
        return errorType;
    }

    /**
     * Returns what was found.
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}
