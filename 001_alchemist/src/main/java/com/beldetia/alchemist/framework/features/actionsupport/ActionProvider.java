package com.beldetia.alchemist.framework.features.actionsupport;

import javax.swing.Action;

/**
 * Source of actions and popup menu definitions, by id.
 */
public interface ActionProvider {

    /**
     * Returns the provider's one instance of the action.
     *
     * @param id the action id.
     * @return the action, or {@code null} if the provider has none of that id.
     */
    Action getAction(String id);

    /**
     * Returns the action ids of the popup menu's items, with {@code null} for a separator.
     *
     * @param id the popup menu id.
     * @return the item ids, or {@code null} if the provider has no popup of that id.
     */
    String[] getPopupMenu(String id);
}
