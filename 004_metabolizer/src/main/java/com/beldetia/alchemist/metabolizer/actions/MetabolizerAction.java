package com.beldetia.alchemist.metabolizer.actions;

import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.metabolizer.MetabolizerApplication;

import javax.swing.AbstractAction;

/**
 * Base class of the Metabolizer's actions.
 */
public abstract class MetabolizerAction extends AbstractAction {

    private static final long serialVersionUID = 4286532514637455153L;

    /**
     * Returns the application, which the action configurer stores in the action's values under the
     * Application class name.
     *
     * @return the application of this action
     */
    protected MetabolizerApplication getApplication() {
        // Returns null if the configurer has not stored the application yet. The cast fails if the
        // stored value is a different Application.
        return (MetabolizerApplication) getValue(Application.class.getName());
    }
}
