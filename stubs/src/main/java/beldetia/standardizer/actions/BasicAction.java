// Stand-in for the outside chemistry library (no registry serves it): the built-in standardizer actions, done by CDK.
package beldetia.standardizer.actions;

import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerActionDescriptor;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.graph.ConnectedComponents;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.graph.GraphUtil;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.tools.CDKHydrogenAdder;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * A built-in standardizer action without parameters; its {@link Kind} says what it does.
 */
public class BasicAction extends StandardizerAction {

    /** The work of an action on a CDK structure; returns true when it changed it. */
    private interface Step {
        boolean apply(IAtomContainer mol) throws Exception;
    }

    /**
     * The built-in actions, with their texts and their work.
     */
    public enum Kind {
        /** Marks aromatic rings. */
        AROMATIZE("Aromatize", "Aromatize", "Aromaticity", "Marks aromatic rings",
                "Finds the aromatic rings (Daylight model) and marks their atoms and bonds aromatic.", mol -> {
                    final String before = aromaticFlags(mol);
                    new Aromaticity(Aromaticity.Model.Daylight, Cycles.or(Cycles.all(), Cycles.all(6))).apply(mol);
                    return !before.equals(aromaticFlags(mol));
                }),
        /** Writes aromatic rings as alternating single and double bonds. */
        DEAROMATIZE("Dearomatize", "Dearomatize", "Aromaticity", "Writes aromatic rings in Kekule form",
                "Gives aromatic rings alternating single and double bonds and clears the aromatic marks.", mol -> {
                    final String before = aromaticFlags(mol);
                    Kekulization.kekulize(mol);
                    for (IAtom atom : mol.atoms()) {
                        atom.setIsAromatic(false);
                    }
                    for (IBond bond : mol.bonds()) {
                        bond.setIsAromatic(false);
                    }
                    return !before.equals(aromaticFlags(mol));
                }),
        /** Turns implicit hydrogens into hydrogen atoms. */
        ADD_EXPLICIT_H("Add Explicit Hydrogens", "AddExplicitHydrogens", "Hydrogens", "Adds hydrogen atoms",
                "Turns the implicit hydrogens of every atom into hydrogen atoms.", mol -> {
                    final int count = mol.getAtomCount();
                    addMissingHydrogenCounts(mol);
                    AtomContainerManipulator.convertImplicitToExplicitHydrogens(mol);
                    return mol.getAtomCount() != count;
                }),
        /** Turns hydrogen atoms into implicit hydrogens. */
        REMOVE_EXPLICIT_H("Remove Explicit Hydrogens", "RemoveExplicitHydrogens", "Hydrogens",
                "Removes hydrogen atoms", "Turns hydrogen atoms into implicit hydrogens where no information is lost.",
                mol -> {
                    final int count = mol.getAtomCount();
                    addMissingHydrogenCounts(mol);
                    return AtomContainerManipulator.suppressHydrogens(mol).getAtomCount() != count;
                }),
        /** Removes every stereo mark. */
        CLEAR_STEREO("Clear Stereo", "ClearStereo", "Stereo", "Removes stereo information",
                "Removes the stereo elements and the wedge and hash bond marks.", mol -> {
                    boolean changed = mol.stereoElements().iterator().hasNext();
                    mol.setStereoElements(new ArrayList<>());
                    for (IBond bond : mol.bonds()) {
                        if (STEREO_DISPLAYS.contains(bond.getDisplay())) {
                            bond.setDisplay(IBond.Display.Solid);
                            changed = true;
                        }
                    }
                    return changed;
                }),
        /** Keeps only the fragment with the most atoms. */
        KEEP_LARGEST_FRAGMENT("Keep Largest Fragment", "KeepLargestFragment", "Fragments",
                "Removes all but the largest fragment",
                "Keeps the fragment with the most heavy atoms (the first one on a tie) and removes the others.", mol -> {
                    final int[] parts = new ConnectedComponents(GraphUtil.toAdjList(mol)).components();
                    final int[] size = new int[mol.getAtomCount() + 1];
                    int largest = parts.length > 0 ? parts[0] : 0;
                    for (int i = 0; i < parts.length; i++) {
                        if (mol.getAtom(i).getAtomicNumber() == null || mol.getAtom(i).getAtomicNumber() != 1) {
                            size[parts[i]]++;
                        }
                    }
                    for (int i = 0; i < parts.length; i++) {
                        if (size[parts[i]] > size[largest]) {
                            largest = parts[i];
                        }
                    }
                    final List<IAtom> removed = new ArrayList<>();
                    for (int i = 0; i < parts.length; i++) {
                        if (parts[i] != largest) {
                            removed.add(mol.getAtom(i));
                        }
                    }
                    for (IAtom atom : removed) {
                        mol.removeAtom(atom);
                    }
                    return !removed.isEmpty();
                }),
        /** Removes charges by adding or removing hydrogens. */
        NEUTRALIZE("Neutralize", "Neutralize", "Charges", "Removes charges by moving hydrogens",
                "Takes hydrogens from positive atoms and gives hydrogens to negative N, O and S atoms, "
                        + "leaving charges that balance a charged neighbour (as in nitro groups).", mol -> {
                    addMissingHydrogenCounts(mol);
                    boolean changed = false;
                    for (IAtom atom : mol.atoms()) {
                        final int charge = atom.getFormalCharge() == null ? 0 : atom.getFormalCharge();
                        final int h = atom.getImplicitHydrogenCount() == null ? 0 : atom.getImplicitHydrogenCount();
                        if (charge == 0 || hasNeighbourCharged(mol, atom, -charge)) {
                            continue;
                        }
                        int fix = 0;
                        if (charge > 0) {
                            fix = Math.min(charge, h);
                        } else if (atom.getAtomicNumber() != null && (atom.getAtomicNumber() == 7
                                || atom.getAtomicNumber() == 8 || atom.getAtomicNumber() == 16)) {
                            fix = charge;
                        }
                        if (fix != 0) {
                            atom.setFormalCharge(charge - fix);
                            atom.setImplicitHydrogenCount(h - fix);
                            changed = true;
                        }
                    }
                    return changed;
                }),
        /** Computes new 2D coordinates. */
        CLEAN_2D("Clean 2D", "Clean2D", "Coordinates", "Computes 2D coordinates",
                "Lays the structure out again in two dimensions.", mol -> {
                    new StructureDiagramGenerator().generateCoordinates(mol);
                    return true;
                });

