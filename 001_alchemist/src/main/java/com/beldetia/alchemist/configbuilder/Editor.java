package com.beldetia.alchemist.configbuilder;

import java.awt.Component;

/**
 * Edits {@link Item}s of one kind.
 * @param <T> The type of the edited items.
 */
public interface Editor<T extends Item> {

    /**
     * Returns the component that edits the given item. The same component may be returned for
     * every item.
     * @param item The item to edit.
     * @return The editor component showing the item.
     */
    public Component getEditorComponent(T item);
}
