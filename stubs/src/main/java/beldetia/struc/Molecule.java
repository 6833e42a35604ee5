// Stand-in for the outside chemistry library (no registry serves it): a molecule with a name and ordered properties.
package beldetia.struc;

/**
 * A molecule: a CDK structure with a name and an ordered name to value property map.
 */
public class Molecule extends MoleculeGraph implements Cloneable {

    private MPropertyContainer properties = new MPropertyContainer();
    private String name;

    /**
     * Returns the property container.
     * @return the properties
     */
    public MPropertyContainer properties() {
        return properties;
    }

    /**
     * Returns a property value.
     * @param key the property name
     * @return the value, or null when absent
     */
    public Object getPropertyObject(final String key) {
        return properties.get(key);
    }

    /**
     * Sets a string property; null removes it.
     * @param key the property name
     * @param value the value
     */
    public void setProperty(final String key, final String value) {
        properties.set(key, value);
    }

    /**
     * Sets a property value; null removes it.
     * @param key the property name
     * @param value the value
     */
    public void setPropertyObject(final String key, final Object value) {
        properties.set(key, value);
    }

    /**
     * Returns the name of the molecule.
     * @return the name, or null
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the molecule.
     * @param name the name
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Returns whether this record is a reaction.
     * @return false for a molecule
     */
    public boolean isReaction() {
        return false;
    }

    /**
     * Returns a deep copy of the molecule and its properties.
     * @return the copy
     */
    @Override
    public Molecule clone() {
        try {
            Molecule m = (Molecule) super.clone();
            m.properties = properties.clone();
            m.setAtomContainer(getAtomContainer().clone());
            return m;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
