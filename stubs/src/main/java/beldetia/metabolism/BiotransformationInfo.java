// Stand-in for the outside chemistry library (no registry serves it): the name and example of a
// biotransformation, taken from its library reaction.
package beldetia.metabolism;

import beldetia.formats.MolFormatException;
import beldetia.struc.RxnMolecule;

/**
 * The displayable description of one biotransformation.
 */
public class BiotransformationInfo {

    /**
     * The name of the biotransformation.
     */
    public String name;

    /**
     * An example reaction of the biotransformation, or null.
     */
    public RxnMolecule example;

    /**
     * Returns the description of a library reaction.
     *
     * @param reaction the library reaction
     * @return its name and its example (the reaction itself)
     * @throws MolFormatException if the reaction can not be used as a biotransformation
     */
    public static BiotransformationInfo create(final RxnMolecule reaction) throws MolFormatException {
        try {
            Metabolizer.toSmirks(reaction);
        } catch (final MetabolizerException e) {
            throw new MolFormatException(e.getMessage());
        }
        final BiotransformationInfo info = new BiotransformationInfo();
        info.name = Metabolizer.nameOf(reaction);
        info.example = reaction;
        return info;
    }
}
