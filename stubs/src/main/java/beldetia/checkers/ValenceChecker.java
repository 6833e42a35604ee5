// Stand-in for the outside chemistry library (no registry serves it): finds atoms with a valence no atom type allows.
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import org.openscience.cdk.atomtype.CDKAtomTypeMatcher;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomType;

/**
 * Finds atoms with a valence no atom type allows.
 */
public class ValenceChecker extends AbstractStructureChecker {

    @Override
    public StructureCheckerErrorType getErrorType() {
        return StructureCheckerErrorType.VALENCE;
    }

    @Override
    public StructureCheckerResult check(final Molecule molecule) {
        CDKAtomTypeMatcher matcher = CDKAtomTypeMatcher.getInstance(molecule.getAtomContainer().getBuilder());
        return countAtoms(molecule, (c, a) -> {
            try {
                IAtomType t = matcher.findMatchingAtomType(c, a);
                return t == null || "X".equals(t.getAtomTypeName());
            } catch (CDKException e) {
                return true;
            }
        }, "Valence errors");
    }
}
