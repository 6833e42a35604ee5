package com.beldetia.alchemist.framework.features.actionsupport;

import com.beldetia.alchemist.framework.application.Application;

import javax.swing.Action;

/**
 * Configures the actions a {@link DefaultActionProvider} creates: puts the application into each
 * action under {@code Application.class.getName()}.
 */
public class DefaultActionConfigurer {

    protected final Application application;

    public DefaultActionConfigurer(final Application application) {
        this.application = application;
    }

    /**
     * Configures a newly created action.
     *
     * @param action the action.
     */
    public void configure(final Action action) {
        // Code that wants the application back from an action must read it under this same key,
        // the Application class name.
        action.putValue(Application.class.getName(), application);
    }
}
