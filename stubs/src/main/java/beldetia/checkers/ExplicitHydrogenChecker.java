// Stand-in for the outside chemistry library (no registry serves it): finds hydrogens drawn as atoms.
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

/**
 * Finds hydrogens drawn as atoms.
 */
public class ExplicitHydrogenChecker extends AbstractStructureChecker {

    @Override
    public StructureCheckerErrorType getErrorType() {
        return StructureCheckerErrorType.EXPLICIT_H;
    }

    @Override
    public StructureCheckerResult check(final Molecule molecule) {
        return countAtoms(molecule, (c, a) -> a.getAtomicNumber() != null && a.getAtomicNumber() == 1, "Explicit hydrogens");
    }
}
