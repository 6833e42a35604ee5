package com.beldetia.alchemist.framework.features;

import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.application.Feature;

/**
 * Base of the features that belong to one {@link Application}.
 */
public abstract class AbstractFeature implements Feature {

    protected final Application application;

    protected AbstractFeature(final Application application) {
        this.application = application;
    }

    /**
     * Installs nothing beyond the feature itself.
     *
     * @return {@code true}.
     */
    @Override
    public boolean install() {
        return true;
    }

    /**
     * Uninstalls nothing beyond the feature itself.
     *
     * @return {@code true}.
     */
    @Override
    public boolean uninstall() {
        return true;
    }

    /**
     * Returns whether this very instance is installed into its application.
     *
     * @return {@code true} if installed.
     */
    public boolean isAvailable() {
        // The lookup is by runtime class and compares identity, so a second instance of the same
        // class reports false while another one is registered.
        return application.getFeature(getClass()) == this;
    }
}
