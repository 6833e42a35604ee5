package com.beldetia.alchemist.components;

import com.beldetia.alchemist.util.FileUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Picks one file: a read-only field shows the file, "Browse..." opens the file chooser and "Clear"
 * empties the choice. Every change of the file fires the bound property "selectedFile", also when
 * the file is set by code.
 */
public class FilePickerComponent extends JPanel {

    private static final long serialVersionUID = 2868520932651358120L;

    private final JFileChooser fileChooser;

    private final JTextField fileField = new JTextField();

    private File selectedFile = null;

    /**
     * Shown in the field while no file is chosen; never null.
     */
    private String emptyMessage = "";

    /**
     * Creates a picker that opens the given chooser. A save dialog chooser gets the extension of
     * its current filter appended to the chosen file.
     *
     * @param fileChooser the chooser to open
     */
    public FilePickerComponent(final JFileChooser fileChooser) {
        super(new BorderLayout(4, 0));
        this.fileChooser = fileChooser;
        fileField.setEditable(false);
        final JButton browseButton = new JButton("Browse...");
        browseButton.setName("browsebutton");
        browseButton.addActionListener(e -> browse());
        final JButton clearButton = new JButton("Clear");
        clearButton.setName("clearbutton");
        // Goes through setSelectedFile, so clearing also fires "selectedFile".
        clearButton.addActionListener(e -> setSelectedFile(null));
        final JPanel buttons = new JPanel(new GridLayout(1, 2, 4, 0));
        buttons.add(browseButton);
        buttons.add(clearButton);
        add(fileField, BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);
    }

    /**
     * Returns the chooser this picker opens.
     *
     * @return the file chooser
     */
    public JFileChooser getFileChooser() {
        return fileChooser;
    }

    /**
     * Returns the chosen file, or null if there is none.
     *
     * @return the chosen file
     */
    public File getSelectedFile() {
        return selectedFile;
    }

    /**
     * Sets the chosen file and fires "selectedFile" if it changed.
     *
     * @param file the file, or null to clear the choice
     */
    public void setSelectedFile(final File file) {
        final File oldValue = selectedFile;
        selectedFile = file;
        updateField();
        // No event fires when the old and new file are equal and non-null.
        firePropertyChange("selectedFile", oldValue, file);
    }

    /**
     * Sets the text shown while no file is chosen.
     *
     * @param emptyMessage the text
     */
    public void setEmptyMessage(final String emptyMessage) {
        this.emptyMessage = emptyMessage == null ? "" : emptyMessage;
        updateField();
    }

    private void updateField() {
        fileField.setText(selectedFile == null ? emptyMessage : selectedFile.getAbsolutePath());
        // The tooltip shows the full path, which a narrow field may cut off.
        fileField.setToolTipText(selectedFile == null ? null : selectedFile.getAbsolutePath());
    }

    private void browse() {
        if (selectedFile != null) {
            // The chooser opens on the current file; with none chosen it keeps its own selection.
            fileChooser.setSelectedFile(selectedFile);
        }
        // A null button text keeps the dialog type the chooser was built with.
        if (fileChooser.showDialog(this, null) == JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile() != null) {
            // Only a save dialog gets the filter's extension; an open dialog keeps the file as
            // chosen.
            setSelectedFile(fileChooser.getDialogType() == JFileChooser.SAVE_DIALOG
                    ? FileUtils.appendExtension(fileChooser.getSelectedFile(), fileChooser.getFileFilter())
                    : fileChooser.getSelectedFile());
        }
    }
}
