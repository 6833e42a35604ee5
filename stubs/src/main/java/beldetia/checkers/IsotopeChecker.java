// Stand-in for the outside chemistry library (no registry serves it): finds atoms with a mass number set.
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;

/**
 * Finds atoms with a mass number set.
 */
public class IsotopeChecker extends AbstractStructureChecker {

    @Override
    public StructureCheckerErrorType getErrorType() {
        return StructureCheckerErrorType.ISOTOPE;
    }

    @Override
    public StructureCheckerResult check(final Molecule molecule) {
        IAtomContainer c = molecule.getAtomContainer();
        int n = 0;
        for (IAtom a : c.atoms()) {
            if (a.getMassNumber() != null) {
                n++;
            }
        }
        return n == 0 ? null : result("Isotopes (" + n + (n == 1 ? " atom)" : " atoms)"));
    }
}
