package com.beldetia.alchemist.configbuilder;

/**
 * Finds the {@link Editor} of an {@link Item}.
 */
public interface EditorProvider {

    /**
     * Returns the editor of the given item.
     * @param item The item to edit.
     * @return The editor, or null if the item has none.
     */
    public Editor<Item> getEditor(Item item);
}
