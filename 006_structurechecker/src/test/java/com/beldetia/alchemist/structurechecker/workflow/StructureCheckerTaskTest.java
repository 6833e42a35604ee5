package com.beldetia.alchemist.structurechecker.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.interfaces.IAtom;

/**
 * Runs the task as the progress stage does, behind the licence check: three times four structures,
 * one clean, one with an explicit hydrogen, one with two fragments (both fixable) and one with a
 * valence error (not fixable).
 */
public class StructureCheckerTaskTest {

    /**
     * Index 0 is clean, 1 has an explicit hydrogen, 2 has two fragments and 3 has a valence error.
     * Written three times, this gives 12 records, with 3 clean and 9 with problems.
     */
    private static final String[] SMILES = {"CCO", "[H]OCC", "CCO.Cl", "CN(C)(C)(C)C"};
    /**
     * Hydrogens and fragments are set to FIX, valence to ASK. Automatic mode therefore fixes 6
     * records and leaves the 3 valence errors.
     */
    private static final String CONFIGURATION = "<checkerConfiguration>"
            + "<checker class=\"beldetia.checkers.ExplicitHydrogenChecker\" name=\"Explicit Hydrogen\" fixMode=\"FIX\" fixer=\"beldetia.fixers.RemoveExplicitHydrogensFixer\"/>"
            + "<checker class=\"beldetia.checkers.FragmentChecker\" name=\"Multiple Fragments\" fixMode=\"FIX\" fixer=\"beldetia.fixers.KeepLargestFragmentFixer\"/>"
            + "<checker class=\"beldetia.checkers.ValenceChecker\" name=\"Valence Error\" fixMode=\"ASK\"/>"
            + "</checkerConfiguration>";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private StructureCheckerState state;

    @Before
    public void writeInput() throws IOException {
        final File input = folder.newFile("input.sdf");
        try (MolExporter exporter = new MolExporter(new FileOutputStream(input), "sdf")) {
            for (int i = 0; i < 3; i++) {
                for (final String smiles : SMILES) {
                    final Molecule molecule = MolImporter.importMol(smiles);
                    // Lets a test tell which input a record came from after it has been checked or
                    // fixed.
                    molecule.setProperty("SMILES", smiles);
                    exporter.write(molecule);
                }
            }
        }
        state = new StructureCheckerState();
        state.setConfiguration(CONFIGURATION);
        state.setInputFiles(new File[] {input});
        state.setOutputFile(new File(folder.getRoot(), "output.sdf"));
        state.setOutputFormat("sdf");
    }

    private StructureCheckerTask run(final OptionsStage.CheckerMode mode) {
        state.setCheckerMode(mode);
        final StructureCheckerTask task = new StructureCheckerTask(state, new SketchDialogHandler(null), null);
        task.run();
        assertFalse(task.isCanceled());
        return task;
    }

    private static List<Molecule> read(final File file) throws IOException {
        final List<Molecule> molecules = new ArrayList<>();
        try (MolImporter importer = new MolImporter(new FileInputStream(file))) {
            // read gives null at the end of the file.
            for (Molecule m = importer.read(); m != null; m = importer.read()) {
                molecules.add(m);
            }
        }
        return molecules;
    }

