/*
 * Checks FileChooserPanel.setSelectedFiles: a missing file raises FileNotFoundException, yet the
 * existing files are still kept and announced, and accessories are created, reused and disposed as
 * the selection changes.
 */
package com.beldetia.alchemist.components;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

import org.junit.Test;

public class FileChooserPanelTest {

    /** Existing files are set and announced, missing ones reported; each file gets an accessory. */
    @Test
    public void setSelectedFilesKeepsExistingFilesAndTheirAccessories() throws Exception {
        final File a = File.createTempFile("aaa", ".smi");
        final File b = File.createTempFile("bbb", ".smi");
        a.deleteOnExit();
        b.deleteOnExit();
        // Named beside the temp file but never created, so it does not exist.
        final File missing = new File(a.getParentFile(), "no-such-file.smi");
        // Records the accessory handler's calls in order, so the last assertion checks the whole
        // accessory lifecycle.
        final List<String> log = new ArrayList<>();
        final FileChooserPanel panel = new FileChooserPanel(new JFileChooser(), FileChooserPanel.MultipleFileMode.Manual, true, true);
        panel.setAccessoryHandler(new FileChooserPanel.AccessoryHandler() {
            @Override
            protected JComponent createAccessory(final int index, final File file) {
                log.add("create " + file.getName());
                return new JLabel(file.getName());
            }

            @Override
            protected void updateAccessory(final JComponent accessory, final int index, final File file) {
                log.add("update " + ((JLabel) accessory).getText() + " to " + file.getName());
            }

            @Override
            protected void disposeAccessory(final JComponent accessory) {
                log.add("dispose " + ((JLabel) accessory).getText());
            }
        });
        final List<File[]> events = new ArrayList<>();
        // Collects each new value of the selectedFiles property; index 0 holds the first change,
        // index 1 the second.
        panel.addPropertyChangeListener("selectedFiles", evt -> events.add((File[]) evt.getNewValue()));

        try {
            panel.setSelectedFiles(new File[] {a, missing, b});
            fail("a missing file must be reported");
        } catch (FileNotFoundException expected) {
            // The message names the missing file by its absolute path.
            assertEquals(missing.getAbsolutePath(), expected.getMessage());
        }
        // The missing file is dropped while a and b keep their order, so the failure does not lose
        // the rest of the selection.
        assertArrayEquals(new File[] {a, b}, panel.getSelectedFiles());
        assertArrayEquals(new File[] {a, b}, events.get(0));

        panel.setSelectedFiles(new File[] {b});
        assertArrayEquals(new File[] {b}, events.get(1));
        // Two accessories were made, for a and b; shrinking to b updates the first one, still
        // labelled a, to show b, and disposes the second, which still carries b's label.
        assertEquals(List.of("create " + a.getName(), "create " + b.getName(),
                "update " + a.getName() + " to " + b.getName(), "dispose " + b.getName()), log);
    }
}
