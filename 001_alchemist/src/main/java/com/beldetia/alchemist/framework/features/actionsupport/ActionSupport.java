package com.beldetia.alchemist.framework.features.actionsupport;

import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.AbstractFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Gives the application's actions and popup menus by id, asking its providers in order: the
 * first provider that knows an id wins.
 */
public class ActionSupport extends AbstractFeature {

    private final List<ActionProvider> providers;

    public ActionSupport(final Application application, final ActionProvider... providers) {
        super(application);
        // Copied into an ArrayList because Arrays.asList is fixed-size and addActionProvider
        // inserts into the list.
        this.providers = new ArrayList<>(Arrays.asList(providers));
    }

    /**
     * Inserts a provider at the given position; index 0 makes it win over the others.
     *
     * @param index the position.
     * @param provider the provider.
     */
    public void addActionProvider(final int index, final ActionProvider provider) {
        // Valid positions are 0 up to the current count; any other index throws
        // IndexOutOfBoundsException.
        providers.add(index, provider);
    }

    /**
     * Returns the action of the id.
     *
     * @param id the action id.
     * @return the action, or {@code null} if no provider has it.
     */
    public Action getAction(final String id) {
        for (final ActionProvider provider : providers) {
            final Action action = provider.getAction(id);
            if (action != null) {
                return action;
            }
        }
        return null;
    }

    /**
     * Builds the popup menu of the id. Each item is named after its action id; unknown action ids
     * are skipped.
     *
     * @param id the popup menu id.
     * @return the popup menu, or {@code null} if no provider defines it.
     */
    public JPopupMenu createPopupMenu(final String id) {
        // The item list comes from the first provider that defines the popup, but each item is
        // resolved through getAction across all providers, so a popup may show another provider's
        // actions.
        for (final ActionProvider provider : providers) {
            final String[] items = provider.getPopupMenu(id);
            if (items != null) {
                final JPopupMenu popup = new JPopupMenu();
                popup.setName(id);
                for (final String item : items) {
                    final Action action = item == null ? null : getAction(item);
                    // A null item is a separator. An id no provider knows adds nothing, while the
                    // separators around it stay.
                    if (item == null) {
                        popup.addSeparator();
                    } else if (action != null) {
                        final JMenuItem menuItem = popup.add(action);
                        // Naming the item after its action id lets it be found by that id.
                        menuItem.setName(item);
                    }
                }
                return popup;
            }
        }
        return null;
    }
}
