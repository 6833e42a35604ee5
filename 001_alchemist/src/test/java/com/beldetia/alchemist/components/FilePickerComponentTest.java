package com.beldetia.alchemist.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

import org.junit.Test;

public class FilePickerComponentTest {

    /** Setting and clearing the file fires "selectedFile" from the picker; setting it again does not. */
    @Test
    public void setSelectedFileFiresSelectedFile() {
        final FilePickerComponent picker = new FilePickerComponent(new JFileChooser());
        final List<PropertyChangeEvent> events = new ArrayList<>();
        picker.addPropertyChangeListener("selectedFile", events::add);
        final File file = new File("out.sdf");

        picker.setSelectedFile(file);
        picker.setSelectedFile(file);
        picker.setSelectedFile(null);

        assertEquals(2, events.size());
        assertSame(picker, events.get(0).getSource());
        assertSame(file, events.get(0).getNewValue());
        assertNull(events.get(1).getNewValue());
        assertNull(picker.getSelectedFile());
    }
}
