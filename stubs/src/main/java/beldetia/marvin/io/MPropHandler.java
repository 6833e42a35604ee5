// Stand-in for the outside chemistry library (no registry serves it): reads molecule properties as text.
package beldetia.marvin.io;

import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

/**
 * Reads molecule properties as text.
 */
public final class MPropHandler {

    private MPropHandler() {
    }

    /**
     * Returns a property value as text.
     * @param properties the property container
     * @param key the property name
     * @return the text, or null when the property is absent
     */
    public static String convertToString(final MPropertyContainer properties, final String key) {
        Object v = properties.get(key);
        return v == null ? null : v.toString();
    }

    /**
     * Returns a property of a molecule as text.
     * @param mol the molecule
     * @param key the property name
     * @return the text, or null when the property is absent
     */
    public static String getPropertyString(final MoleculeGraph mol, final String key) {
        return mol instanceof Molecule ? convertToString(((Molecule) mol).properties(), key) : null;
    }
}
