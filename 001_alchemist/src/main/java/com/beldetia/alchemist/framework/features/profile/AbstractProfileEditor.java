package com.beldetia.alchemist.framework.features.profile;

/**
 * Base of the profile editors shown by {@link ProfileDialogFactory}, which finds the profiles and
 * their names through it.
 *
 * @param <T> type of the profiles.
 */
public abstract class AbstractProfileEditor<T> implements ProfileEditor<T> {

    /**
     * ProfileDialogFactory casts every ProfileEditor it is given to this class, so an editor shown
     * in the dialog must extend it.
     */
    protected AbstractProfileEditor() {
    }

    /**
     * Returns the name the profile is stored under.
     *
     * @param profile the profile.
     * @return the name.
     */
    protected abstract String getProfileName(T profile);

    /**
     * Returns the profile support holding the profiles.
     *
     * @return the profile support.
     */
    protected abstract ProfileSupport getProfileSupport();
}
