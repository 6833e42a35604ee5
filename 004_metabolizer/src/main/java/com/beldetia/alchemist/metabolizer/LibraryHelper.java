package com.beldetia.alchemist.metabolizer;

import beldetia.formats.MolImporter;
import beldetia.marvin.io.MPropHandler;
import beldetia.metabolism.Metabolizer;
import beldetia.metabolism.MetabolizerException;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.alchemist.framework.features.persistence.Persistence;
import com.beldetia.alchemist.metabolizer.actions.ShowLibraryAction;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Static helpers for reading biotransformation reaction libraries and for falling back to the
 * default library when a chosen file cannot be used.
 */
public final class LibraryHelper {
    private static final String LIBRARY_ERROR = "Library Error";
    private static final String INVALID_LIBRARY_FILE = "Invalid library file";
    private static final String FAILED_TO_LOAD_LIBRARY = "Failed to load reactions.";
    private static final String FAILED_TO_LOAD_DEFAULT_LIBRARY = "Failed to load default library.";

    /**
     * Reads a biotransformation library from a file.
     * @param inputStream the stream of the input file
     * @return the list of reactions in the input stream
     * @throws IllegalArgumentException the input library does not contains
     * reactions or one or more reaction have missing properties
     */
    public static List<RxnMolecule> readLibrary(final InputStream inputStream)
            throws IllegalArgumentException {
        MolImporter importer = null;
        final List<RxnMolecule> library = new ArrayList<RxnMolecule>();        
        try {
            importer = new MolImporter(inputStream);
            Molecule molecule = null;
            // Every record must be a reaction carrying a non-blank "Synthesis Code" property; the
            // first record that breaks this aborts the whole read with IllegalArgumentException,
            // so no partial library is returned.
            while ((molecule = importer.read()) != null) {
                if (!molecule.isReaction()) {
                    throw new IllegalArgumentException("Not a reaction.");
                }
                final List<String> propKeys = Arrays.asList(molecule.properties().getKeys());
                if (!propKeys.contains("Synthesis Code")) {
                    throw new IllegalArgumentException("Properties missing");
                }
                // A code made only of whitespace counts as missing, so " " is rejected just like
                // an absent key.
                if (MPropHandler.convertToString(molecule.properties(), "Synthesis Code").trim().isEmpty()) {
                    throw new IllegalArgumentException("Invalid synthesis code");
                }
                library.add(RxnMolecule.getReaction(molecule));
            }
        } catch (IOException e) {
            Logger.getLogger(ShowLibraryAction.class.getName()).log(Level.SEVERE, FAILED_TO_LOAD_LIBRARY, e);
            // On an I/O error the caller gets an empty list rather than the reactions read so far;
            // callers treat empty as unusable.
            library.clear();
        } finally {
            // A close failure is ignored so that it cannot replace the result or the
            // IllegalArgumentException already in flight.
            if (importer != null) {
                try {
                    importer.close();
                } catch (IOException ex) {
                }
            }
        }
        return library;
    }

    /**
     * Reports that the provided library file could not be loaded and falls back
     * to the default biotransformation library, clearing the stored library path.
     * @param metabolizer the reference of the instance to set the reactions to
     * @param application the reference of the instance to show dialogs on
     * @param file the file that failed to load
     * @param e the original error of this fallback
     */
    static void failsafeFallback(final Metabolizer metabolizer,
                                 final MetabolizerApplication application,
                                 final File file,
                                 final Exception e) {
        Logger.getLogger(MetabolizerApplication.class.getName())
                .log(Level.SEVERE, FAILED_TO_LOAD_LIBRARY, e);
        JOptionPane.showMessageDialog(application.getApplicationFrame(),
                "The file is not a valid Biotransformation Library file\n\"" + file.getAbsolutePath()
                        + "\"\nLoading default library.",
                INVALID_LIBRARY_FILE,
                JOptionPane.ERROR_MESSAGE);
        // Passing null to setReactions selects the default library; clearing the stored path keeps
        // the next start from retrying the bad file.
        try {
            metabolizer.setReactions(null);
            application.getFeature(Persistence.class)
                    .put(MetabolizerApplication.class.getName() + "/" + "biotransformationLibraryFilePath",
                         null);
        } catch (MetabolizerException ex) {
            Logger.getLogger(MetabolizerApplication.class.getName()).log(
                    Level.SEVERE,
                    FAILED_TO_LOAD_DEFAULT_LIBRARY,
                    ex);
            JOptionPane.showMessageDialog(application.getApplicationFrame(),
                    FAILED_TO_LOAD_DEFAULT_LIBRARY,
                    LIBRARY_ERROR,
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Not instantiable; only static members.
     */
    private LibraryHelper() {
    }
}
