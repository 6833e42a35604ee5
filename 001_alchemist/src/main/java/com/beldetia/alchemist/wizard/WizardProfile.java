package com.beldetia.alchemist.wizard;

import java.util.HashMap;
import java.util.Map;

/**
 * Profile of a {@link WizardApplication}: a named workflow state, with a {@link Mode} for each
 * section of the wizard that tells how activating the profile fills that section.
 *
 * @param <T> The object type of the workflow state.
 */
public abstract class WizardProfile<T> implements Cloneable {

    /**
     * How activating a profile fills a section: Custom keeps the profile's own value, LastUsed
     * copies the last used value, and Blank resets it.
     */
    public enum Mode {
        Blank, LastUsed, Custom
    }

    private T workflowState;
    /**
     * Set only by the conversions below.
     */
    private boolean reserved = false;
    /**
     * A new profile keeps its own (fresh) value in every section, as its editor shows it.
     */
    private Mode defaultMode = Mode.Custom;
    private Map<String, Mode> modes = new HashMap<>();

    protected WizardProfile(final T state) {
        workflowState = state;
    }

    /**
     * Returns the workflow state of the profile.
     * @return The workflow state.
     */
    public T getWorkflowState() {
        return workflowState;
    }

    /**
     * Sets the workflow state of the profile.
     * @param state The workflow state.
     */
    public void setWorkflowState(final T state) {
        workflowState = state;
    }

    /**
     * Returns the name of the profile.
     * @return The name of the profile.
     */
    public abstract String getName();

    /**
     * Sets the name of the profile.
     * @param name The name of the profile.
     */
    public abstract void setName(String name);

    /**
     * Returns whether this is one of the reserved profiles "Blank" and "Last Used".
     * @return true for a reserved profile.
     */
    public boolean isReserved() {
        return reserved;
    }

    /**
     * Returns the mode of a section; never null.
     * @param key The key of the section.
     * @return The mode of the section; the profile's default mode when none is set.
     */
    protected Mode getMode(final String key) {
        final Mode mode = modes.get(key);
        // A section with no mode, or with null stored, gets the profile's default mode.
        return mode == null ? defaultMode : mode;
    }

    /**
     * Sets the mode of a section.
     * @param key The key of the section.
     * @param mode The mode; null gives the default mode.
     */
    protected void setMode(final String key, final Mode mode) {
        modes.put(key, mode);
    }

    /**
     * Returns a copy of the profile with its own modes.
     * @return A copy of the profile.
     */
    @Override
    public WizardProfile<T> clone() {
        try {
            @SuppressWarnings("unchecked")
            final WizardProfile<T> clone = (WizardProfile<T>) super.clone();
            // super.clone copies fields shallowly; a new map keeps the copy's modes apart from the
            // original's, while the workflow state is still shared.
            clone.modes = new HashMap<>(modes);
            return clone;
        } catch (final CloneNotSupportedException e) {
            // Cannot happen, since this class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes the profile the reserved "Last Used" profile, which keeps its own values in every
     * section.
     * @param <P> The type of the profile.
     * @param profile The profile to convert.
     * @return The converted profile.
     */
    public static <P extends WizardProfile<?>> P convertToLastUsedProfile(final P profile) {
        // Custom, because this profile keeps its own values in every section.
        return convert(profile, "Last Used", Mode.Custom);
    }

    /**
     * Makes the profile the reserved "Blank" profile, which resets every section.
     * @param <P> The type of the profile.
     * @param profile The profile to convert.
     * @return The converted profile.
     */
    public static <P extends WizardProfile<?>> P convertToBlankProfile(final P profile) {
        return convert(profile, "Blank", Mode.Blank);
    }

    private static <P extends WizardProfile<?>> P convert(final P profile, final String name, final Mode mode) {
        // Viewed as WizardProfile, because private fields cannot be reached through the type
        // variable P.
        final WizardProfile<?> converted = profile;
        converted.setName(name);
        converted.reserved = true;
        // Cleared, so every section falls back to the new default mode.
        converted.modes.clear();
        converted.defaultMode = mode;
        // Returns the same instance, changed in place, not a copy.
        return profile;
    }
}
