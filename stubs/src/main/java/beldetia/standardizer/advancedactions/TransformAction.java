// Stand-in for the outside chemistry library (no registry serves it): a standardizer action applying a SMIRKS with CDK.
package beldetia.standardizer.advancedactions;

import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerActionDescriptor;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemObject;
import org.openscience.cdk.smirks.Smirks;
import org.openscience.cdk.smirks.SmirksTransform;

/**
 * Applies a reaction SMIRKS to every non-overlapping match in the molecule. Its user-given ID is its name.
 */
public class TransformAction extends StandardizerAction {

    /** The name of the property change fired by {@link #setID(String)}. */
    public static final String ID_PROPERTY = "ID";
    /** The name of the property change fired by {@link #setSmirks(String)}. */
    public static final String SMIRKS_PROPERTY = "SMIRKS";

    private static final StandardizerActionDescriptor DESCRIPTOR = new StandardizerActionDescriptor("Transform",
            new String[] {"Transform"}, new String[] {"Transformation"}, "Applies a reaction SMIRKS",
            "Applies the transformation given as a reaction SMIRKS to every match in the molecule.");

    private String id;
    private String smirks;
    private SmirksTransform transform;

    /**
     * Creates a transform.
     * @param id the user-given ID, may be null
     * @param smirks the reaction SMIRKS, may be null
     */
    public TransformAction(final String id, final String smirks) {
        super(DESCRIPTOR);
        this.id = id;
        setSmirks(smirks);
    }

    @Override
    public String getID() {
        return id;
    }

    /**
     * Sets the user-given ID and fires {@link #ID_PROPERTY}.
     * @param id the new ID
     */
    public void setID(final String id) {
        final String old = this.id;
        this.id = id;
        changeSupport.firePropertyChange(ID_PROPERTY, old, id);
    }

    /**
     * Returns the reaction SMIRKS.
     * @return the SMIRKS, may be null
     */
    public String getSmirks() {
        return smirks;
    }

    /**
     * Sets the reaction SMIRKS and fires {@link #SMIRKS_PROPERTY}; a SMIRKS CDK cannot read makes the action invalid.
     * @param smirks the new SMIRKS
     */
    public final void setSmirks(final String smirks) {
        final String old = this.smirks;
        this.smirks = smirks;
        transform = compile(smirks);
        changeSupport.firePropertyChange(SMIRKS_PROPERTY, old, smirks);
    }

    /**
     * Returns the compiled SMIRKS, or null when it is missing or CDK cannot read it.
     * @param smirks the SMIRKS
     * @return the transform, or null
     */
    public static SmirksTransform compile(final String smirks) {
        try {
            return smirks == null || smirks.trim().isEmpty() ? null : Smirks.compile(smirks.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public boolean isValid() {
        return transform != null;
    }

    @Override
    public StandardizerAction cloneItem() {
        return new TransformAction(id, smirks);
    }

    @Override
    public boolean standardize(final Molecule molecule) {
        if (transform == null) {
            throw new IllegalStateException("Invalid SMIRKS in transform " + id + ": " + smirks);
        }
        // CDK marks aromaticity while matching; the marks of the atoms and bonds that were there are put back.
        final IAtomContainer mol = molecule.getAtomContainer();
        final List<IChemObject> objects = new ArrayList<>();
        final List<Boolean> aromatic = new ArrayList<>();
        for (IAtom atom : mol.atoms()) {
            objects.add(atom);
            aromatic.add(atom.isAromatic());
        }
        for (IBond bond : mol.bonds()) {
            objects.add(bond);
            aromatic.add(bond.isAromatic());
        }
        final boolean changed = transform.apply(mol);
        for (int i = 0; i < objects.size(); i++) {
            objects.get(i).setFlag(IChemObject.AROMATIC, aromatic.get(i));
        }
        return changed;
    }
}
