package com.beldetia.alchemist.standardizer.workflow;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.standardizer.concurrent.StandardizerResult;
import beldetia.standardizer.concurrent.StandardizerRunner;
import beldetia.standardizer.configuration.reader.StandardizerXMLReader;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import com.beldetia.alchemist.util.StreamHelper;
import com.beldetia.alchemist.util.filtering.FilteredIndexMap;
import com.beldetia.util.concurrent.CloseableIterator;

import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * Task that runs the standardization process.
 */
class StandardizerTask implements Runnable {

    // property change property names
    static final String CURRENT_MOLECULE_INDEX = "currentMoleculeIndex";
    /**
     * These names are used as property names for events fired through getPropertyChangeSupport.
     * Values are sent as Double 0 at reset, then as long counts.
     */
    static final String MOLECULE_COUNT = "moleculeCount";
    // model that is used
    private final StandardizerState state;

    /**
     * Input Molecule iterator.
     *
     */
    private final class InputIterator implements Iterator<Molecule>, Closeable {

        /**
         * Index of the current file.
         */
        private int index = -1;
        /**
         * Importer for the current file.
         */
        private MolImporter importer = null;
        /**
         * Pre-read molecule
         */
        private Molecule next = null;
        /**
         * Flag if has been prepared.
         */
        private boolean prepared = false;
        /**
         * Input files
         */
        private final File[] inputFiles;
        /**
         * Offset of the last failed import.
         */
        private long lastFailedOffset = -1;
        /**
         * Index of the last failed import.
         */
        private int lastFailedInputIndex = -1;

        InputIterator(File[] inputFiles) {
            this.inputFiles = inputFiles;
        }

        private synchronized void prepareNext() throws Exception {
            if (!prepared) {
                prepared = true;
                // The first call has no importer yet, so the loop below opens the first file.
                // Later calls read the next record from the current file.
                next = importer == null ? null : importer.read();
                // Runs until an importer exists and either a molecule was read or no files are
                // left. Files that yield nothing on their first read are closed and skipped.
                while (importer == null || (next == null && index + 1 < inputFiles.length)) {
                    if (index + 1 < inputFiles.length) {
                        if (importer != null) {
                            try {
                                importer.close();
                            } catch (IOException e) {
                                Logger.getLogger(StandardizerTask.class.getName())
                                        .log(Level.WARNING, "Failed to close importer",
                                             e);
                            }
                        }
                        // The index is incremented before use. It starts at -1, so the first file
                        // opened is at position 0.
                        importer = new MolImporter(new FileInputStream(inputFiles[++index]));
                    }
                    next = importer.read();
                }
            }
        }

        /**
         * If any remaining molecules?
         *
         * @return true if there is a molecule.
         * @throws RuntimeException if an exception occurs
         */
        @Override
        public synchronized boolean hasNext() {
            try {
                prepareNext();
            } catch (Exception e) {
                // Reset so that the next call reads again instead of returning a stale pre-read
                // molecule.
                prepared = false;
                long offset = lastFailedOffset;
                try {
                    // If tell() fails, the offset stays equal to the last failed offset. A repeat
                    // failure in the same file then counts as stuck at the same place.
                    offset = importer.tell();
                } catch (IOException ex) {
                    // we ignore this
                }
                // The error position is the pair (file index, importer offset). A second failure
                // at the same position means the reader cannot move past a bad record. That case
                // cancels the task and throws, so it cannot retry forever.
                if (lastFailedInputIndex != index || lastFailedOffset != offset) {
                    lastFailedInputIndex = index;
                    lastFailedOffset = offset;
                    if (state.isIgnoringErrors()) {
                        // Errors are being ignored, so reading goes on past the bad record; a
                        // reader stuck at the same position is caught by the check above.
                        return hasNext();
                    } else {
                        throw new IllegalStateException(e);
                    }
                } else {
                    cancel();
                    throw new IllegalStateException(
                            "Can not pass molecule in file " + (index + 1) + " at offset " + offset + ", terminating.",
                            e);
                }
            }
            return next != null;
        }

