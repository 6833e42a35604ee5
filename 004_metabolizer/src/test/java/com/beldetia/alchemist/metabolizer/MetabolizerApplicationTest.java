/*
 * Exercises MetabolizerApplication through one shared instance created once for the class, so each
 * test that predicts metabolites first resets the library to the default. The document() helper
 * saves the current document to a temporary structure file and reads it back as lines of
 * "biotransformation: canonical SMILES", so tests can compare whole documents as string lists.
 * Private members of the library action are reached by reflection through call(), and test
 * libraries are cut from the text of the default library resource.
 */
package com.beldetia.alchemist.metabolizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.metabolism.BiotransformationInfo;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.alchemist.components.FilePickerComponent;
import com.beldetia.alchemist.framework.features.actionsupport.ActionSupport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

public class MetabolizerApplicationTest {

    private static MetabolizerApplication application;

    @BeforeClass
    public static void createApplication() throws Exception {
        // Built once, so tests share its substrate, library and document file, and JUnit 4 does
        // not fix the order in which the tests run.
        application = new MetabolizerApplication();
    }

    @AfterClass
    public static void disposeApplication() {
        application.dispose();
    }

    /**
     * Returns the saved document: the substrate, then each metabolite with its biotransformation.
     */
    private static List<String> document() throws IOException, CDKException {
        final File file = File.createTempFile("metabolism", ".mrv");
        file.deleteOnExit();
        // Saving has side effects: the temporary file becomes the document file, the format
        // becomes mrv and the dirty flag clears, which the round-trip test relies on.
        application.saveMetabolism(file, "mrv");
        final List<String> list = new ArrayList<String>();
        try (MolImporter importer = new MolImporter(file, null)) {
            Molecule molecule;
            while ((molecule = importer.read()) != null) {
                // The substrate record carries no Biotransformation property, so concatenating the
                // null gives the prefix "null", as in "null: S(C)CCN(C)C".
                list.add(molecule.getPropertyObject("Biotransformation") + ": "
                        + new SmilesGenerator(SmiFlavor.Canonical).create(molecule.getAtomContainer()));
            }
        }
        return list;
    }

    private static String defaultLibrary() {
        try (InputStream input = MetabolizerApplicationTest.class.getResourceAsStream("/beldetia/metabolism/defaultbiotransformations.rdf");
             Scanner scanner = new Scanner(input, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // resource as one string.
            return scanner.useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object call(final Object target, final String name) throws Exception {
        // getDeclaredMethod finds only no-argument methods declared on the target's runtime class
        // itself, not inherited ones; setAccessible lets private ones be invoked.
        final Method method = target.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }

    @Test
    public void libraryPickedInDialogIsPreviewedOnTheEventThread() throws Exception {
        final File file = File.createTempFile("library", ".rdf");
        file.deleteOnExit();
        Files.write(file.toPath(), defaultLibrary().getBytes(StandardCharsets.UTF_8));
        final Action action = application.getFeature(ActionSupport.class).getAction("library");
        final BlockingQueue<Boolean> onEventThread = new LinkedBlockingQueue<Boolean>();
        // The panel and file picker are touched on the event thread; for each true "valid" change
        // the listener records whether that change was fired on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JComponent) call(action, "getPanel")).addPropertyChangeListener("valid", evt -> {
                    if (Boolean.TRUE.equals(evt.getNewValue())) {
                        onEventThread.add(SwingUtilities.isEventDispatchThread());
                    }
                });
                ((FilePickerComponent) call(action, "getFilePicker")).setSelectedFile(file);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // poll returns null if no true change arrives within 30 seconds, which fails the assertion
        // just as a change fired off the event thread would.
        assertEquals(Boolean.TRUE, onEventThread.poll(30, TimeUnit.SECONDS));
        // The picked file is a copy of the default library, so the action's parsed reactions
        // number five, the size this class expects of the default library info.
        assertEquals(5, ((List<?>) call(action, "getReactions")).size());
    }

    @Test
    public void substrateGivesMetabolitesOfDefaultLibrary() throws Exception {
        // Resets any library another test may have left on the shared application.
        application.setBiotransformationLibrary(null);
        application.setSubstrate(MolImporter.importMol("CN(C)CCSC"));
        assertTrue(application.isDirty());
        // The first record is the substrate itself; each later one is labelled by the
        // biotransformation that produced it.
        assertEquals(List.of("null: S(C)CCN(C)C", "N-demethylation: S(C)CCNC", "S-oxidation: O=S(C)CCN(C)C"), document());
    }

    @Test
    public void savedMetabolismLoadsAsTheSameDocument() throws Exception {
        application.setBiotransformationLibrary(null);
        application.setSubstrate(MolImporter.importMol("COc1ccccc1"));
        final List<String> saved = document();
        assertFalse(application.isDirty());
        final File file = application.getDocumentFile();
        application.newDocument();
        application.loadMetabolism(file);
        assertEquals(file, application.getDocumentFile());
        // The format is taken from the text after the last dot of the file name, here the .mrv
        // suffix of the temporary file.
        assertEquals("mrv", application.getDocumentFormat());
        // More than two records means at least two metabolites, so the comparison below checks
        // more than the substrate alone.
        assertTrue(saved.size() > 2);
        assertEquals(saved, document());
    }

    @Test(expected = IllegalArgumentException.class)
    public void libraryRecordWithoutSynthesisCodeIsRefused() {
        // \R matches any line break, so every Synthesis Code field and its datum line are removed
        // whatever the line endings; readLibrary must then refuse the text.
        LibraryHelper.readLibrary(new ByteArrayInputStream(defaultLibrary()
                .replaceAll("\\$DTYPE Synthesis Code\\R\\$DATUM [^\\r\\n]*\\R", "").getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void libraryReadFromFileReplacesTheDefault() throws Exception {
        final String text = defaultLibrary();
        // Keeps the header before the first $RFMT plus the S-oxidation record up to the start of
        // the following Methyl record, leaving exactly one reaction; the markers assume \n line
        // endings in the resource.
        final String sOxidation = text.substring(0, text.indexOf("$RFMT"))
                + text.substring(text.indexOf("$RFMT\n$RXN\nS-oxidation"), text.indexOf("$RFMT\n$RXN\nMethyl"));
        final List<RxnMolecule> library = LibraryHelper.readLibrary(
                new ByteArrayInputStream(sOxidation.getBytes(StandardCharsets.UTF_8)));
        application.setBiotransformationLibrary(library);
        final List<BiotransformationInfo> info = application.getBiotransformationLibraryInfo();
        assertEquals(1, info.size());
        assertEquals("S-oxidation", info.get(0).name);
        application.setSubstrate(MolImporter.importMol("CN(C)CCSC"));
        assertEquals(List.of("null: S(C)CCN(C)C", "S-oxidation: O=S(C)CCN(C)C"), document());
        // The default info is built from a fresh Metabolizer, so it still lists five entries while
        // the one-reaction library is in use.
        assertEquals(5, application.getDefaultBiotransformationLibraryInfo().size());
        // Restores the default library for later tests on the shared application.
        application.setBiotransformationLibrary(null);
    }
}
