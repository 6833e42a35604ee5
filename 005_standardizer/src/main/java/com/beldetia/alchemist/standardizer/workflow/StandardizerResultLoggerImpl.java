package com.beldetia.alchemist.standardizer.workflow;

import beldetia.formats.MolExporter;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.concurrent.StandardizerResult;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import com.beldetia.alchemist.util.filtering.FilteredIndexMap;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the standardized molecule of each result to the result log in mrv format, marked with
 * the actions that changed it, and maps it for the filters of the report.
 */
class StandardizerResultLoggerImpl implements Closeable {

    private final MolExporter exporter;

    private final FilteredIndexMap<MoleculeGraph> filteredIndexMap;

    /**
     * Creates a logger.
     *
     * @param outputStream the log stream
     * @param filterMappingStep the mapping step of the filters, for fast navigation in the report
     * @throws IOException if the exporter can not be created
     */
    StandardizerResultLoggerImpl(final OutputStream outputStream, final int filterMappingStep) throws IOException {
        exporter = new MolExporter(outputStream, "mrv");
        // The map covers every filter of the report, so the view can search for any of them.
        filteredIndexMap = new FilteredIndexMap<>(filterMappingStep, StandardizerResultFileView.Filter.values());
    }

    /**
     * Logs a result. A molecule that failed is not logged, as it is not exported either.
     *
     * @param result the result
     */
    void log(final StandardizerResult result) {
        // Skipped results leave no record, so when some molecules fail, positions in the log
        // differ from input positions.
        if (result.isExceptionOccurred() || result.getStandardized() == null) {
            return;
        }
        // A copy is marked, so the exported molecule does not get the property.
        final Molecule molecule = result.getStandardized().clone();
        // Without applied actions the property is not set, and the view then shows the molecule as
        // unchanged.
        if (!result.getAppliedActions().isEmpty()) {
            molecule.setProperty(StandardizerResultFileView.APPLIED_ACTIONS, getActionNames(result));
        }
        try {
            exporter.write(molecule);
            // Mapped only after a successful write, so the map matches the records of the log.
            filteredIndexMap.map(molecule);
        } catch (IOException e) {
            // A failed write is logged and skipped, and the run goes on.
            Logger.getLogger(StandardizerResultLoggerImpl.class.getName()).log(Level.WARNING, "Failed to log molecule", e);
        }
    }

    /**
     * Returns the names of the applied actions, comma separated; a transform is named by its ID.
     *
     * @param result the result
     * @return the names
     */
    static String getActionNames(final StandardizerResult result) {
        final StringBuilder builder = new StringBuilder();
        for (StandardizerAction action : result.getAppliedActions()) {
            // This ", " separator is the one the view splits on for its lines. The result is empty
            // when no action was applied.
            builder.append(builder.length() > 0 ? ", " : "")
                    .append(action.getID() != null ? action.getID() : action.getDescriptor().getName());
        }
        return builder.toString();
    }

    @Override
    public void close() throws IOException {
        exporter.close();
    }

    /**
     * Returns the map of the logged molecules to the filters.
     *
     * @return the filtered index map
     */
    FilteredIndexMap<MoleculeGraph> getFilteredIndexMap() {
        return filteredIndexMap;
    }
}
