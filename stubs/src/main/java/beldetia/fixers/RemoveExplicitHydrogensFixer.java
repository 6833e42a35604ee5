// Stand-in for the outside chemistry library (no registry serves it): removes hydrogens drawn as atoms.
package beldetia.fixers;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Removes hydrogens drawn as atoms, keeping them as implicit hydrogens.
 */
public class RemoveExplicitHydrogensFixer extends StructureFixer {

    @Override
    protected boolean fix(final IAtomContainer container) {
        int before = container.getAtomCount();
        AtomContainerManipulator.suppressHydrogens(container);
        return container.getAtomCount() < before;
    }
}
