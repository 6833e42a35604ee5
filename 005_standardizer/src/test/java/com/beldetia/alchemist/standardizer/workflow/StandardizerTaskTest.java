/*
 * Tests StandardizerTask end to end on temporary SDF files. sdf builds an input file from SMILES,
 * writing a broken record for each null. task wires a StandardizerState to that file and to a
 * configuration XML, and smilesOutput reads the written SMILES file line by line. The cases cover
 * one action, a SMIRKS transform, stopping and skipping on bad records, cancelling from a count
 * listener, and the thread on which property change events arrive.
 */
package com.beldetia.alchemist.standardizer.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs StandardizerTask on SDF files, as the progress stage does after the licence check.
 */
public class StandardizerTaskTest {

    /**
     * An SDF record with a name line and a text line but no counts line or atom block, closed by
     * the $$$$ separator, so no molecule can be built from it.
     */
    private static final String BAD_RECORD = "bad\n  no connection table\n\n$$$$\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Writes an SDF file of the SMILES; null stands for an unreadable record. */
    private File sdf(final String... smiles) throws IOException {
        final StringBuilder text = new StringBuilder();
        for (String s : smiles) {
            if (s == null) {
                text.append(BAD_RECORD);
            } else {
                // Each molecule is exported into its own buffer, ending with its record
                // terminator, and appended, so good and bad records interleave in argument order.
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (MolExporter exporter = new MolExporter(out, "sdf")) {
                    exporter.write(MolImporter.importMol(s));
                }
                text.append(out.toString(StandardCharsets.UTF_8));
            }
        }
        // newFile gives a fresh empty file in the rule's folder, which is removed after each test.
        final File file = folder.newFile();
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private StandardizerTask task(final File input, final String actions, final String format, final boolean ignoringErrors)
            throws IOException {
        final StandardizerState state = new StandardizerState();
        state.setInputFiles(new File[] {input});
        state.setConfiguration("<StandardizerConfiguration>" + actions + "</StandardizerConfiguration>");
        // The output is named out.<format>; smilesOutput and appliesATransform find the result by
        // that name.
        state.setOutputFile(new File(folder.getRoot(), "out." + format));
        state.setOutputFormat(format);
        state.setIgnoringErrors(ignoringErrors);
        return new StandardizerTask(state);
    }

    private List<String> smilesOutput() throws IOException {
        return Files.readAllLines(new File(folder.getRoot(), "out.smiles").toPath());
    }

    @Test
    public void writesTheChosenFormatWithOneAction() throws IOException {
        final StandardizerTask task = task(sdf("C[NH3+]", "CCO"), "<Action name=\"Neutralize\"/>", "smiles", false);
        task.run();
        // Under Neutralize only C[NH3+] changes, becoming CN; CCO passes unchanged, so exactly one
        // molecule counts as standardized.
        assertEquals(Arrays.asList("CN", "CCO"), smilesOutput());
        assertEquals(1, task.getStandardizedMolecules());
        assertTrue(task.getErrors().isEmpty());
    }

    @Test
    public void appliesATransform() throws IOException {
        final StandardizerTask task = task(sdf("CN(=O)=O"),
                "<Action id=\"Nitro\" name=\"Transform\" smirks=\"[N;X3:1](=[O:2])=[O:3]&gt;&gt;[N+:1](=[O:2])[O-:3]\"/>",
                "sdf", false);
        task.run();
        try (MolImporter importer = new MolImporter(Files.newInputStream(new File(folder.getRoot(), "out.sdf").toPath()))) {
            // In CN(=O)=O the carbon is atom 0 and the nitrogen atom 1; after the transform that
            // nitrogen carries a formal charge of +1.
            assertEquals(1, importer.read().getAtomContainer().getAtom(1).getFormalCharge().intValue());
        }
        assertEquals(1, task.getStandardizedMolecules());
    }

    @Test
    public void badRecordStopsTheRun() throws IOException {
        // With ignoringErrors false the run cancels at the broken second record: one error, and
        // only CCO, read before it, reaches the output.
        final StandardizerTask task = task(sdf("CCO", null, "CCN"), "", "smiles", false);
        task.run();
        assertTrue(task.isCanceled());
        assertEquals(1, task.getErrors().size());
        assertEquals(Arrays.asList("CCO"), smilesOutput());
    }

    @Test
    public void ignoredBadRecordsAreSkippedWithoutRepeats() throws IOException {
        // With errors ignored, two adjacent broken records and a trailing one are skipped, and
        // each good molecule is written exactly once, CCO then CCN.
        final StandardizerTask task = task(sdf("CCO", null, null, "CCN", null), "", "smiles", true);
        task.run();
        assertEquals(Arrays.asList("CCO", "CCN"), smilesOutput());
    }

    @Test
    public void cancelWhileCountingStopsTheRun() throws Exception {
        final StandardizerTask task = task(sdf("CCO"), "", "smiles", false);
        // The listener cancels as soon as the MOLECULE_COUNT property fires, and the test expects
        // that no out.smiles is written afterwards.
        task.getPropertyChangeSupport().addPropertyChangeListener(StandardizerTask.MOLECULE_COUNT, e -> task.cancel());
        // Run on the event dispatch thread, so the listener cancels while the count is running.
        SwingUtilities.invokeAndWait(task::run);
        assertTrue(task.isCanceled());
        assertFalse(new File(folder.getRoot(), "out.smiles").exists());
    }

    @Test
    public void progressEventsReachTheListenersOnTheEventDispatchThread() throws Exception {
        final StandardizerTask task = task(sdf("CCO"), "", "smiles", false);
        final List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
        task.getPropertyChangeSupport().addPropertyChangeListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
        task.run();
        // An empty task queued with invokeAndWait runs after every event the run had already
        // posted, so all listener calls are recorded before the checks.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(onEventThread.isEmpty());
        // The run was started on the test thread, yet every recorded listener call must have
        // happened on the event dispatch thread.
        assertFalse(onEventThread.contains(false));
    }
}
