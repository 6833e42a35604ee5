// Stand-in for the outside chemistry library (no registry serves it): a document holding one molecule for the sketcher.
package beldetia.struc;

/**
 * A document for the structure editor, holding one molecule.
 */
public class MDocument {

    private final Molecule mol;

    /**
     * Creates a document.
     * @param mol the molecule, may be null
     */
    public MDocument(final Molecule mol) {
        this.mol = mol;
    }

    /**
     * Returns the molecule of the document.
     * @return the molecule, may be null
     */
    public Molecule getMol() {
        return mol;
    }
}