        /**
         * Pick next item.
         *
         * @return next molecule.
         * @throws NoSuchElementException if there are no more items
         * @throws RuntimeException       if hasNext fails
         */
        @Override
        public synchronized Molecule next() {
            if (hasNext()) {
                // Marks the pre-read molecule as consumed, so the next hasNext reads a fresh one.
                prepared = false;
                return next;
            } else {
                throw new NoSuchElementException("No more items.");
            }
        }

        /**
         * Removal is not supported.
         */
        @Override
        public void remove() {
            throw new UnsupportedOperationException("Remove not supported.");
        }

        /**
         * Close the iterator in case of break.
         *
         * This method is thread-safe.
         *
         */
        @Override
        public synchronized void close() {
            try {
                if (importer != null) {
                    try {
                        importer.close();
                    } catch (IOException e) {
                        Logger.getLogger(StandardizerTask.class.getName())
                                .log(Level.WARNING, "Failed to close importer",
                                     e);
                    }
                }
            } finally {
                importer = null;
                // Setting prepared with next null makes hasNext return false after closing,
                // without opening anything again.
                prepared = true;
                next = null;
            }
        }
    }
    /**
     * Change support; events reach the listeners on the event dispatch thread.
     */
    private final PropertyChangeSupport propertyChangeSupport = new SwingPropertyChangeSupport(this, true);
    /**
     * Has been canceled?
     */
    private volatile boolean canceled = false;
    /**
     * List of errors.
     */
    private final List<Throwable> errorList = new ArrayList<>();
    /**
     * Result logger handling.
     */
    private StandardizerResultLoggerImpl resultLogger = null;
    private RuntimeLogViewComponent logView = null;
    /**
     * File the result log is written to.
     */
    private File logFile = null;
    /**
     * Number of molecules to process.
     */
    private long moleculeCount = 0;
    /**
     * Current molecule.
     */
    private long currentMolecule = 0;
    /**
     * Number of molecules that were standardized.
     */
    private long standardizedMolecules = 0;
    /**
     * Estimated time left.
     */
    private volatile long estimatedTimeLeft = 0;

    /**
     * Creates a new instance of StandardizerTask.
     *
     * @param state model to use
     */
    StandardizerTask(final StandardizerState state) {
        this.state = state;
    }

    /**
     * Runs the standardization with the listed parameters.
     *
     * This method is not thread safe.
     *
     */
    @Override
    public void run() {
        canceled = false;
        moleculeCount = 0;
        currentMolecule = 0;
        standardizedMolecules = 0;
        estimatedTimeLeft = 0;

        // Closes the logger left from an earlier run, because run may be called more than once on
        // the same task.
        StreamHelper.close(resultLogger);
        try {
            logFile = File.createTempFile("sclog", ".mrv");
            logFile.deleteOnExit();
            // If the log file cannot be created, resultLogger stays null. The processing loop
            // checks for that, but getFilteredIndexMap does not.
            resultLogger = new StandardizerResultLoggerImpl(
                    new FileOutputStream(logFile),
                    2);
        } catch (IOException e) {
            logFile = null;
            resultLogger = null;
            Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                       "Can not create log file",
                                                       e);
        }

        final File[] inputFiles = state.getInputFiles();

