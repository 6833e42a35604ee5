/*
 * Checks a batch of molecule files with a configured structure checker on a worker thread and
 * sorts each molecule into accepted or discarded output. A first pass only counts records so
 * progress and time estimates have a total. A second pass reads each molecule, lets the inner
 * runner check or fix a copy, and writes either the runner's result or the untouched original. The
 * runner's behaviour depends on the checker mode: fully automatic fixing, automatic fixing of
 * FIX-mode checkers with a sketch dialog when that fails, a dialog for every failing molecule, or
 * plain checking. Progress and counts are published as property-change events, and any thread may
 * stop the run through cancel().
 */
package com.beldetia.alchemist.structurechecker.workflow;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.logger.CheckerLogPattern;
import beldetia.checkers.logger.CheckerLoggerGroup;
import beldetia.checkers.logger.PropertyCheckerLogger;
import beldetia.checkers.logger.StructureCheckerLogger;
import beldetia.checkers.logger.TemplateBasedLogger;
import beldetia.checkers.result.ExternalStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.AdvancedCheckerRunner;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.fixers.StructureFixer;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import com.beldetia.alchemist.util.StreamHelper;
import com.beldetia.alchemist.util.filtering.FilteredIndexMap;

import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * This class represents a long process task.
 *
 * This task is created, configured and started by another class.
 *
 * The task does the following:
 * <ol>
 *   <li>Count the molecules in the input file(s)</li>
 *   <li>Run a {@link CheckerRunner}</li>
 *   <li>In manual mode user is prompted for action with a sketch dialog</li>
 *   <li>A summary log is collected</li>
 *   <li>Detailed result is saved into a temporary MRV file</li>
 * </ol>
 *
 */
class StructureCheckerTask implements Runnable {

    /**
     * Property name for progress events. The first event carries a Float zero and later events
     * carry boxed long values, so listeners must accept both types.
     */
    static final String CURRENT_MOLECULE_INDEX = "currentMoleculeIndex";
    /**
     * Property name for the record count. As with the progress index, the first value is a Float
     * zero and later values are boxed longs.
     */
    static final String MOLECULE_COUNT = "moleculeCount";
    private static final String EXPORTER_FAILED = "Could not create exporter";
    private final StructureCheckerState state;
    /**
     * Passing true makes SwingPropertyChangeSupport deliver every event on the Swing event
     * dispatch thread, so listeners may update components while run() works on another thread.
     */
    private final PropertyChangeSupport propertyChangeSupport = new SwingPropertyChangeSupport(this, true);
    /**
     * Volatile because cancel() may set it from another thread while both loops in run() poll it.
     */
    private volatile boolean canceled = false;
    /**
     * Total records counted in the first pass across all input files. The estimate and progress
     * events compare the running index against this value.
     */
    private long moleculeCount = 0;
    /**
     * Counts molecules for which the runner's fix() returned true and that were written to the
     * main exporter.
     */
    private long acceptedMoleculeCount = 0;
    /**
     * Counts molecules written as discarded, whether they went to the discarded exporter or, in
     * Simple output mode, to the main exporter.
     */
    private long discardedMoleculeCount = 0;
    /**
     * One-based index of the molecule being processed, counted across all files rather than per
     * file.
     */
    private long currentMolecule = 0;
    /**
     * Incremented by the inner runner when a manually accepted molecule still has errors after its
     * final check.
     */
    private int acceptedWithErrorsCount = 0;
    /**
     * Temporary detailed log of the latest run. It is null if the file could not be created.
     */
    private File logFile = null;
    private final SketchDialogHandler dialogHandler;
    private final StructureCheckerLogger logger;
    /**
     * A new detailed logger is created on each run, and the one from the previous run is closed
     * first.
     */
    private DetailedStructureCheckerLogger resultLogger;
    private final TemplateBasedLogger summaryLogger;
    /**
     * Holds the summary log text in memory. getSummaryLog() turns it into a string.
     */
    private final ByteArrayOutputStream summaryLogStream = new ByteArrayOutputStream();