    private String read(final String fileName) throws IOException {
        return new String(Files.readAllBytes(new File(folder.getRoot(), fileName).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void checkOnlyReportsTheProblemsAndChangesNothing() throws IOException {
        final StructureCheckerTask task = run(OptionsStage.CheckerMode.NoFix);

        // 12 = 3 × 4 records; only the 3 clean copies are accepted. Without fixing, all 12 still
        // reach the output unchanged. Record 1, "[H]OCC", keeps its 4 atoms, hydrogen included.
        assertEquals(12, task.getMoleculeCount());
        assertEquals(3, task.getAcceptedMoleculeCount());
        assertEquals(9, task.getDiscardedMoleculeCount());
        // Once the run has finished, no time is left.
        assertEquals(0, task.getEstimatedTimeLeft());
        assertTrue(task.getSummaryLog(), task.getSummaryLog().contains("Structures with problems: 9"));
        assertTrue(task.getSummaryLog(), task.getSummaryLog().contains("Explicit Hydrogen: 3"));
        assertEquals(9, task.getFilteredIndexMap().getFilteredDataCount(StructureCheckerResultFileView.Filter.HasIssues));
        final List<Molecule> output = read(state.getOutputFile());
        assertEquals(12, output.size());
        assertEquals(4, output.get(1).getAtomContainer().getAtomCount());
    }

    @Test
    public void automaticModeFixesWhatItCanAndSeparatesTheRest() throws IOException {
        state.setOutputMode(OutputStage.OutputMode.Separated);
        state.setAcceptedFile(new File(folder.getRoot(), "accepted.sdf"));
        state.setAcceptedFormat("sdf");
        state.setDiscardedFile(new File(folder.getRoot(), "discarded.sdf"));
        state.setDiscardedFormat("sdf");
        final StructureCheckerTask task = run(OptionsStage.CheckerMode.Automatic);

        // 9 accepted = 3 clean + 3 without the hydrogen + 3 reduced to the largest fragment. The 3
        // discarded are the valence errors, the first with SMILES[3]. In Separated mode the single
        // output file is not written.
        assertEquals(9, task.getAcceptedMoleculeCount());
        assertEquals(3, task.getDiscardedMoleculeCount());
        assertTrue(task.getSummaryLog(), task.getSummaryLog().contains("Structures fixed: 6"));
        final List<Molecule> accepted = read(state.getAcceptedFile());
        assertEquals(9, accepted.size());
        for (final Molecule molecule : accepted) {
            assertTrue(ConnectivityChecker.isConnected(molecule.getAtomContainer()));
            for (final IAtom atom : molecule.getAtomContainer().atoms()) {
                assertFalse("H".equals(atom.getSymbol()));
            }
        }
        final List<Molecule> discarded = read(state.getDiscardedFile());
        assertEquals(3, discarded.size());
        assertEquals(SMILES[3], discarded.get(0).getPropertyObject("SMILES"));
        assertFalse(state.getOutputFile().exists());
    }

    @Test
    public void reportGoesToATextFile() throws IOException {
        state.setLogMode(OptionsStage.LogMode.File);
        state.setLogFile(new File(folder.getRoot(), "report.txt"));
        run(OptionsStage.CheckerMode.Automatic);

        final String report = read("report.txt");
        // Structures are numbered from 1. The clean first one gets no entry. The newline keeps
        // "Structure 10" to "Structure 12" from matching.
        assertTrue(report, report.contains("Structure 2"));
        assertTrue(report, report.contains("Fixes applied: Remove Explicit Hydrogens"));
        assertFalse(report, report.contains("Structure 1\n"));
    }

    @Test
    public void reportGoesToACsvFile() throws IOException {
        state.setLogMode(OptionsStage.LogMode.File);
        state.setLogFile(new File(folder.getRoot(), "report.csv"));
        run(OptionsStage.CheckerMode.Automatic);

        final String[] lines = read("report.csv").split("\n");
        assertEquals("File,Index,Name,Checker,Problem,Fixer,Status", lines[0].trim());
        // One header and one row per problem: 9 structures with one problem each. Rows 1 to 3 are
        // structures 2, 3 and 4, and only the valence error of structure 4 stays unfixed.
        assertEquals(1 + 9, lines.length);
        assertTrue(lines[3], lines[3].trim().endsWith("Remaining"));
    }

    @Test
    public void reportGoesIntoThreeFieldsOfTheOutput() throws IOException {
        state.setLogMode(OptionsStage.LogMode.Field);
        state.setOriginalResultsFieldName("Found");
        state.setAppliedFixersFieldName("Fixers");
        state.setFinalResultsFieldName("Left");
        run(OptionsStage.CheckerMode.Automatic);

        final List<Molecule> output = read(state.getOutputFile());
        assertEquals(12, output.size());
        // Clean structure 1 gets no fields. Fixed structure 2 has Found and Fixers but nothing
        // Left. Structure 4 cannot be fixed, so its problem stays in Left.
        assertNull(field(output.get(0), "Found"));
        assertNotNull(field(output.get(1), "Found"));
        assertNotNull(field(output.get(1), "Fixers"));
        assertNull(field(output.get(1), "Left"));
        assertNotNull(field(output.get(3), "Found"));
        assertNotNull(field(output.get(3), "Left"));
    }

    @Test
    public void anUnreadableRecordIsPassedAndTheNextOneChecked() throws IOException {
        final File input = folder.newFile("input.smiles");
        // Three lines, the middle one not SMILES. With errors ignored, the index counts all 3
        // records, but only 2 reach the output. The second is benzene, with 6 atoms.
        Files.write(input.toPath(), "CCO\nthis is not smiles\nC1=CC=CC=C1\n".getBytes(StandardCharsets.UTF_8));
        state.setInputFiles(new File[] {input});
        state.setIgnoreErrors(true);
        final StructureCheckerTask task = run(OptionsStage.CheckerMode.NoFix);

        assertEquals(3, task.getCurrentMoleculeIndex());
        final List<Molecule> output = read(state.getOutputFile());
        assertEquals(2, output.size());
        assertEquals(6, output.get(1).getAtomContainer().getAtomCount());
    }

    @Test
    public void aFilteredReportWithoutIndexMapStartsAtTheFirstMatch() throws Exception {
        final StructureCheckerTask task = run(OptionsStage.CheckerMode.NoFix);
        final StructureCheckerResultFileView view = new StructureCheckerResultFileView(3);
        view.setFile(task.getLogFile());
        // A one-element array, so the lambda can write the result.
        final String[] label = {""};
        // The file loads in the background; the label stays blank until the first row is found.
        for (long end = System.currentTimeMillis() + 10000; label[0].isEmpty() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            // The view is used on the event thread, polled every 50 ms for up to 10 s.
            SwingUtilities.invokeAndWait(() -> {
                view.setFilter(StructureCheckerResultFileView.Filter.HasIssues);
                label[0] = view.getLabelForCell(0, 0);
            });
        }
        // The first structure with problems is the second of the input.
        assertEquals("2", label[0]);
    }

    /** Returns the field's text, or null when it is missing or empty. */
    private static String field(final Molecule molecule, final String name) {
        final Object value = molecule.getPropertyObject(name);
        // A field holding the text "null" also counts as missing.
        return value == null || value.toString().trim().isEmpty() || "null".equals(value.toString()) ? null : value.toString();
    }
}
