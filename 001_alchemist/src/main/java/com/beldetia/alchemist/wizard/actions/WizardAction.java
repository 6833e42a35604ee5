package com.beldetia.alchemist.wizard.actions;

import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.wizard.WizardApplication;

import javax.swing.AbstractAction;

/**
 * Base class of the wizard's actions.
 */
abstract class WizardAction extends AbstractAction {

    private static final long serialVersionUID = -3172539021584113650L;

    /**
     * Returns the application, which the action configurer stores in the action's values under the
     * Application class name.
     *
     * @return the application of this action
     */
    protected Application getApplication() {
        // Returns null when no application has been stored under this key.
        return (Application) getValue(Application.class.getName());
    }

    /**
     * Returns the application as a wizard.
     *
     * @return the wizard of this action
     */
    protected WizardApplication<?> getWizard() {
        // Throws ClassCastException when the application is not a WizardApplication.
        return (WizardApplication<?>) getApplication();
    }
}
