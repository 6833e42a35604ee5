package com.beldetia.alchemist.configbuilder;

import java.beans.PropertyChangeSupport;

/**
 * An entry of a configuration built in a {@link com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel}.
 * Its properties ("id", "name", "icon", "description", "tags", "renamable") describe how it is shown.
 */
public interface Item {

    /**
     * Returns the value of a property.
     * @param key The name of the property.
     * @return The value, or null if the property is not set.
     */
    public Object getProperty(String key);

    /**
     * Sets the value of a property and fires its change.
     * @param key The name of the property.
     * @param value The new value.
     */
    public void setProperty(String key, Object value);

    /**
     * Returns whether a property is set.
     * @param key The name of the property.
     * @return true if the property is set.
     */
    public boolean hasProperty(String key);

    /**
     * Returns the support that fires the changes of this item.
     * @return The property change support of this item.
     */
    public PropertyChangeSupport getPropertyChangeSupport();

    /**
     * Returns whether the item is still in its default state.
     * @return true if the item has not been configured.
     */
    public boolean isDefault();

    /**
     * Returns whether the item is configured validly.
     * @return true if the item is valid.
     */
    public boolean isValid();

    /**
     * Returns whether the item can be used.
     * @return true if the item is enabled.
     */
    public boolean isEnabled();

    /**
     * Returns whether the item can be edited.
     * @return true if the item is editable.
     */
    public boolean isEditable();

    /**
     * Returns whether the item is licensed.
     * @return true if the item is licensed.
     */
    public boolean isLicensed();

    /**
     * Returns a copy of this item with its own properties and listeners.
     * @return A copy of this item.
     */
    public Item cloneItem();
}
