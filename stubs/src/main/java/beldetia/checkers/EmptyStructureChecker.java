// Stand-in for the outside chemistry library (no registry serves it): finds structures without atoms.
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

/**
 * Finds structures without atoms.
 */
public class EmptyStructureChecker extends AbstractStructureChecker {

    @Override
    public StructureCheckerErrorType getErrorType() {
        return StructureCheckerErrorType.EMPTY_STRUCTURE;
    }

    @Override
    public StructureCheckerResult check(final Molecule molecule) {
        return molecule.getAtomContainer().isEmpty() ? result("Empty structure") : null;
    }
}
