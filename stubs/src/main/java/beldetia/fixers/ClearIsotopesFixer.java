// Stand-in for the outside chemistry library (no registry serves it): clears the mass numbers of atoms.
package beldetia.fixers;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;

/**
 * Clears the mass numbers of atoms.
 */
public class ClearIsotopesFixer extends StructureFixer {

    @Override
    protected boolean fix(final IAtomContainer container) {
        boolean changed = false;
        for (IAtom a : container.atoms()) {
            if (a.getMassNumber() != null) {
                a.setMassNumber(null);
                changed = true;
            }
        }
        return changed;
    }
}
