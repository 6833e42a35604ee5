// Stand-in for the outside chemistry library (no registry serves it): predicts the metabolites of
// a substrate by applying each biotransformation reaction as a SMIRKS transform with CDK.
package beldetia.metabolism;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.config.Elements;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.isomorphism.Transform;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.smirks.Smirks;
import org.openscience.cdk.smirks.SmirksOption;
import org.openscience.cdk.tools.CDKHydrogenAdder;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Applies a library of single-reactant, atom-mapped biotransformation reactions to a substrate.
 */
public class Metabolizer {

    /**
     * The default biotransformation library resource.
     */
    public static final String DEFAULT_LIBRARY = "/beldetia/metabolism/defaultbiotransformations.rdf";

    /**
     * The property that names the biotransformation giving a metabolite.
     */
    public static final String BIOTRANSFORMATION = "Biotransformation";

    private static final Pattern ATOM = Pattern.compile("\\[(\\d*)([A-Za-z][a-z]?)@*(H\\d*)?([+-]\\d*)?:(\\d+)\\]");
    private static final int UNMAPPED = 900;

    private List<RxnMolecule> reactions = new ArrayList<RxnMolecule>();
    private final Map<RxnMolecule, Transform> transforms = new LinkedHashMap<RxnMolecule, Transform>();

    /**
     * Creates a metabolizer with the default library.
     *
     * @throws MetabolizerException if the default library can not be read
     */
    public Metabolizer() throws MetabolizerException {
        setReactions(null);
    }

    /**
     * Sets the biotransformation library.
     *
     * @param library the reactions to use, or null for the default library
     * @throws MetabolizerException if a reaction can not be used; the library is then left unchanged
     */
    public void setReactions(final List<RxnMolecule> library) throws MetabolizerException {
        final List<RxnMolecule> list = library == null ? readDefaultLibrary() : new ArrayList<RxnMolecule>(library);
        final Map<RxnMolecule, Transform> compiled = new LinkedHashMap<RxnMolecule, Transform>();
        for (final RxnMolecule reaction : list) {
            final Transform transform = new Transform();
            if (!Smirks.parse(transform, toSmirks(reaction), SmirksOption.RECOMPUTE_HYDROGENS,
                    SmirksOption.REMOVE_UNMAPPED_FRAGMENTS)) {
                throw new MetabolizerException("Unusable reaction " + nameOf(reaction) + ": " + transform.message(), null);
            }
            compiled.put(reaction, transform);
        }
        reactions = list;
        transforms.clear();
        transforms.putAll(compiled);
    }

    /**
     * Returns the reactions in use.
     *
     * @return the library
     */
    public List<RxnMolecule> getReactions() {
        return Collections.unmodifiableList(reactions);
    }

    /**
     * Returns the metabolites of a substrate: each distinct product of each biotransformation, named
     * after it and holding its name in the {@link #BIOTRANSFORMATION} property.
     *
     * @param substrate the substrate
     * @return the metabolites, in library order
     */
    public List<Molecule> metabolize(final Molecule substrate) {
        final List<Molecule> metabolites = new ArrayList<Molecule>();
        if (substrate == null || substrate.getAtomContainer().isEmpty()) {
            return metabolites;
        }
        final IAtomContainer container;
        try {
            container = prepare(substrate.getAtomContainer().clone());
        } catch (final CloneNotSupportedException | CDKException e) {
            return metabolites;
        }
        // Without the substrate's hybridizations, each product's hydrogens follow its own bonds.
        for (final IAtom atom : container.atoms()) {
            atom.setHybridization(null);
        }
        final SmilesGenerator generator = new SmilesGenerator(SmiFlavor.Canonical);
        for (final Map.Entry<RxnMolecule, Transform> entry : transforms.entrySet()) {
            final Map<String, IAtomContainer> products = new LinkedHashMap<String, IAtomContainer>();
            try {
                // Each product is a new copy; the prepared substrate is left as it is.
                for (final IAtomContainer product : entry.getValue().apply(container, Transform.Mode.All)) {
                    products.putIfAbsent(generator.create(product), product);
                }
            } catch (final CDKException e) {
                continue;
            }
            final String name = nameOf(entry.getKey());
            for (final IAtomContainer product : products.values()) {
                final Molecule metabolite = new Molecule();
                metabolite.setAtomContainer(product);
                metabolite.setName(name);
                metabolite.setProperty(BIOTRANSFORMATION, name);
                metabolites.add(metabolite);
            }
        }
        return metabolites;
    }