    private CheckerRunner runner = null;
    /**
     * Milliseconds spent inside the manual branch of the runner. They are subtracted from elapsed
     * time so the estimate covers checking only.
     */
    private long timeSpentWithWaiting = 0;
    /**
     * Volatile because getEstimatedTimeLeft() may be read from a thread other than the one running
     * the task.
     */
    private volatile long estimatedTimeLeft = 0;

    /**
     * The summary pattern depends only on the checker mode: Automatic, FixAndAsk and Manual share
     * the fix-mode pattern, and any other mode gets the check-mode pattern. The configuration
     * string is also passed to the dialog handler.
     */
    StructureCheckerTask(final StructureCheckerState state, final SketchDialogHandler dialogHandler, final StructureCheckerLogger logger) {
        this.state = state;
        this.logger = logger;
        final CheckerLogPattern pattern;
        switch (state.getCheckerMode()) {
            case Automatic:
                //must be the same
            case FixAndAsk:
                //must be the same
            case Manual:
                pattern = CheckerLogPattern.FIX_MODE_PATTERN;
                break;
            default:
                pattern = CheckerLogPattern.CHECK_MODE_PATTERN;
                break;
        }
        this.summaryLogger = new TemplateBasedLogger(pattern, summaryLogStream);
        this.dialogHandler = dialogHandler;
        this.dialogHandler.setConfigString(state.getConfiguration());
    }

