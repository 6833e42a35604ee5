// Stand-in for the outside chemistry library (no registry serves it): finds charged atoms that are not paired with an opposite charge on a neighbour.
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;

/**
 * Finds charged atoms that are not paired with an opposite charge on a neighbour.
 */
public class ChargeChecker extends AbstractStructureChecker {

    @Override
    public StructureCheckerErrorType getErrorType() {
        return StructureCheckerErrorType.CHARGE;
    }

    @Override
    public StructureCheckerResult check(final Molecule molecule) {
        return countAtoms(molecule, ChargeChecker::isUnpaired, "Charged atoms");
    }

    /**
     * Returns whether an atom is charged and no neighbour carries an opposite charge (as in nitro groups or N-oxides).
     * @param c the container
     * @param a the atom
     * @return true for an unpaired charge
     */
    public static boolean isUnpaired(final IAtomContainer c, final IAtom a) {
        int q = a.getFormalCharge() == null ? 0 : a.getFormalCharge();
        if (q == 0) {
            return false;
        }
        for (IAtom b : c.getConnectedAtomsList(a)) {
            if (b.getFormalCharge() != null && b.getFormalCharge() * q < 0) {
                return false;
            }
        }
        return true;
    }
}
