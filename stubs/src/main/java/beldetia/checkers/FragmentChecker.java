// Stand-in for the outside chemistry library (no registry serves it): finds structures of more than one fragment.
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.interfaces.IAtomContainer;

/**
 * Finds structures of more than one fragment.
 */
public class FragmentChecker extends AbstractStructureChecker {

    @Override
    public StructureCheckerErrorType getErrorType() {
        return StructureCheckerErrorType.MULTIFRAGMENT;
    }

    @Override
    public StructureCheckerResult check(final Molecule molecule) {
        IAtomContainer c = molecule.getAtomContainer();
        if (c.getAtomCount() < 2 || ConnectivityChecker.isConnected(c)) {
            return null;
        }
        return result("Multiple fragments (" + ConnectivityChecker.partitionIntoMolecules(c).getAtomContainerCount() + ")");
    }
}
