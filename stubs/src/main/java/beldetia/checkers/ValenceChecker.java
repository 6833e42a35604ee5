// Stand-in for the outside chemistry library (no registry serves it): finds atoms with a valence no atom type allows.
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import org.openscience.cdk.atomtype.CDKAtomTypeMatcher;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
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
        IAtomContainer c = molecule.getAtomContainer();
        CDKAtomTypeMatcher matcher = CDKAtomTypeMatcher.getInstance(c.getBuilder());
        int n = 0;
        for (IAtom a : c.atoms()) {
            try {
                IAtomType t = matcher.findMatchingAtomType(c, a);
                if (t == null || "X".equals(t.getAtomTypeName())) {
                    n++;
                }
            } catch (CDKException e) {
                n++;
            }
        }
        return n == 0 ? null : result("Valence error (" + n + (n == 1 ? " atom)" : " atoms)"));
    }
}
