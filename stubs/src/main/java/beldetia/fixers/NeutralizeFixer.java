// Stand-in for the outside chemistry library (no registry serves it): neutralizes charged atoms by hydrogens.
package beldetia.fixers;

import beldetia.checkers.ChargeChecker;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;

/**
 * Neutralizes charged atoms that are not paired with an opposite charge, by removing hydrogens from cations and adding
 * hydrogens to anions. Cations without hydrogens stay charged.
 */
public class NeutralizeFixer extends StructureFixer {

    @Override
    protected boolean fix(final IAtomContainer container) {
        boolean changed = false;
        for (IAtom a : container.atoms()) {
            if (ChargeChecker.isUnpaired(container, a)) {
                int q = a.getFormalCharge();
                int h = a.getImplicitHydrogenCount() == null ? 0 : a.getImplicitHydrogenCount();
                if (q < 0 || h >= q) {
                    a.setImplicitHydrogenCount(h - q);
                    a.setFormalCharge(0);
                    changed = true;
                }
            }
        }
        return changed;
    }
}