        // The error list is cleared only here, so getErrors reflects the current run alone.
        errorList.clear();
        propertyChangeSupport.firePropertyChange(CURRENT_MOLECULE_INDEX,
                                                 null,
                                                 Double.valueOf(0));
        propertyChangeSupport.firePropertyChange(MOLECULE_COUNT,
                                                 null,
                                                 Double.valueOf(0));
        long lastCount = 0L;
        for (File inputFile : inputFiles) {
            try (MolImporter importer =
                    new MolImporter(new FileInputStream(inputFile))) {
                // Offset of the last failed skip; a second failure there means the reader is stuck.
                long lastErrorOffset = -1;
                counter_loop:
                while (!canceled) {
                    try {
                        if (importer.skipRecord()) {
                            moleculeCount++;
                            // Fires at most about once per 51 skipped records: the event goes out
                            // only when the count has grown past the last reported value plus 50,
                            // and lastCount then moves up to the new count.
                            if (lastCount + 50L < moleculeCount) {
                                propertyChangeSupport.firePropertyChange(MOLECULE_COUNT,
                                                                         lastCount,
                                                                         moleculeCount);
                                lastCount = moleculeCount;
                            }
                        } else {
                            break counter_loop;
                        }
                    } catch (Exception e) {
                        Logger.getLogger(StandardizerTask.class.getName())
                                .log(Level.WARNING,
                                     "Can not import file",
                                     e);
                        // A reader that does not move past the failed record ends the counting of
                        // this file instead of failing on the same record forever.
                        final long currentErrorOffset = importer.tell();
                        if (currentErrorOffset == lastErrorOffset) {
                            break counter_loop;
                        }
                        lastErrorOffset = currentErrorOffset;
                    }
                    // Runs on every pass of the counting loop, including after a failed skip, so
                    // listeners also see the count between the batched reports above.
                    propertyChangeSupport.firePropertyChange(MOLECULE_COUNT,
                                                             lastCount,
                                                             moleculeCount);
                }
            } catch (IOException e) {
                Logger.getLogger(StandardizerTask.class.getName()).log(Level.WARNING,
                                                                       "Can not import file",
                                                                       e);
            }
        }
        // A cancel pressed while counting is kept, and recorded errors cancel the run unless they
        // are ignored.
        canceled |= !state.isIgnoringErrors() && !errorList.isEmpty();
        if (!canceled) {
            // The configuration bytes are parsed by StandardizerXMLReader for the runner.
            byte[] configBytes = state.getConfiguration().getBytes(StandardCharsets.UTF_8);
            InputIterator inputIterator = new InputIterator(inputFiles);
            InputStream configInputStream = new ByteArrayInputStream(configBytes);
            MolExporter exporter = null;
            try {
                exporter = new MolExporter(new FileOutputStream(state.getOutputFile()),
                                           state.getOutputFormat());
            } catch (IOException e) {
                errorList.add(e);
                canceled = true;
                StreamHelper.close(resultLogger);
                Logger.getLogger(StandardizerTask.class.getName()).log(Level.SEVERE, "Could not create exporter", e);
            }
            if (exporter != null && !canceled) {
                long lastReportedIndex = 0L;
                try (CloseableIterator<StandardizerResult> resultIterator = StandardizerRunner.closeableResultIterator(
                        inputIterator,
                        new StandardizerXMLReader(configInputStream).getConfiguration(),
                        Runtime.getRuntime().availableProcessors(),
                        StandardizerResult.class.getSimpleName(),
                        false)) {
                    long startTime = System.currentTimeMillis();
                    long lastReportTime = System.currentTimeMillis();
                    loop:
                    while (resultIterator.hasNext() && !canceled) {
                        StandardizerResult result = resultIterator.next();
                        if (resultLogger != null) {
                            resultLogger.log(result);
                        }
                        if (logView != null) {
                            logView.log(result);
                        }
                        if (!result.getAppliedActions().isEmpty()) {
                            // molecule was actually standardized.
                            standardizedMolecules++;
                        }
                        currentMolecule++;
                        // A molecule that threw during standardization is not exported. It stops
                        // the run unless errors are being ignored.
                        if (result.isExceptionOccurred()) {
                            errorList.add(result.getOccurredException());
                            if (!state.isIgnoringErrors()) {
                                canceled = true;
                            }
                        } else {
                            try {
                                exporter.write(result.getStandardized());
                            } catch (Exception e) {
                                // An export failure is recorded but does not stop the run at once.
                                // The canceled check further down ends the run when errors are not
                                // ignored.
                                errorList.add(e);
                            }
                        }
                        // The estimate waits until more than 10 molecules are done, to avoid wild
                        // early values. Elapsed time is scaled by left/done. For example, 2000 ms
                        // for 20 of 100 molecules gives 8000 ms left.
                        if (currentMolecule > 10) {
                            estimatedTimeLeft = (long) ((System.currentTimeMillis() - startTime) *
                                    (((float) (moleculeCount - currentMolecule)) / currentMolecule));
                        }
                        // Reports progress after more than 10 new molecules or more than one
                        // second, whichever comes first.
                        if (lastReportedIndex + 10 < currentMolecule
                                || lastReportTime + 1000 < System.currentTimeMillis()) {
                            propertyChangeSupport.firePropertyChange(CURRENT_MOLECULE_INDEX,
                                                                     lastReportedIndex,
                                                                     currentMolecule);
                            lastReportedIndex = currentMolecule;
                            lastReportTime = System.currentTimeMillis();
                        }
                        // Any recorded error, including an export failure, cancels the run when
                        // errors are not being ignored.
                        canceled = canceled || (!state.isIgnoringErrors() && !errorList.isEmpty());
                        if (canceled) {
                            break loop;
                        }
                    }
                    // A final progress event after the loop, so listeners see the exact last
                    // index.
                    propertyChangeSupport.firePropertyChange(CURRENT_MOLECULE_INDEX,
                                                             lastReportedIndex,
                                                             currentMolecule);
                } catch (IllegalStateException e) {
                    // An input record that can not be read stops the run as an error.
                    errorList.add(e.getCause() == null ? e : e.getCause());
                    canceled = true;
                }
                // The logger is closed before the exporter. If the exporter cannot be created,
                // this block is skipped: the logger is closed above and the iterator has opened
                // nothing yet.
                StreamHelper.close(resultLogger);
                try {
                    exporter.close();
                } catch (IOException e) {
                    Logger.getLogger(StandardizerTask.class.getName()).log(Level.WARNING, "Failed to close exporter",
                                                                           e);
                }
                StreamHelper.close(configInputStream);
                StreamHelper.close(inputIterator);
            }
        }
    }

    /**
     * Cancels the running process.
     */
    void cancel() {
        canceled = true;
    }

    /**
     * Has the process been canceled?
     *
     * @return true if the process was canceled.
     */
    boolean isCanceled() {
        return canceled;
    }

    /**
     * Get estimated time left (if any).
     *
     * @return estimated time left in milliseconds
     */
    long getEstimatedTimeLeft() {
        return estimatedTimeLeft;
    }

    /**
     * Return the property change support.
     *
     * @return property changed
     */
    PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    /**
     * Get errors occurred during standardization process.
     *
     * @return occurred errors
     */
    List<Throwable> getErrors() {
        return Collections.unmodifiableList(errorList);
    }

    /**
     * Number of molecules in the input files.
     *
     * @return molecule count
     */
    long getMoleculeCount() {
        return moleculeCount;
    }

    /**
     * Current molecule index.
     *
     * @return current molecule index.
     */
    long getCurrentMoleculeIndex() {
        return currentMolecule;
    }

    /**
     * Get number of standardized molecules.
     *
     * @return number of standardized molecules.
     */
    long getStandardizedMolecules() {
        return standardizedMolecules;
    }

    /**
     * Get log file.
     *
     * @return log file
     */
    File getLogFile() {
        return logFile;
    }

    /**
     * Get filtered index map.
     *
     * @return filtered index map
     */
    FilteredIndexMap<MoleculeGraph> getFilteredIndexMap() {
        // Throws if no run has created a logger, or if creating the log file failed.
        return resultLogger.getFilteredIndexMap();
    }

    /**
     * Set log view.
     *
     * @param logView new log view
     */
    void setLogView(RuntimeLogViewComponent logView) {
        this.logView = logView;
    }
}
