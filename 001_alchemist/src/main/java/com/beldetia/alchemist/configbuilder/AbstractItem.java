package com.beldetia.alchemist.configbuilder;

import java.beans.PropertyChangeSupport;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@link Item} holding its properties in a map and firing their changes.
 * A clone has its own properties and listeners.
 */
public abstract class AbstractItem implements Item, Cloneable {

    /**
     * A LinkedHashMap keeps the properties in the order they were first set.
     */
    private Map<String, Object> properties = new LinkedHashMap<>();

    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    @Override
    public Object getProperty(final String key) {
        return properties.get(key);
    }

    @Override
    public void setProperty(final String key, final Object value) {
        // put gives the old value, null if the key was not set; no event fires when old and new
        // are equal and non-null.
        final Object oldValue = properties.put(key, value);
        propertyChangeSupport.firePropertyChange(key, oldValue, value);
    }

    @Override
    public boolean hasProperty(final String key) {
        return properties.containsKey(key);
    }

    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    /**
     * Returns true; subclasses may restrict it.
     * @return true.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Returns true; subclasses may restrict it.
     * @return true.
     */
    @Override
    public boolean isLicensed() {
        return true;
    }

    /**
     * Returns a copy with its own properties and no listeners.
     * @return A copy of this item.
     * @throws CloneNotSupportedException If a subclass can not be copied.
     */
    @Override
    public AbstractItem clone() throws CloneNotSupportedException {
        final AbstractItem clone = (AbstractItem) super.clone();
        // super.clone shares the map; a new map lets the clone's changes leave the original alone,
        // though both hold the same values.
        clone.properties = new LinkedHashMap<>(properties);
        // A new support with the clone as source, so the original's listeners do not hear the
        // clone.
        clone.propertyChangeSupport = new PropertyChangeSupport(clone);
        return clone;
    }

    @Override
    public Item cloneItem() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            Logger.getLogger(AbstractItem.class.getName()).log(Level.WARNING, "Can not clone item", e);
            // Callers get null when the item can not be copied.
            return null;
        }
    }
}
