package com.beldetia.alchemist.framework.application;

/**
 * A capability that can be installed into an {@link Application}. At most one instance of each
 * feature class is installed at a time; both methods run on the Event Dispatch Thread.
 */
public interface Feature {

    /**
     * Installs this feature into its application.
     *
     * @return {@code true} if the feature is installed and may be registered.
     */
    boolean install();

    /**
     * Uninstalls this feature, removing its UI elements from the application.
     *
     * @return {@code true} if the feature is removed and may be unregistered.
     */
    boolean uninstall();
}
