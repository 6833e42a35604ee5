// Stand-in for the outside chemistry library (no registry serves it): a reaction record wrapping a CDK reaction.
package beldetia.struc;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IReaction;

/**
 * A reaction record: a CDK reaction with the name and properties of a molecule.
 */
public class RxnMolecule extends Molecule {

    private IReaction reaction;

    /**
     * Creates a reaction record.
     * @param reaction the CDK reaction
     */
    public RxnMolecule(final IReaction reaction) {
        this.reaction = reaction;
    }

    /**
     * Returns the CDK reaction.
     * @return the reaction
     */
    public IReaction getCdkReaction() {
        return reaction;
    }

    /**
     * Returns the reaction record of a read record.
     * @param molecule a record with {@code isReaction()}
     * @return the reaction, or null when the record is not a reaction
     */
    public static RxnMolecule getReaction(final Molecule molecule) {
        return molecule instanceof RxnMolecule ? (RxnMolecule) molecule : null;
    }

    /**
     * Returns the number of reactants.
     * @return the reactant count
     */
    public int getReactantCount() {
        return reaction.getReactantCount();
    }

    /**
     * Returns the number of products.
     * @return the product count
     */
    public int getProductCount() {
        return reaction.getProductCount();
    }

    /**
     * Returns true: this record is a reaction.
     * @return true
     */
    @Override
    public boolean isReaction() {
        return true;
    }

    /**
     * Returns the coordinate dimension of the reaction's molecules.
     * @return 0, 2 or 3
     */
    @Override
    public int getDim() {
        int d = 0;
        for (IAtomContainer c : reaction.getReactants()) {
            d = Math.max(d, dim(c));
        }
        for (IAtomContainer c : reaction.getProducts()) {
            d = Math.max(d, dim(c));
        }
        return d;
    }

    /**
     * Returns a deep copy of the reaction and its properties.
     * @return the copy
     */
    @Override
    public RxnMolecule clone() {
        RxnMolecule r = (RxnMolecule) super.clone();
        try {
            r.reaction = (IReaction) reaction.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }
}
