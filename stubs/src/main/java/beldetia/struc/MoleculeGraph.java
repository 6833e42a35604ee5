// Stand-in for the outside chemistry library (no registry serves it): a molecular graph held in a CDK atom container.
package beldetia.struc;

import org.openscience.cdk.geometry.GeometryUtil;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

/**
 * The base molecular graph: a CDK atom container.
 */
public class MoleculeGraph {

    private IAtomContainer container = SilentChemObjectBuilder.getInstance().newAtomContainer();

    /**
     * Returns the CDK atom container of this graph.
     * @return the atom container
     */
    public IAtomContainer getAtomContainer() {
        return container;
    }

    /**
     * Replaces the CDK atom container of this graph.
     * @param container the new atom container
     */
    public void setAtomContainer(final IAtomContainer container) {
        this.container = container;
    }

    /**
     * Returns the dimension of the coordinates: 0 (none), 2 or 3.
     * @return the dimension
     */
    public int getDim() {
        return dim(container);
    }

    /**
     * Returns the dimension of the coordinates of a container.
     * @param c the container
     * @return 0, 2 or 3
     */
    protected static int dim(final IAtomContainer c) {
        if (c.getAtomCount() == 0) {
            return 0;
        }
        return GeometryUtil.has2DCoordinates(c) ? 2 : GeometryUtil.has3DCoordinates(c) ? 3 : 0;
    }
}
