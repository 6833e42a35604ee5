// Stand-in for the outside chemistry library (no registry serves it): runs checkers and fixers on a molecule.
package beldetia.checkers.runner;

import beldetia.struc.Molecule;

/**
 * Runs the configured checkers and fixers on one molecule at a time.
 */
public interface CheckerRunner {

    /**
     * Sets the molecule to check and fix.
     * @param molecule the molecule, changed by fixing
     */
    void setMolecule(Molecule molecule);

    /**
     * Checks, fixes and checks again.
     * @return true when no problem remains
     */
    boolean fix();

    /**
     * Returns whether a check is running.
     * @return true while checking
     */
    boolean isChecking();

    /**
     * Stops a running check.
     */
    void cancel();
}