        private final StandardizerActionDescriptor descriptor;
        private final Step step;

        Kind(final String name, final String token, final String tag, final String description,
                final String helpText, final Step step) {
            this.descriptor = new StandardizerActionDescriptor(name, new String[] {token}, new String[] {tag},
                    description, helpText);
            this.step = step;
        }

        /**
         * Returns the descriptor of the action kind.
         * @return the descriptor
         */
        public StandardizerActionDescriptor getDescriptor() {
            return descriptor;
        }
    }

    private static final Set<IBond.Display> STEREO_DISPLAYS = EnumSet.of(IBond.Display.WedgeBegin,
            IBond.Display.WedgeEnd, IBond.Display.WedgedHashBegin, IBond.Display.WedgedHashEnd,
            IBond.Display.HollowWedgeBegin, IBond.Display.HollowWedgeEnd, IBond.Display.Up, IBond.Display.Down);

    private final Kind kind;

    /**
     * Creates a built-in action.
     * @param kind what the action does
     */
    public BasicAction(final Kind kind) {
        super(kind.getDescriptor());
        this.kind = kind;
    }

    @Override
    public StandardizerAction cloneItem() {
        return new BasicAction(kind);
    }

    @Override
    public boolean standardize(final Molecule molecule) throws Exception {
        return kind.step.apply(molecule.getAtomContainer());
    }

    private static String aromaticFlags(final IAtomContainer mol) {
        final StringBuilder flags = new StringBuilder();
        for (IAtom atom : mol.atoms()) {
            flags.append(atom.isAromatic() ? '1' : '0');
        }
        for (IBond bond : mol.bonds()) {
            flags.append(bond.isAromatic() ? '1' : '0').append(bond.getOrder());
        }
        return flags.toString();
    }

    private static void addMissingHydrogenCounts(final IAtomContainer mol) throws Exception {
        for (IAtom atom : mol.atoms()) {
            if (atom.getImplicitHydrogenCount() == null) {
                AtomContainerManipulator.percieveAtomTypesAndConfigureUnsetProperties(mol);
                CDKHydrogenAdder.getInstance(mol.getBuilder()).addImplicitHydrogens(mol);
                return;
            }
        }
    }

    private static boolean hasNeighbourCharged(final IAtomContainer mol, final IAtom atom, final int sign) {
        for (IAtom other : mol.getConnectedAtomsList(atom)) {
            if (other.getFormalCharge() != null && other.getFormalCharge() * sign > 0) {
                return true;
            }
        }
        return false;
    }
}
