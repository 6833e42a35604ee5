// Stand-in for the outside chemistry library (no registry serves it): finds hydrogens drawn as atoms.
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;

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
        IAtomContainer c = molecule.getAtomContainer();
        int n = 0;
        for (IAtom a : c.atoms()) {
            if (a.getAtomicNumber() != null && a.getAtomicNumber() == 1) {
                n++;
            }
        }
        return n == 0 ? null : result("Explicit hydrogens (" + n + ")");
    }
}
