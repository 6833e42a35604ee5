// Stand-in for the outside chemistry library (no registry serves it): the ordered property map of a molecule.
package beldetia.struc;

import java.util.LinkedHashMap;

/**
 * The ordered name to value property map of a molecule.
 */
public class MPropertyContainer implements Cloneable {

    private LinkedHashMap<String, Object> map = new LinkedHashMap<>();

    /**
     * Returns the property names in insertion order.
     * @return the names
     */
    public String[] getKeys() {
        return map.keySet().toArray(new String[0]);
    }

    /**
     * Returns a property value.
     * @param key the name
     * @return the value, or null when absent
     */
    public Object get(final String key) {
        return map.get(key);
    }

    /**
     * Sets a property value; a null value removes the property.
     * @param key the name
     * @param value the value
     */
    public void set(final String key, final Object value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    /**
     * Returns a copy of the container.
     * @return the copy
     */
    @Override
    public MPropertyContainer clone() {
        MPropertyContainer c = new MPropertyContainer();
        c.map = new LinkedHashMap<>(map);
        return c;
    }
}
