// Stand-in for the outside chemistry library (no registry serves it): finds atoms with a mass number set.
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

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
        return countAtoms(molecule, (c, a) -> a.getMassNumber() != null, "Isotopes");
    }
}
