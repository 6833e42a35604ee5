// Stand-in for the outside chemistry library (no registry serves it): 2D layout through the CDK structure diagram generator.
package beldetia.calculations.clean;

import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.layout.StructureDiagramGenerator;

/**
 * Computes coordinates for molecules and reactions.
 */
public final class Cleaner {

    private Cleaner() {
    }

    /**
     * Computes 2D coordinates in place; a failure is logged and leaves the molecule as it was.
     * @param m the molecule or reaction
     * @param dim the dimension; only 2 is supported
     * @param opts cleaning options, may be null (not used)
     */
    public static void clean(final MoleculeGraph m, final int dim, final String opts) {
        try {
            StructureDiagramGenerator sdg = new StructureDiagramGenerator();
            if (m instanceof RxnMolecule) {
                sdg.generateCoordinates(((RxnMolecule) m).getCdkReaction());
            } else {
                sdg.generateCoordinates(m.getAtomContainer());
            }
        } catch (CDKException | RuntimeException e) {
            Logger.getLogger(Cleaner.class.getName()).log(Level.WARNING, "Can not clean the molecule", e);
        }
    }
}
