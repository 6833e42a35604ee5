package com.beldetia.alchemist.standardizer;

import com.beldetia.alchemist.framework.features.profile.Profile;
import com.beldetia.alchemist.standardizer.workflow.StandardizerState;
import com.beldetia.alchemist.wizard.WizardProfile;

/**
 * Profile of the Standardizer Wizard: a state and a Mode for each section (input files,
 * configuration, output, error handling).
 */
@Profile
public class StandardizerProfile extends WizardProfile<StandardizerState> {

    /**
     * Keys of each section's Mode; stored profiles map to the sections by them.
     */
    private static final String INPUT_MODE = "inputMode";
    private static final String CONFIGURATION_MODE = "standardizerConfigurationMode";
    private static final String OUTPUT_MODE = "outputMode";
    private static final String ERROR_MODE = "errorMode";

    /**
     * Kept here rather than in the wizard state; null until set.
     */
    private String name = null;

    /**
     * Creates a profile with no state and no name, as ProfileSupport loads it.
     */
    public StandardizerProfile() {
        this(null, null);
    }

    /**
     * Creates a profile.
     *
     * @param state the workflow state
     * @param profileName the name of the profile
     */
    public StandardizerProfile(final StandardizerState state, final String profileName) {
        // The state may be null, as in a profile that ProfileSupport creates before loading it.
        super(state);
        this.name = profileName;
    }

    /**
     * Returns the workflow state.
     *
     * @return the state
     */
    public StandardizerState getState() {
        // The state lives in WizardProfile as its workflow state; these accessors only give it the
        // Standardizer type.
        return getWorkflowState();
    }

    /**
     * Sets the workflow state.
     *
     * @param state the state
     */
    public void setState(final StandardizerState state) {
        setWorkflowState(state);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Returns the Mode of the input files.
     *
     * @return the mode
     */
    public Mode getInputFileMode() {
        return getMode(INPUT_MODE);
    }

    /**
     * Sets the Mode of the input files.
     *
     * @param mode the mode
     */
    public void setInputFileMode(final Mode mode) {
        // Each Mode is stored under its section's key, so renaming a key would leave existing
        // stored profiles without that section's Mode.
        setMode(INPUT_MODE, mode);
    }

    /**
     * Returns the Mode of the standardizer configuration.
     *
     * @return the mode
     */
    public Mode getStandardizerConfigurationMode() {
        return getMode(CONFIGURATION_MODE);
    }

    /**
     * Sets the Mode of the standardizer configuration.
     *
     * @param mode the mode
     */
    public void setStandardizerConfigurationMode(final Mode mode) {
        setMode(CONFIGURATION_MODE, mode);
    }

    /**
     * Returns the Mode of the output file and format.
     *
     * @return the mode
     */
    public Mode getOutputMode() {
        return getMode(OUTPUT_MODE);
    }

    /**
     * Sets the Mode of the output file and format.
     *
     * @param mode the mode
     */
    public void setOutputMode(final Mode mode) {
        setMode(OUTPUT_MODE, mode);
    }

    /**
     * Returns the Mode of the error handling.
     *
     * @return the mode
     */
    public Mode getErrorMode() {
        return getMode(ERROR_MODE);
    }

    /**
     * Sets the Mode of the error handling.
     *
     * @param mode the mode
     */
    public void setErrorMode(final Mode mode) {
        setMode(ERROR_MODE, mode);
    }

    @Override
    public StandardizerProfile clone() {
        // The state is copied, so edits to the clone leave this profile unchanged.
        final StandardizerProfile clone = (StandardizerProfile) super.clone();
        // A null state stays null in the clone.
        clone.setState(getState() == null ? null : getState().clone());
        return clone;
    }
}
