// Stand-in for the outside chemistry library (no registry serves it): finds structures without atoms.
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import org.openscience.cdk.interfaces.IAtomContainer;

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
        IAtomContainer c = molecule.getAtomContainer();
        return c.getAtomCount() == 0 ? result("Empty structure") : null;
    }
}
