package com.beldetia.alchemist.structurechecker.workflow;

import com.beldetia.alchemist.framework.features.profile.Profile;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

/**
 * The workflow state of the structure checker wizard: what the stages, the task and the profiles
 * read and write. Saved and loaded by its public getters and setters.
 */
@Profile
public class StructureCheckerState {

    /**
     * Every field is compared in equals and hashCode and copied in cloneState, so a new field
     * needs all three.
     */
    private String configuration = null;
    /**
     * May become null through setInputFiles. enterStage of OptionsStage, cloneState, equals and
     * hashCode all accept null.
     */
    private File[] inputFiles = new File[0];
    private OutputStage.OutputMode outputMode = OutputStage.OutputMode.Simple;
    private File outputFile = null;
    private String outputFormat = null;
    private File acceptedFile = null;
    private String acceptedFormat = null;
    private File discardedFile = null;
    private String discardedFormat = null;
    private boolean ignoreErrors = false;
    /**
     * These defaults match the values OptionsStage falls back to when the state holds null.
     */
    private OptionsStage.CheckerMode checkerMode = OptionsStage.CheckerMode.NoFix;
    private OptionsStage.LogMode logMode = OptionsStage.LogMode.NoLog;
    private File logFile = null;
    /**
     * The three field names stay null until OptionsStage leaves; until then the stage shows its
     * defaults.
     */
    private String originalResultsFieldName = null;
    private String appliedFixersFieldName = null;
    private String finalResultsFieldName = null;

    /**
     * Returns the checker configuration XML.
     */
    public String getConfiguration() {
        return configuration;
    }

    /**
     * Sets the checker configuration XML.
     */
    public void setConfiguration(final String configuration) {
        this.configuration = configuration;
    }

    /**
     * Returns the input files.
     */
    public File[] getInputFiles() {
        // Returns the stored array itself, so changes made through it show in this state.
        return inputFiles;
    }

    /**
     * Sets the input files.
     */
    public void setInputFiles(final File[] inputFiles) {
        // Stored as given, without a copy; cloneState is where the array is copied.
        this.inputFiles = inputFiles;
    }

    /**
     * Returns the output mode: one file, or accepted and discarded files.
     */
    public OutputStage.OutputMode getOutputMode() {
        return outputMode;
    }

    /**
     * Sets the output mode.
     */
    public void setOutputMode(final OutputStage.OutputMode outputMode) {
        this.outputMode = outputMode;
    }

    /**
     * Returns the output file of the single output mode.
     */
    public File getOutputFile() {
        return outputFile;
    }

    /**
     * Sets the output file of the single output mode.
     */
    public void setOutputFile(final File outputFile) {
        this.outputFile = outputFile;
    }

    /**
     * Returns the format of the output file.
     */
    public String getOutputFormat() {
        return outputFormat;
    }

    /**
     * Sets the format of the output file.
     */
    public void setOutputFormat(final String outputFormat) {
        this.outputFormat = outputFormat;
    }

    /**
     * Returns the file of the accepted structures.
     */
    public File getAcceptedFile() {
        return acceptedFile;
    }

    /**
     * Sets the file of the accepted structures.
     */
    public void setAcceptedFile(final File acceptedFile) {
        this.acceptedFile = acceptedFile;
    }

    /**
     * Returns the format of the accepted file.
     */
    public String getAcceptedFormat() {
        return acceptedFormat;
    }

    /**
     * Sets the format of the accepted file.
     */
    public void setAcceptedFormat(final String acceptedFormat) {
        this.acceptedFormat = acceptedFormat;
    }

    /**
     * Returns the file of the discarded structures.
     */
    public File getDiscardedFile() {
        return discardedFile;
    }

    /**
     * Sets the file of the discarded structures.
     */
    public void setDiscardedFile(final File discardedFile) {
        this.discardedFile = discardedFile;
    }

    /**
     * Returns the format of the discarded file.
     */
    public String getDiscardedFormat() {
        return discardedFormat;
    }

    /**
     * Sets the format of the discarded file.
     */
    public void setDiscardedFormat(final String discardedFormat) {
        this.discardedFormat = discardedFormat;
    }

    /**
     * Returns true if a failing structure does not stop the run.
     */
    public boolean isIgnoreErrors() {
        return ignoreErrors;
    }

    /**
     * Sets whether a failing structure does not stop the run.
     */
    public void setIgnoreErrors(final boolean ignoreErrors) {
        this.ignoreErrors = ignoreErrors;
    }

