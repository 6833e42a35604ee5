package com.beldetia.alchemist.structurechecker;

import com.beldetia.alchemist.framework.features.profile.Profile;
import com.beldetia.alchemist.structurechecker.workflow.StructureCheckerState;
import com.beldetia.alchemist.wizard.WizardProfile;

/**
 * <p>StructureCheckerProfile class.</p>
 */
@Profile
public class StructureCheckerProfile extends WizardProfile<StructureCheckerState> {
    /**
     * Keys used to store each section's Mode in the WizardProfile; changing a value would stop
     * stored profiles from mapping to that section.
     */
    private static final String INPUT_MODE = "inputMode";
    private static final String CHECKER_CONFIG = "checkerConfigurationMode";
    private static final String RUN_OPTIONS = "runOptions";
    private static final String REPORT_MODE = "reportMode";
    private static final String OUTPUT_MODE = "outputMode";
    private static final String ERROR_MODE = "errorMode";
    
    /**
     * Kept in this class and copied explicitly in clone.
     */
    protected String name = null;

    /**
     * <p>Constructor for StructureCheckerProfile.</p>
     */
    public StructureCheckerProfile() {
        // Starts with no state and no name; getState returns null until setState is called.
        this(null, null);
    }
    
    /**
     * <p>Constructor for StructureCheckerProfile.</p>
     *
     * @param state a {@link com.beldetia.alchemist.structurechecker.workflow.StructureCheckerState} object.
     * @param profileName a {@link java.lang.String} object.
     */
    public StructureCheckerProfile(StructureCheckerState state, String profileName) {
        super(state);
        this.name = profileName;
    }

    /**
     * <p>getState.</p>
     *
     * @return a {@link com.beldetia.alchemist.structurechecker.workflow.StructureCheckerState} object.
     */
    public StructureCheckerState getState() {
        return super.getWorkflowState();
    }

    /**
     * <p>setState.</p>
     *
     * @param state a {@link com.beldetia.alchemist.structurechecker.workflow.StructureCheckerState} object.
     */
    public void setState(StructureCheckerState state) {
        super.setWorkflowState(state);
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return name;
    }

    /** {@inheritDoc} */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * <p>getInputFileMode.</p>
     *
     * @return a {@link com.beldetia.alchemist.wizard.WizardProfile.Mode} object.
     */
    public Mode getInputFileMode() {
        return getMode(INPUT_MODE);
    }

    /**
     * <p>Setter for the field <code>inputFileMode</code>.</p>
     *
     * @param mode a {@link com.beldetia.alchemist.wizard.WizardProfile.Mode} object.
     */
    public void setInputFileMode(Mode mode) {
        setMode(INPUT_MODE, mode);
    }

    /**
     * <p>Getter for the field <code>checkerConfigurationMode</code>.</p>
     *
     * @return a {@link com.beldetia.alchemist.wizard.WizardProfile.Mode} object.
     */
    public Mode getCheckerConfigurationMode() {
        return getMode(CHECKER_CONFIG);
    }

    /**
     * <p>Setter for the field <code>checkerConfigurationMode</code>.</p>
     *
     * @param mode a {@link com.beldetia.alchemist.wizard.WizardProfile.Mode} object.
     */
    public void setCheckerConfigurationMode(Mode mode) {
        setMode(CHECKER_CONFIG, mode);
    }

    /**
     * <p>getRunOptionsMode.</p>
     *
     * @return a {@link com.beldetia.alchemist.wizard.WizardProfile.Mode} object.
     */
    public Mode getRunOptionsMode() {
        return getMode(RUN_OPTIONS);
    }

    /**
     * <p>Setter for the field <code>runOptionsMode</code>.</p>
     *
     * @param mode a {@link com.beldetia.alchemist.wizard.WizardProfile.Mode} object.
     */
    public void setRunOptionsMode(Mode mode) {
        setMode(RUN_OPTIONS, mode);
    }

    /**
     * <p>getReportMode.</p>
     *
     * @return a {@link com.beldetia.alchemist.wizard.WizardProfile.Mode} object.
     */
    public Mode getReportMode() {
        return getMode(REPORT_MODE);
    }

    /**
     * <p>Setter for the field <code>reportMode</code>.</p>
     *
     * @param mode a {@link com.beldetia.alchemist.wizard.WizardProfile.Mode} object.
     */
    public void setReportMode(Mode mode) {
        setMode(REPORT_MODE, mode);
    }

    /**
     * <p>getOutputMode.</p>
     *
     * @return a {@link com.beldetia.alchemist.wizard.WizardProfile.Mode} object.
     */
    public Mode getOutputMode() {
        return getMode(OUTPUT_MODE);
    }

    /**
     * <p>Setter for the field <code>outputMode</code>.</p>
     *
     * @param mode a {@link com.beldetia.alchemist.wizard.WizardProfile.Mode} object.
     */
    public void setOutputMode(Mode mode) {
        setMode(OUTPUT_MODE, mode);
    }

    /**
     * <p>getErrorMode.</p>
     *
     * @return a {@link com.beldetia.alchemist.wizard.WizardProfile.Mode} object.
     */
    public Mode getErrorMode() {
        return getMode(ERROR_MODE);
    }

    /**
     * <p>Setter for the field <code>errorMode</code>.</p>
     *
     * @param mode a {@link com.beldetia.alchemist.wizard.WizardProfile.Mode} object.
     */
    public void setErrorMode(Mode mode) {
        setMode(ERROR_MODE, mode);
    }

    /** {@inheritDoc} */
    @Override
    public StructureCheckerProfile clone() {
        // The workflow state is replaced with a cloneState copy so edits to the clone do not
        // change this profile; a profile without state gives a clone without state.
        StructureCheckerProfile clone = (StructureCheckerProfile) super.clone();

        clone.name = this.name;
        clone.setWorkflowState(this.getState() == null ? null : this.getState().cloneState());

        return clone;
    }
}
