// Stand-in for the outside chemistry library (no registry serves it): the error of a metabolizer
// that cannot use a biotransformation library.
package beldetia.metabolism;

/**
 * Thrown when a biotransformation library can not be used.
 */
public class MetabolizerException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param message what went wrong
     * @param cause the original error, or null
     */
    public MetabolizerException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
