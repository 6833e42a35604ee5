// Stand-in for the outside chemistry library (no registry serves it): keeps the largest fragment.
package beldetia.fixers;

import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IAtomContainerSet;

/**
 * Keeps the fragment with the most heavy atoms and removes the others.
 */
public class KeepLargestFragmentFixer extends StructureFixer {

    @Override
    protected boolean fix(final IAtomContainer container) {
        IAtomContainerSet parts = ConnectivityChecker.partitionIntoMolecules(container);
        if (parts.getAtomContainerCount() < 2) {
            return false;
        }
        IAtomContainer largest = null;
        for (IAtomContainer part : parts.atomContainers()) {
            if (largest == null || heavy(part) > heavy(largest)) {
                largest = part;
            }
        }
        for (IAtomContainer part : parts.atomContainers()) {
            if (part != largest) {
                container.remove(part);
            }
        }
        return true;
    }

    private static int heavy(final IAtomContainer c) {
        int n = 0;
        for (int i = 0; i < c.getAtomCount(); i++) {
            if (c.getAtom(i).getAtomicNumber() == null || c.getAtom(i).getAtomicNumber() != 1) {
                n++;
            }
        }
        return n;
    }
}
