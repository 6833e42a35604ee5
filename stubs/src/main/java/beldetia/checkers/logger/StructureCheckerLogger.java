// Stand-in for the outside chemistry library (no registry serves it): receives the events of a checker run.
package beldetia.checkers.logger;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * Receives the events of a checker run: the first check, each fix, and the last check of a molecule.
 */
public interface StructureCheckerLogger {

    /**
     * Called with the problems found before fixing.
     * @param molecule the molecule
     * @param results the problems
     */
    void onFirstCheck(Molecule molecule, List<StructureCheckerResult> results);

    /**
     * Called after a fixer was applied.
     * @param original the molecule before the fix
     * @param fixed the molecule after the fix
     * @param result the problem
     * @param fixer the fixer, null for a manual fix
     * @param success whether the fix succeeded
     */
    void onFix(Molecule original, Molecule fixed, StructureCheckerResult result, StructureFixer fixer, boolean success);

    /**
     * Called with the problems that remain.
     * @param molecule the molecule
     * @param results the problems
     */
    void onLastCheck(Molecule molecule, List<StructureCheckerResult> results);
}
