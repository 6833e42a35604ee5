package com.beldetia.alchemist.standardizer.workflow;

import com.beldetia.alchemist.framework.features.profile.Profile;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

/**
 * Workflow state of the Standardizer Wizard: the configuration XML text, the input files, the
 * output file and format, and whether errors are ignored. Stored in profiles.
 */
@Profile
public class StandardizerState {

    private String configuration = null;

    /**
     * Empty by default, but setInputFiles and the copy constructor also accept null.
     */
    private File[] inputFiles = new File[0];

    private File outputFile = null;

    private String outputFormat = null;

    private boolean ignoringErrors = false;

    /**
     * Creates an empty state.
     */
    public StandardizerState() {
    }

    /**
     * Creates a copy of the given state.
     *
     * @param state the state to copy
     */
    public StandardizerState(final StandardizerState state) {
        configuration = state.configuration;
        // The array is copied, while the File objects, being immutable, are shared.
        inputFiles = state.inputFiles == null ? null : state.inputFiles.clone();
        outputFile = state.outputFile;
        outputFormat = state.outputFormat;
        ignoringErrors = state.ignoringErrors;
    }

    /**
     * Returns the configuration XML text.
     *
     * @return the configuration, or null if none
     */
    public String getConfiguration() {
        return configuration;
    }

    /**
     * Sets the configuration XML text.
     *
     * @param configuration the configuration
     */
    public void setConfiguration(final String configuration) {
        this.configuration = configuration;
    }

    /**
     * Returns the input files.
     *
     * @return the input files
     */
    public File[] getInputFiles() {
        // Returns the array itself, so changing its entries changes this state, its equality and
        // its hash code.
        return inputFiles;
    }

    /**
     * Sets the input files.
     *
     * @param inputFiles the input files
     */
    public void setInputFiles(final File[] inputFiles) {
        this.inputFiles = inputFiles;
    }

    /**
     * Returns the output file.
     *
     * @return the output file, or null if none
     */
    public File getOutputFile() {
        return outputFile;
    }

    /**
     * Sets the output file.
     *
     * @param outputFile the output file
     */
    public void setOutputFile(final File outputFile) {
        this.outputFile = outputFile;
    }

    /**
     * Returns the output format, e.g. "mrv".
     *
     * @return the output format
     */
    public String getOutputFormat() {
        return outputFormat;
    }

    /**
     * Sets the output format.
     *
     * @param outputFormat the output format
     */
    public void setOutputFormat(final String outputFormat) {
        this.outputFormat = outputFormat;
    }

    /**
     * Returns whether a failing molecule is skipped instead of stopping the run.
     *
     * @return true if errors are ignored
     */
    public boolean isIgnoringErrors() {
        return ignoringErrors;
    }

    /**
     * Sets whether errors are ignored.
     *
     * @param ignoringErrors true to ignore errors
     */
    public void setIgnoringErrors(final boolean ignoringErrors) {
        this.ignoringErrors = ignoringErrors;
    }

    @Override
    public StandardizerState clone() {
        // Delegates to the copy constructor, so the copy gets its own input file array.
        return new StandardizerState(this);
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof StandardizerState)) {
            return false;
        }
        final StandardizerState s = (StandardizerState) o;
        // Input files are compared by content and order, and two null arrays count as equal.
        return ignoringErrors == s.ignoringErrors && Objects.equals(configuration, s.configuration)
                && Arrays.equals(inputFiles, s.inputFiles) && Objects.equals(outputFile, s.outputFile)
                && Objects.equals(outputFormat, s.outputFormat);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode keeps the hash consistent with the content-based equality above.
        return Objects.hash(configuration, Arrays.hashCode(inputFiles), outputFile, outputFormat, ignoringErrors);
    }
}
