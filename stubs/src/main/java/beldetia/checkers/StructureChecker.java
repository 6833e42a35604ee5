// Stand-in for the outside chemistry library (no registry serves it): a structure checker.
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.beans.PropertyChangeListener;

/**
 * A checker that examines a molecule for one kind of problem.
 */
public interface StructureChecker {

    /**
     * Returns the descriptor holding the name, texts and fix settings.
     * @return the descriptor
     */
    StructureCheckerDescriptor getDescriptor();

    /**
     * Adds a listener of descriptor and parameter changes.
     * @param listener the listener
     */
    void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Returns whether the checker's settings are usable.
     * @return true when valid
     */
    boolean isValid();

    /**
     * Returns whether the checker can be used.
     * @return true when available
     */
    boolean isAvailable();

    /**
     * Returns an independent copy, descriptor included.
     * @return the copy
     */
    StructureChecker cloneItem();

    /**
     * Returns the kind of problem this checker reports.
     * @return the error type, null for an invalid checker
     */
    StructureCheckerErrorType getErrorType();

    /**
     * Returns the error code of an external checker.
     * @return the code, or null
     */
    String getErrorCode();

    /**
     * Checks a molecule.
     * @param molecule the molecule, not changed
     * @return the problem found, or null when there is none
     */
    StructureCheckerResult check(Molecule molecule);
}
