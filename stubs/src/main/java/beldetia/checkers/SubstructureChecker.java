// Stand-in for the outside chemistry library (no registry serves it): reports a match of a SMARTS query.
package beldetia.checkers;

import beldetia.checkers.result.ExternalStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.smarts.SmartsPattern;

/**
 * Reports a match of its SMARTS query (parameter "smarts") as an external result with its error code. It can be renamed.
 */
public class SubstructureChecker extends AbstractStructureChecker {

    /** The name of the SMARTS parameter. */
    public static final String SMARTS = "smarts";

    @Override
    public StructureCheckerErrorType getErrorType() {
        return StructureCheckerErrorType.EXTERNAL;
    }

    @Override
    public boolean isValid() {
        return pattern() != null;
    }

    @Override
    public StructureCheckerResult check(final Molecule molecule) {
        SmartsPattern p = pattern();
        if (p == null) {
            return null;
        }
        IAtomContainer c = molecule.clone().getAtomContainer();
        int n = p.matchAll(c).uniqueAtoms().count();
        if (n == 0) {
            return null;
        }
        String name = getDescriptor().getCustomName() != null ? getDescriptor().getCustomName() : getDescriptor().getName();
        return new ExternalStructureCheckerResult(this, getErrorCode() == null ? getDescriptor().getName() : getErrorCode(), name + " found (" + n + (n == 1 ? " match)" : " matches)"));
    }

    private SmartsPattern pattern() {
        String s = getParameters().get(SMARTS);
        try {
            return s == null || s.trim().isEmpty() ? null : SmartsPattern.create(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