    /**
     * Synchronized, so two runs of the same task cannot overlap. cancel() is not synchronized and
     * can still set the flag during a run.
     */
    @Override
    public synchronized void run() {
        // The UI logger view is cleared so a rerun does not show the previous run's entries.
        if (this.logger instanceof RuntimeLogViewComponent) {
            ((RuntimeLogViewComponent) this.logger).resetView();
        }
        // All counters and timers are reset so the same task object can be run again.
        this.canceled = false;
        this.moleculeCount = 0;
        this.currentMolecule = 0;
        this.acceptedMoleculeCount = 0;
        this.discardedMoleculeCount = 0;
        this.acceptedWithErrorsCount = 0;
        this.estimatedTimeLeft = 0;
        this.timeSpentWithWaiting = 0;
        // Closes the detailed logger left over from an earlier run before a new one replaces it.
        StreamHelper.close(this.resultLogger);
        long timeSpentWithChecking = 0;
        try {
            // The detailed log goes to a fresh temporary file with an .mrv suffix, which is
            // removed when the JVM exits.
            this.logFile = File.createTempFile("sclog", ".mrv");
            this.logFile.deleteOnExit();
            this.resultLogger = new DetailedStructureCheckerLogger(new FileOutputStream(this.logFile), 2);

        } catch (IOException ex) {
            // If the temporary file fails, the run continues with no detailed log, and
            // getLogFile() then returns null.
            this.logFile = null;
            this.resultLogger = null;
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Can not create log file", ex);
        }
        final File[] inputFiles = this.state.getInputFiles();
        final List<Throwable> errorList = new ArrayList<Throwable>();
        // A null old value makes PropertyChangeSupport always fire, so listeners are reset to zero
        // at the start of every run.
        this.propertyChangeSupport.firePropertyChange(CURRENT_MOLECULE_INDEX, null, Float.valueOf(0));
        this.propertyChangeSupport.firePropertyChange(MOLECULE_COUNT, null, Float.valueOf(0));
        // A count event fires once the count exceeds the last reported count by more than 50.
        // Starting from 0, events fire at 51, then at 102, and so on.
        final long countEventStep = 50;
        long lastCount = 0;
        for (final File inputFile : inputFiles) {
            try {
                // skipRecord() moves past a record without building a molecule and returns false
                // at the end of the file. Try-with-resources closes the importer for each file.
                try (MolImporter importer = new MolImporter(new FileInputStream(inputFile))) {
                    while (!this.canceled) {
                        try {
                            if (!importer.skipRecord()) {
                                break;
                            }
                            this.moleculeCount++;
                            if (lastCount + countEventStep < this.moleculeCount) {
                                this.propertyChangeSupport.firePropertyChange(MOLECULE_COUNT, lastCount, this.moleculeCount);
                                lastCount = this.moleculeCount;
                            }
                        } catch (Exception ex) {
                            // A record that can not be skipped ends the counting of this file.
                            Logger.getLogger(StructureCheckerTask.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
                            errorList.add(ex);
                            break;
                        }
                        // Fires after every counted record. Right after a step event, old and new
                        // values are equal, so PropertyChangeSupport suppresses this second event.
                        this.propertyChangeSupport.firePropertyChange(MOLECULE_COUNT, lastCount, this.moleculeCount);
                    }
                }
            } catch (IOException ex) {
            }
        }
        // A record that could not be skipped cancels the run here, unless errors are ignored.
        this.canceled = this.canceled | (!this.state.isIgnoreErrors() && !errorList.isEmpty());
        if (!this.canceled) {
            // The XML configuration string is turned into UTF-8 bytes and parsed again on each
            // run, so every run gets a new runner.
            final byte[] configBytes = this.state.getConfiguration().getBytes(StandardCharsets.UTF_8);
            final InputStream configInputStream = new ByteArrayInputStream(configBytes);
            final ConfigurationReader reader = new XMLBasedConfigurationReader(configInputStream);
            this.runner = new AdvancedCheckerRunnerImpl(reader);
            // The group forwards every logger event to the summary logger, the detailed logger,
            // the optional UI logger and the optional field or file logger.
            final CheckerLoggerGroup loggerGroup = new CheckerLoggerGroup();
            TemplateBasedLogger templateBasedLogger = null;
            FileOutputStream logFileStream = null;
            loggerGroup.add(summaryLogger);
            loggerGroup.add(resultLogger);
            if (this.logger != null) {
                loggerGroup.add(logger);
                if (this.logger instanceof RuntimeLogViewComponent) {
                    ((RuntimeLogViewComponent) this.logger).setCheckerList(reader.getCheckerList());
                }
            }

            switch (state.getLogMode()) {
                case Field:
                    // In Field mode, the original results, the applied fixers and the final
                    // results are written as properties under the three configured field names.
                    loggerGroup.add(new PropertyCheckerLogger(state.getOriginalResultsFieldName(),
                            state.getAppliedFixersFieldName(),
                            state.getFinalResultsFieldName()));
                    break;
                case File:
                    try {
                        logFileStream = new FileOutputStream(state.getLogFile());
                        // The extension check ignores case, so both .csv and .CSV get the CSV
                        // layout, and any other name gets the multi-line layout.
                        if (state.getLogFile().getAbsolutePath().toLowerCase().endsWith(".csv")) {
                            templateBasedLogger = new TemplateBasedLogger(CheckerLogPattern.CSV_FULL, logFileStream);
                        } else {
                            templateBasedLogger = new TemplateBasedLogger(CheckerLogPattern.DEFAULT_MULTILINED, logFileStream);
                        }
                        loggerGroup.add(templateBasedLogger);
                    } catch (FileNotFoundException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "Can not create log file stream.", ex);
                    }
                    break;
                default:
                //nothing
            }
            ((AdvancedCheckerRunnerImpl) this.runner).setLogger(loggerGroup);
            MolExporter exporter = null;
            MolExporter errorExporter = null;
            try {
                // In Simple mode one exporter gets every molecule and errorExporter stays null,
                // which later routes discarded molecules to the main exporter. Otherwise accepted
                // and discarded molecules go to separate files.
                if (OutputStage.OutputMode.Simple.equals(state.getOutputMode())) {
                    exporter = new MolExporter(new FileOutputStream(state.getOutputFile()), state.getOutputFormat());
                } else {
                    exporter = new MolExporter(new FileOutputStream(state.getAcceptedFile()), state.getAcceptedFormat());
                    errorExporter = new MolExporter(new FileOutputStream(state.getDiscardedFile()), state.getDiscardedFormat());
                }
            } catch (IOException ex) {
                // Any exporter failure cancels before the first molecule. If the accepted file
                // opened but the discarded one failed, exporter is non-null, but the canceled flag
                // still skips checking.
                errorList.add(ex);
                this.canceled = true;
                Logger.getLogger(StructureCheckerTask.class.getName()).log(Level.SEVERE, EXPORTER_FAILED, ex);
            }
            Molecule mol;
            // Timing starts once for all files, so the estimate uses total checking time across
            // files.
            long checkStartTime = System.currentTimeMillis();
            long lastReportTime = System.currentTimeMillis();
            // A progress event fires when the index has moved more than 10 past the last reported
            // index, or more than 1000 ms have passed since the last event, whichever comes first.
            final long progressEventStep = 10;
            final long progressEventInterval = 1000;
            if (exporter != null && !this.canceled) {
                for (final File inputFile : inputFiles) {
                    MolImporter importer = null;
                    try {
                        if (templateBasedLogger != null) {
                            templateBasedLogger.setFileName(inputFile.getAbsolutePath());
                        }
                        this.summaryLogger.setFileName(inputFile.getAbsolutePath());
                        // The importer is closed in the finally block below, including when
                        // reading fails.
                        importer = new MolImporter(new FileInputStream(inputFile));
                        // Starting at -progressEventStep-1 ensures the very first molecule triggers a
                        // progress event.
                        long lastReportedIndex = -progressEventStep - 1;
                        // This is compared with the reader offset after a failure. If the reader
                        // offset does not advance after an error, the task cancels instead of
                        // failing on the same record forever.
                        long lastErrorOffset = -1;
                        while (!this.canceled) {
                            // The index is raised before the read, so an unreadable record still
                            // has its own index. At end of file it is lowered again.
                            ++this.currentMolecule;
                            try {
                                // Reading is part of the record's try, so a record that can not be
                                // read is recorded and passed like one that fails its checks.
                                mol = importer.read();
                                if (mol == null) {
                                    --this.currentMolecule;
                                    break;
                                }
                                // The runner works on a clone, so mol keeps the structure as read
                                // and can be written unchanged if the molecule is discarded.
                                this.runner.setMolecule(mol.clone());
                                if (this.runner.fix()) {
                                    // Accepted molecules are written as the runner leaves them,
                                    // with any fixes or manual edits applied.
                                    exporter.write(((AdvancedCheckerRunnerImpl) this.runner).getMolecule());
                                    ++this.acceptedMoleculeCount;
                                } else {
                                    final Molecule result = ((AdvancedCheckerRunnerImpl) this.runner).getMolecule();
                                    // In Field mode the three result properties are read from the
                                    // runner's molecule and copied onto the original. The
                                    // discarded output therefore carries the check results but
                                    // keeps the structure as read.
                                    if (OptionsStage.LogMode.Field.equals(state.getLogMode())) {
                                        mol.setProperty(
                                                this.state.getOriginalResultsFieldName(),
                                                (String) result.getPropertyObject(this.state.getOriginalResultsFieldName()));
                                        mol.setProperty(
                                                this.state.getFinalResultsFieldName(),
                                                (String) result.getPropertyObject(this.state.getFinalResultsFieldName()));
                                        mol.setProperty(
                                                this.state.getAppliedFixersFieldName(),
                                                (String) result.getPropertyObject(this.state.getAppliedFixersFieldName()));
                                    }
                                    if (errorExporter != null) {
                                        errorExporter.write(mol);
                                    } else {
                                        exporter.write(mol);
                                    }
                                    ++this.discardedMoleculeCount;
                                }
                                // Elapsed wall time since checkStartTime, minus the time spent
                                // waiting on the dialog, gives the checking time used by the
                                // estimate.
                                timeSpentWithChecking = System.currentTimeMillis() - this.timeSpentWithWaiting - checkStartTime;
                                // No estimate is made for the first 10 molecules, so early timing
                                // noise is kept out of it.
                                if (this.currentMolecule > 10) {
                                    // Elapsed checking time is scaled by left/current. For
                                    // example, 8000 ms after 20 of 100 molecules gives 8000 * 80
                                    // / 20 = 32000 ms.
                                    this.estimatedTimeLeft = (int) (timeSpentWithChecking * ((this.moleculeCount - this.currentMolecule) / (float) this.currentMolecule));
                                }
                                if ((lastReportedIndex + progressEventStep < this.currentMolecule) || (lastReportTime + progressEventInterval < System.currentTimeMillis())) {
                                    // The old value is the previous reported index; at the first
                                    // event this is -11, which differs from the new value, so the
                                    // event is delivered.
                                    this.propertyChangeSupport.firePropertyChange(CURRENT_MOLECULE_INDEX, lastReportedIndex, this.currentMolecule);
                                    lastReportedIndex = this.currentMolecule;
                                    lastReportTime = System.currentTimeMillis();
                                }
                            } catch (Exception ex) {
                                Logger.getLogger(StructureCheckerTask.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
                                errorList.add(ex);
                                try {
                                    // tell() gives the reader's position after the failure.
                                    // Because lastErrorOffset starts at -1, the first error on a
                                    // file never cancels on this check.
                                    final long currentErrorOffset = importer.tell();
                                    if (currentErrorOffset == lastErrorOffset) {
                                        this.canceled = true;
                                    }
                                    lastErrorOffset = currentErrorOffset;
                                } catch (IOException exx) {
                                    this.canceled = true;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Catches failures outside the per-record loop, such as a file that cannot
                        // be opened. The run then goes on to the error check below.
                        Logger.getLogger(StructureCheckerTask.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
                        errorList.add(ex);
                    } finally {
                        if (importer != null) {
                            try {
                                importer.close();
                            } catch (IOException ex) {
                            }
                        }
                    }
                    // This is checked after each file. Without ignore-errors, any error so far,
                    // from either pass, stops the run before the next file.
                    this.canceled = this.canceled || (!this.state.isIgnoreErrors() && !errorList.isEmpty());
                    if (this.canceled) {
                        break;
                    }
                }
            }
            try {
                // The logger group is flushed before it is closed, so buffered output reaches its
                // streams. A failure in either step is only logged.
                loggerGroup.flush();
            } catch (IOException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Can not flush log file", ex);
            }
            try {
                loggerGroup.close();
            } catch (IOException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Can not close log file", ex);
            }
            // Each exporter is closed on its own, so a failure closing one does not leave the
            // other open.
            if (exporter != null) {
                try {
                    exporter.close();
                } catch (IOException ex) {
                    Logger.getLogger(StructureCheckerTask.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
            if (errorExporter != null) {
                try {
                    errorExporter.close();
                } catch (IOException ex) {
                    Logger.getLogger(StructureCheckerTask.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
            // The configuration stream and any user log stream are closed last, after the logger
            // group that writes to that stream.
            StreamHelper.closeStream(configInputStream);
            if (logFileStream != null) {
                StreamHelper.closeStream(logFileStream);
            }
        } else {
            // Canceled before checking: no logger group closes the detailed log, so it is closed
            // here.
            StreamHelper.close(this.resultLogger);
        }
    }


    /**
     * Records logger events so that they can be replayed on another logger later.
     */
    private static final class ReplayLogger implements StructureCheckerLogger {

        /**
         * Events in the order they arrived. replayLog() sends them on in the same order.
         */
        private final List<Entry> entryList = new ArrayList<Entry>();

        @Override
        public void onFirstCheck(final Molecule originalStructure, final List<StructureCheckerResult> resultList) {
            this.entryList.add(new Entry(Entry.EntryType.First, originalStructure, resultList));
        }

        @Override
        public void onFix(final Molecule originalStructure, final Molecule modifiedStructure, final StructureCheckerResult result, final StructureFixer fixer, final boolean fixSuccessful) {
            this.entryList.add(new Entry(originalStructure, modifiedStructure, result, fixer, fixSuccessful));
        }

        @Override
        public void onLastCheck(final Molecule fixedStructure, final List<StructureCheckerResult> resultList) {
            this.entryList.add(new Entry(Entry.EntryType.Last, fixedStructure, resultList));
        }

        /**
         * Sends each stored event to the given logger with the arguments it was recorded with. The
         * molecules are the clones taken when the event was recorded.
         */
        void replayLog(final StructureCheckerLogger logger) {
            for (final Entry entry : this.entryList) {
                switch (entry.entryType) {
                    case First:
                        logger.onFirstCheck(entry.molecule, entry.resultList);
                        break;
                    case Fix:
                        logger.onFix(entry.molecule, entry.modifiedMolecule, entry.checkResult, entry.fixer, entry.fixResult);
                        break;
                    case Last:
                        logger.onLastCheck(entry.molecule, entry.resultList);
                        break;
                    default:
                        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Replay log: Invalid entry type.");
                }
            }
        }

        private static final class Entry {

            private final EntryType entryType;
            private final Molecule molecule;
            private final Molecule modifiedMolecule;
            private final List<StructureCheckerResult> resultList;
            private final StructureCheckerResult checkResult;
            private final StructureFixer fixer;
            private final Boolean fixResult;

            /**
             * Used for first-check and last-check events: one molecule and a result list, with no
             * fix data.
             */
            Entry(final EntryType entryType, final Molecule molecule, final List<StructureCheckerResult> resultList) {
                this(entryType, molecule, null, resultList, null, null, null);
            }

            /**
             * Used for fix events. The entry type is always Fix and the primitive flag is boxed.
             */
            Entry(final Molecule molecule, final Molecule modifiedMolecule, final StructureCheckerResult checkResult, final StructureFixer fixer, final boolean fixResult) {
                this(EntryType.Fix, molecule, modifiedMolecule, null, checkResult, fixer, Boolean.valueOf(fixResult));
            }

            Entry(final EntryType entryType, final Molecule molecule, final Molecule modifiedMolecule, final List<StructureCheckerResult> resultList, final StructureCheckerResult checkResult, final StructureFixer fixer, final Boolean fixResult) {
                this.entryType = entryType;
                // Molecules are cloned when recorded, so later changes the runner makes to its
                // molecule do not change what is replayed.
                this.molecule = (molecule == null) ? null : molecule.clone();
                this.modifiedMolecule = (modifiedMolecule == null) ? null : modifiedMolecule.clone();
                // The result list, check result and fixer are stored as the same references that
                // were passed in.
                this.resultList = resultList;
                this.checkResult = checkResult;
                this.fixer = fixer;
                this.fixResult = fixResult;
            }

            enum EntryType {
                First,
                Fix,
                Last
            }
        }
    }


    /**
     * Runner whose fix decisions follow the task's checker mode. It can show the sketch dialog and
     * updates the task's counters and waiting time.
     */
    private final class AdvancedCheckerRunnerImpl extends AdvancedCheckerRunner {


        /**
         * The user's last dialog choice. AcceptAll and DiscardAll stay set, so later failing
         * molecules reuse them without a dialog. Accept, Discard and Cancel reset it to null so
         * the next failing molecule opens the dialog again.
         */
        private SketchDialogHandler.ManualOperation manualOperation = null;
        /**
         * False only while a FixAndAsk fix of a FIX-mode checker is running, and true at every
         * other time. isFallBackToBasic() exposes it.
         */
        private boolean fallBackToBasic = true;

        AdvancedCheckerRunnerImpl(final ConfigurationReader configurationReader) {
            super(configurationReader);
            // Configuration errors are ignored, so a configuration with faulty entries does not
            // stop the runner from being built.
            this.setIgnoreConfigurationErrors(true);
        }

        @Override
        protected boolean fix(final StructureChecker checker, final StructureCheckerResult result) {
            switch (StructureCheckerTask.this.state.getCheckerMode()) {
                case Automatic:
                    return super.fix(checker, result);
                case FixAndAsk:
                    switch (checker.getDescriptor().getFixMode()) {
                        case FIX:
                            this.fallBackToBasic = false;
                            final boolean fixed = super.fix(checker, result);
                            this.fallBackToBasic = true;
                            return fixed;
                        default:
                            return false;
                    }
                default:
                    return false;
            }
        }

        protected boolean isFallBackToBasic() {
            return this.fallBackToBasic;
        }

        @Override
        public boolean fix() {
            final long startTime = System.currentTimeMillis();
            boolean result = false;
            switch (StructureCheckerTask.this.state.getCheckerMode()) {
                case Automatic:
                    result = super.fix();
                    break;
                case FixAndAsk:
                    // Events from the automatic attempt go to a replay logger. They reach the real
                    // logger only if the attempt succeeds, so a failed attempt leaves no log
                    // entries before the manual pass.
                    final StructureCheckerLogger savedLogger = this.getLogger();
                    final ReplayLogger replayLogger = new ReplayLogger();
                    this.setLogger(replayLogger);
                    final Molecule originalMolecule = this.getMolecule().clone();
                    if (super.fix()) {
                        if (savedLogger != null) {
                            replayLogger.replayLog(savedLogger);
                        }
                        this.setLogger(savedLogger);
                        result = true;
                        break;
                    } else {
                        // After a failed attempt, the real logger and the unfixed molecule are
                        // restored, and control falls through to the manual branch.
                        this.setLogger(savedLogger);
                        this.setMolecule(originalMolecule);
                    }
                    // no break
                case Manual:
                    // The logger is detached so checkAndWait() does not log. The first-check, fix
                    // and last-check events are then sent by hand below.
                    final StructureCheckerLogger detachedLogger = this.getLogger();
                    this.setLogger(null);
                    List<StructureCheckerResult> resultList = this.checkAndWait();
                    if (detachedLogger != null) {
                        detachedLogger.onFirstCheck(this.getMolecule(), resultList);
                    }
                    if (!resultList.isEmpty()) {
                        // The dialog opens only when no choice is remembered. It receives a clone,
                        // so edits in the sketch do not touch the runner's molecule.
                        if (this.manualOperation == null) {
                            this.manualOperation = StructureCheckerTask.this.dialogHandler.showSketchDialog(this.getMolecule().clone());
                        }
                        List<StructureCheckerResult> finalResultList = resultList;
                        // On Accept the edited sketch is checked against the same checkers to get
                        // the remaining errors. The runner's molecule is then restored so logging
                        // still sees the original. AcceptAll keeps the original molecule, so its
                        // remaining errors are the original ones.
                        if (SketchDialogHandler.ManualOperation.Accept.equals(this.manualOperation)) {
                            final Molecule original = this.getMolecule();
                            this.setMolecule(StructureCheckerTask.this.dialogHandler.getMolecule());
                            finalResultList = this.checkAndWait();
                            this.setMolecule(original);
                        }
                        switch (this.manualOperation) {
                            case Accept:
                                if (detachedLogger != null) {
                                    // Each original error counts as fixed unless an equal error
                                    // remains. External results are compared by error code, and
                                    // any other pair by error type. For example, original errors A
                                    // and B with final error B give A as fixed and B as not fixed.
                                    // An original error with a null type always counts as fixed.
                                    for (final StructureCheckerResult originalResult : resultList) {
                                        boolean fixed = true;
                                        for (final StructureCheckerResult finalResult : finalResultList) {
                                            if (originalResult instanceof ExternalStructureCheckerResult && finalResult instanceof ExternalStructureCheckerResult) {
                                                if (((ExternalStructureCheckerResult) originalResult).getErrorCode().equals(((ExternalStructureCheckerResult) finalResult).getErrorCode())) {
                                                    fixed = false;
                                                    break;
                                                }
                                            } else {
                                                if (originalResult.getErrorType() != null && originalResult.getErrorType().equals(finalResult.getErrorType())) {
                                                    fixed = false;
                                                    break;
                                                }
                                            }
                                        }
                                        // The fixer is null because the change came from the
                                        // user's edit, not from a fixer.
                                        detachedLogger.onFix(this.getMolecule(), StructureCheckerTask.this.dialogHandler.getMolecule(), originalResult, null, fixed);
                                    }
                                }
                                // The runner now holds the edited sketch, and the run loop writes
                                // that molecule as accepted.
                                this.setMolecule(StructureCheckerTask.this.dialogHandler.getMolecule());
                                this.manualOperation = null;
                                if (!finalResultList.isEmpty()) {
                                    ++StructureCheckerTask.this.acceptedWithErrorsCount;
                                }
                                result = true;
                                StructureCheckerTask.this.dialogHandler.clearSketch();
                                break;
                            case AcceptAll:
                                if (!finalResultList.isEmpty()) {
                                    ++StructureCheckerTask.this.acceptedWithErrorsCount;
                                }
                                result = true;
                                StructureCheckerTask.this.dialogHandler.clearSketch();
                                break;
                            // result stays false, so the run loop writes the original molecule as
                            // discarded.
                            case Discard:
                                this.manualOperation = null;
                                StructureCheckerTask.this.dialogHandler.clearSketch();
                                break;
                            case DiscardAll:
                                StructureCheckerTask.this.dialogHandler.clearSketch();
                                break;
                            // Both the runner and the task are canceled. result stays false, so
                            // the current molecule is still written as discarded before the run
                            // loop sees the flag and stops.
                            case Cancel:
                                this.manualOperation = null;
                                this.cancel();
                                StructureCheckerTask.this.cancel();
                                break;
                            default:
                                break;
                        }
                        if (detachedLogger != null) {
                            detachedLogger.onLastCheck(this.getMolecule(), finalResultList);
                        }
                        // The whole call, including the checks before and after the dialog, is
                        // counted as waiting time and taken out of the estimate.
                        StructureCheckerTask.this.timeSpentWithWaiting += System.currentTimeMillis() - startTime;
                    } else {
                        // A molecule without errors is accepted without opening the dialog.
                        result = true;
                        if (detachedLogger != null) {
                            detachedLogger.onLastCheck(this.getMolecule(), resultList);
                        }
                    }
                    // The detached logger is reattached so the next molecule, and FixAndAsk's
                    // automatic attempt, log to it again.
                    this.setLogger(detachedLogger);
                    break;
                default:
                    // In the remaining modes nothing is fixed: a molecule is accepted only when
                    // the check finds no errors.
                    result = this.checkAndWait().isEmpty();
            }
            return result;
        }

        @Override
        public Molecule getMolecule() {
            return super.getMolecule();
        }

    }


    /**
     * Can be called from another thread or from the runner's Cancel choice. The flag stops both
     * loops, and a check in progress is stopped through the runner.
     */
    void cancel() {
        this.canceled = true;
        if (this.runner != null && this.runner.isChecking()) {
            this.runner.cancel();
        }
    }

    boolean isCanceled() {
        return this.canceled;
    }

    PropertyChangeSupport getPropertyChangeSupport() {
        return this.propertyChangeSupport;
    }

    File getLogFile() {
        return this.logFile;
    }

    long getMoleculeCount() {
        return this.moleculeCount;
    }

    long getCurrentMoleculeIndex() {
        return this.currentMolecule;
    }

    long getAcceptedMoleculeCount() {
        return this.acceptedMoleculeCount;
    }

    long getDiscardedMoleculeCount() {
        return this.discardedMoleculeCount;
    }

    long getAcceptedWithErrorsCount() {
        return this.acceptedWithErrorsCount;
    }

    long getEstimatedTimeLeft() {
        return this.estimatedTimeLeft;
    }

    /**
     * Flushing a ByteArrayOutputStream has no effect. toString() decodes the collected bytes with
     * the platform default charset.
     */
    String getSummaryLog() {
        try {
            this.summaryLogStream.flush();
        } catch (IOException ex) {
        }
        return this.summaryLogStream.toString();
    }

    /**
     * Delegates to the detailed logger of the latest run.
     */
    protected FilteredIndexMap<MoleculeGraph> getFilteredIndexMap() {
        return this.resultLogger.getFilteredIndexMap();
    }
}