    /**
     * Returns the run mode: check only, fix, fix and ask, or manual.
     */
    public OptionsStage.CheckerMode getCheckerMode() {
        return checkerMode;
    }

    /**
     * Sets the run mode.
     */
    public void setCheckerMode(final OptionsStage.CheckerMode checkerMode) {
        this.checkerMode = checkerMode;
    }

    /**
     * Returns where the report goes: nowhere, a file, or fields of the output structures.
     */
    public OptionsStage.LogMode getLogMode() {
        return logMode;
    }

    /**
     * Sets where the report goes.
     */
    public void setLogMode(final OptionsStage.LogMode logMode) {
        this.logMode = logMode;
    }

    /**
     * Returns the report file (.txt or .csv).
     */
    public File getLogFile() {
        return logFile;
    }

    /**
     * Sets the report file.
     */
    public void setLogFile(final File logFile) {
        this.logFile = logFile;
    }

    /**
     * Returns the name of the field holding the problems found.
     */
    public String getOriginalResultsFieldName() {
        return originalResultsFieldName;
    }

    /**
     * Sets the name of the field holding the problems found.
     */
    public void setOriginalResultsFieldName(final String originalResultsFieldName) {
        this.originalResultsFieldName = originalResultsFieldName;
    }

    /**
     * Returns the name of the field holding the applied fixers.
     */
    public String getAppliedFixersFieldName() {
        return appliedFixersFieldName;
    }

    /**
     * Sets the name of the field holding the applied fixers.
     */
    public void setAppliedFixersFieldName(final String appliedFixersFieldName) {
        this.appliedFixersFieldName = appliedFixersFieldName;
    }

    /**
     * Returns the name of the field holding the problems that remain.
     */
    public String getFinalResultsFieldName() {
        return finalResultsFieldName;
    }

    /**
     * Sets the name of the field holding the problems that remain.
     */
    public void setFinalResultsFieldName(final String finalResultsFieldName) {
        this.finalResultsFieldName = finalResultsFieldName;
    }

    /**
     * Returns a copy of this state; the input file array is copied too.
     */
    public StructureCheckerState cloneState() {
        final StructureCheckerState clone = new StructureCheckerState();
        clone.configuration = configuration;
        // Only the array needs copying: File, String, enum and boolean values are immutable, so
        // the clone shares nothing that can change.
        clone.inputFiles = inputFiles == null ? null : inputFiles.clone();
        clone.outputMode = outputMode;
        clone.outputFile = outputFile;
        clone.outputFormat = outputFormat;
        clone.acceptedFile = acceptedFile;
        clone.acceptedFormat = acceptedFormat;
        clone.discardedFile = discardedFile;
        clone.discardedFormat = discardedFormat;
        clone.ignoreErrors = ignoreErrors;
        clone.checkerMode = checkerMode;
        clone.logMode = logMode;
        clone.logFile = logFile;
        clone.originalResultsFieldName = originalResultsFieldName;
        clone.appliedFixersFieldName = appliedFixersFieldName;
        clone.finalResultsFieldName = finalResultsFieldName;
        return clone;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StructureCheckerState)) {
            return false;
        }
        final StructureCheckerState s = (StructureCheckerState) o;
        // Arrays.equals compares the files in order, so the same files in another order make the
        // states differ. Two null arrays are equal.
        return ignoreErrors == s.ignoreErrors && Objects.equals(configuration, s.configuration)
                && Arrays.equals(inputFiles, s.inputFiles) && outputMode == s.outputMode
                && Objects.equals(outputFile, s.outputFile) && Objects.equals(outputFormat, s.outputFormat)
                && Objects.equals(acceptedFile, s.acceptedFile) && Objects.equals(acceptedFormat, s.acceptedFormat)
                && Objects.equals(discardedFile, s.discardedFile) && Objects.equals(discardedFormat, s.discardedFormat)
                && checkerMode == s.checkerMode && logMode == s.logMode && Objects.equals(logFile, s.logFile)
                && Objects.equals(originalResultsFieldName, s.originalResultsFieldName)
                && Objects.equals(appliedFixersFieldName, s.appliedFixersFieldName)
                && Objects.equals(finalResultsFieldName, s.finalResultsFieldName);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode matches Arrays.equals. The array itself would hash by identity, giving
        // equal states different hashes.
        return Objects.hash(configuration, Arrays.hashCode(inputFiles), outputMode, outputFile, outputFormat,
                acceptedFile, acceptedFormat, discardedFile, discardedFormat, ignoreErrors, checkerMode, logMode,
                logFile, originalResultsFieldName, appliedFixersFieldName, finalResultsFieldName);
    }
}
