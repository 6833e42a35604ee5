// Stand-in for the outside chemistry library (no registry serves it): the error for unreadable or unwritable records.
package beldetia.formats;

import java.io.IOException;

/**
 * Thrown when a record cannot be read or written in a format.
 */
public class MolFormatException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     * @param message the message
     */
    public MolFormatException(final String message) {
        super(message);
    }

    /**
     * Creates the exception.
     * @param message the message
     * @param cause the cause, may be null
     */
    public MolFormatException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