    /**
     * Returns the name of a library reaction: its name, else its "Synthesis Code".
     */
    static String nameOf(final RxnMolecule reaction) {
        if (reaction.getName() != null && !reaction.getName().trim().isEmpty()) {
            return reaction.getName().trim();
        }
        final Object code = reaction.getPropertyObject("Synthesis Code");
        return code == null ? "" : code.toString();
    }

    /**
     * Returns the SMIRKS of a single-reactant, atom-mapped reaction. Mapped atoms match by element
     * and aromaticity (and must carry a hydrogen when the reaction takes one away); unmapped reactant
     * atoms match as drawn, hydrogens included, and are removed; unmapped product atoms are added.
     */
    static String toSmirks(final RxnMolecule rxn) throws MetabolizerException {
        final IReaction reaction = rxn.getCdkReaction();
        if (reaction == null || reaction.getReactantCount() != 1 || reaction.getProductCount() < 1) {
            throw new MetabolizerException("Not a single-reactant reaction", null);
        }
        try {
            final IAtomContainer reactant = prepare(reaction.getReactants().getAtomContainer(0).clone());
            final IAtomContainer product = prepare(reaction.getProducts().getAtomContainer(0).clone());
            final Map<Integer, Integer> productHydrogens = new HashMap<Integer, Integer>();
            for (final IAtom atom : product.atoms()) {
                productHydrogens.put(map(atom), atom.getImplicitHydrogenCount());
            }
            return side(reactant, productHydrogens) + ">>" + side(product, null);
        } catch (final CloneNotSupportedException | CDKException | RuntimeException e) {
            throw new MetabolizerException("Unusable reaction: " + e.getMessage(), e);
        }
    }

    private static int map(final IAtom atom) {
        final Integer map = atom.getProperty(CDKConstants.ATOM_ATOM_MAPPING);
        return map == null ? 0 : map;
    }

    private static IAtomContainer prepare(final IAtomContainer container) throws CDKException {
        AtomContainerManipulator.percieveAtomTypesAndConfigureUnsetProperties(container);
        CDKHydrogenAdder.getInstance(container.getBuilder()).addImplicitHydrogens(container);
        Aromaticity.cdkLegacy().apply(container);
        return container;
    }

    private static String side(final IAtomContainer container, final Map<Integer, Integer> productHydrogens)
            throws CDKException {
        int unmapped = UNMAPPED;
        for (final IAtom atom : container.atoms()) {
            if (map(atom) == 0) {
                atom.setProperty(CDKConstants.ATOM_ATOM_MAPPING, unmapped++);
            }
        }
        final String smiles = new SmilesGenerator(SmiFlavor.AtomAtomMap | SmiFlavor.UseAromaticSymbols).create(container);
        final Matcher matcher = ATOM.matcher(smiles);
        final StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            final int map = Integer.parseInt(matcher.group(5));
            final String symbol = matcher.group(2);
            final String charge = matcher.group(4) == null ? "" : matcher.group(4);
            final String hydrogens = matcher.group(3) == null ? "H0" : matcher.group(3);
            final boolean aromatic = Character.isLowerCase(symbol.charAt(0));
            final String element = aromatic ? symbol : "#" + Elements.ofString(symbol).number();
            String atom;
            if (productHydrogens == null) {
                atom = "[" + element + (charge.isEmpty() ? "+0" : charge) + (map >= UNMAPPED ? "" : ":" + map) + "]";
            } else {
                final String query = "[" + element + (aromatic ? "" : ";A") + (charge.isEmpty() ? "" : ";" + charge);
                final int own = hydrogens.length() == 1 ? 1 : Integer.parseInt(hydrogens.substring(1));
                final Integer after = productHydrogens.get(map);
                atom = map >= UNMAPPED ? query + ";" + hydrogens + "]"
                        : query + (after != null && after < own ? ";!H0" : "") + ":" + map + "]";
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(atom));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static List<RxnMolecule> readDefaultLibrary() throws MetabolizerException {
        final List<RxnMolecule> library = new ArrayList<RxnMolecule>();
        try (InputStream input = Metabolizer.class.getResourceAsStream(DEFAULT_LIBRARY);
             MolImporter importer = new MolImporter(input)) {
            Molecule molecule;
            while ((molecule = importer.read()) != null) {
                library.add(RxnMolecule.getReaction(molecule));
            }
        } catch (final IOException | RuntimeException e) {
            throw new MetabolizerException("Can not read the default library", e);
        }
        return library;
    }
}
