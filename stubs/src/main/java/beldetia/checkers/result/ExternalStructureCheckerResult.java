// Stand-in for the outside chemistry library (no registry serves it): a problem identified by an error code.
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;

/**
 * A problem identified by an error code; fixers for it are registered under that code.
 */
public class ExternalStructureCheckerResult extends StructureCheckerResult {

    private final String errorCode;

    /**
     * Creates a result.
     * @param checker the checker that found the problem
     * @param errorCode the error code
     * @param description what was found
     */
    public ExternalStructureCheckerResult(final StructureChecker checker, final String errorCode, final String description) {
        super(checker, StructureCheckerErrorType.EXTERNAL, description);
        this.errorCode = errorCode;
    }

    /**
     * Returns the error code.
     * @return the code
     */
    public String getErrorCode() {
        return errorCode;
    }
}
