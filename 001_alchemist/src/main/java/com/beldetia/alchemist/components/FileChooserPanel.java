package com.beldetia.alchemist.components;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Scrollable;

/**
 * Picks a list of files, one row per file. Each row shows the file with "Browse..." to replace it
 * and "Remove" to drop it; a last, empty row adds files. Below a file an accessory, such as a
 * preview, can be shown. Every change of the list fires the bound property "selectedFiles" with
 * the old and new File[], also when the files are set by code.
 */
public class FileChooserPanel extends JPanel implements Scrollable {

    private static final long serialVersionUID = -6390442851617303542L;

    private static final int ACCESSORY_HEIGHT = 120;

    /**
     * How files are added to the list.
     */
    public enum MultipleFileMode {
        /** The user adds, replaces and removes the files row by row. */
        Manual
    }

    /**
     * Creates, updates and disposes the accessory shown below each file.
     */
    public abstract static class AccessoryHandler {

        /**
         * Returns a new accessory for a file.
         *
         * @param index the position of the file in the list
         * @param file the file
         * @return the accessory component
         */
        protected abstract JComponent createAccessory(int index, File file);

        /**
         * Makes an accessory show another file.
         *
         * @param accessory an accessory made by {@link #createAccessory(int, File)}
         * @param index the position of the file in the list
         * @param file the file
         */
        protected abstract void updateAccessory(JComponent accessory, int index, File file);

        /**
         * Releases an accessory that is no longer shown.
         *
         * @param accessory an accessory made by {@link #createAccessory(int, File)}
         */
        protected abstract void disposeAccessory(JComponent accessory);
    }

    private final JFileChooser fileChooser;

    private final boolean multiSelectionEnabled;

    private final boolean accessoriesVisible;

    private final JPanel rowsPanel = new JPanel();

    /**
     * Holds the files in list order; the accessories list follows it position by position while
     * accessories are shown.
     */
    private final List<File> files = new ArrayList<>();

    /** The accessories, one per file at the same position, while a handler shows them. */
    private final List<JComponent> accessories = new ArrayList<>();

    private AccessoryHandler accessoryHandler = null;

    /**
     * Creates an empty file list.
     *
     * @param fileChooser the chooser opened to pick files
     * @param mode how files are added
     * @param multiSelectionEnabled true if several files can be added at once
     * @param accessoriesVisible true if the accessory handler's accessories are shown
     */
    public FileChooserPanel(final JFileChooser fileChooser, final MultipleFileMode mode,
            final boolean multiSelectionEnabled, final boolean accessoriesVisible) {
        super(new BorderLayout());
        this.fileChooser = fileChooser;
        this.multiSelectionEnabled = multiSelectionEnabled;
        this.accessoriesVisible = accessoriesVisible;
        rowsPanel.setLayout(new BoxLayout(rowsPanel, BoxLayout.Y_AXIS));
        add(rowsPanel, BorderLayout.NORTH);
        // Even an empty list gets one row, the empty row used to add files.
        rebuildRows();
    }

    /**
     * Returns the files in the list.
     *
     * @return a copy of the files, empty if there are none
     */
    public File[] getSelectedFiles() {
        return files.toArray(new File[0]);
    }

    /**
     * Replaces the files in the list. Files that do not exist are left out, and reported after the
     * others are set.
     *
     * @param selectedFiles the new files
     * @throws FileNotFoundException if a file does not exist
     * @throws IllegalArgumentException if the array or one of its files is null
     */
    public void setSelectedFiles(final File[] selectedFiles) throws FileNotFoundException {
        // Checked before anything changes, so a null array or entry leaves the list and its
        // accessories as they were.
        if (selectedFiles == null || Arrays.asList(selectedFiles).contains(null)) {
            throw new IllegalArgumentException("The files must not be null.");
        }
        final List<File> found = new ArrayList<>();
        final StringBuilder missing = new StringBuilder();
        // For a, b, c where only b is missing, the list becomes a, c and the exception message
        // holds the absolute path of b.
        for (File file : selectedFiles) {
            if (file.exists()) {
                found.add(file);
            } else {
                // The separator goes only between paths, never before the first.
                missing.append(missing.length() == 0 ? "" : ", ").append(file.getAbsolutePath());
            }
        }
        // The found files are set and the event fired before the exception, so missing files never
        // keep the others from being set.
        update(getSelectedFiles(), found);
        if (missing.length() > 0) {
            throw new FileNotFoundException(missing.toString());
        }
    }

    /**
     * Sets the handler of the accessories shown below the files, or null for none.
     *
     * @param accessoryHandler the handler
     */
    public void setAccessoryHandler(final AccessoryHandler accessoryHandler) {
        // Accessories exist only while a handler is set, so the old handler disposes its own
        // accessories before it is replaced.
        for (JComponent accessory : accessories) {
            this.accessoryHandler.disposeAccessory(accessory);
        }
        accessories.clear();
        this.accessoryHandler = accessoryHandler;
        // With the accessory list now empty, this creates one accessory for each current file.
        updateAccessories(files);
        rebuildRows();
    }

    /**
     * Puts the new files in the list, keeps the accessories in step, rebuilds the rows and fires
     * "selectedFiles".
     */
    private void update(final File[] oldValue, final List<File> newFiles) {
        // Must run while files still holds the old files: it compares them with the new ones to
        // decide which accessories to update.
        updateAccessories(newFiles);
        files.clear();
        files.addAll(newFiles);
        rebuildRows();
        firePropertyChange("selectedFiles", oldValue, getSelectedFiles());
    }

    /** Creates, updates or disposes accessories so that there is one for each of the new files. */
    private void updateAccessories(final List<File> newFiles) {
        if (accessoryHandler != null && accessoriesVisible) {
            for (int i = 0; i < newFiles.size(); i++) {
                // Positions beyond the existing accessories get new ones; existing accessories are
                // updated only where the file at their position changed.
                if (i >= accessories.size()) {
                    accessories.add(accessoryHandler.createAccessory(i, newFiles.get(i)));
                } else if (!newFiles.get(i).equals(files.get(i))) {
                    accessoryHandler.updateAccessory(accessories.get(i), i, newFiles.get(i));
                }
            }
            // Surplus accessories are disposed from the end, so a shorter list keeps the front
            // accessories.
            while (accessories.size() > newFiles.size()) {
                accessoryHandler.disposeAccessory(accessories.remove(accessories.size() - 1));
            }
        }
    }

    private void rebuildRows() {
        rowsPanel.removeAll();
        // One row more than there are files; the last is the empty row that adds files.
        for (int i = 0; i <= files.size(); i++) {
            rowsPanel.add(createRow(i));
        }
        revalidate();
        repaint();
    }

    /** Returns the row of the file at the index; the index after the last file gives the empty row. */
    private JComponent createRow(final int index) {
        final File file = index < files.size() ? files.get(index) : null;
        final JTextField field = new JTextField(file == null ? "" : file.getAbsolutePath());
        field.setEditable(false);
        field.setToolTipText(file == null ? null : file.getAbsolutePath());
        final JButton browseButton = new JButton("Browse...");
        browseButton.setName("browsebutton");
        // The index is fixed when the row is built; every change of the list rebuilds all rows, so
        // it matches the row's file.
        browseButton.addActionListener(e -> browse(index));
        final JButton removeButton = new JButton("Remove");
        removeButton.setName("removebutton");
        // The empty row has nothing to remove.
        removeButton.setEnabled(file != null);
        removeButton.addActionListener(e -> removeFile(index));
        final JPanel buttons = new JPanel(new GridLayout(1, 2, 4, 0));
        buttons.add(browseButton);
        buttons.add(removeButton);
        final JPanel line = new JPanel(new BorderLayout(4, 0));
        line.add(field, BorderLayout.CENTER);
        line.add(buttons, BorderLayout.EAST);
        final JPanel row = new JPanel(new BorderLayout(0, 2));
        row.add(line, BorderLayout.NORTH);
        // The empty row never gets an accessory, since there are never more accessories than
        // files.
        if (index < accessories.size()) {
            final JPanel holder = new JPanel(new BorderLayout());
            // Only the height counts; in the centre of the row the holder takes the row's width.
            holder.setPreferredSize(new Dimension(0, ACCESSORY_HEIGHT));
            holder.add(accessories.get(index), BorderLayout.CENTER);
            row.add(holder, BorderLayout.CENTER);
        }
        row.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        return row;
    }

    /** Opens the chooser to replace the file at the index, or to add files from the empty row. */
    private void browse(final int index) {
        final boolean adding = index >= files.size();
        // Replacing a file always takes a single file, even when several may be added at once.
        fileChooser.setMultiSelectionEnabled(adding && multiSelectionEnabled);
        if (!adding) {
            fileChooser.setSelectedFile(files.get(index));
        }
        if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // Multi-selection gives an array; if it is empty, the single selected file is used
        // instead.
        List<File> chosen = fileChooser.isMultiSelectionEnabled() ? Arrays.asList(fileChooser.getSelectedFiles()) : new ArrayList<>();
        if (chosen.isEmpty() && fileChooser.getSelectedFile() != null) {
            chosen = Arrays.asList(fileChooser.getSelectedFile());
        }
        if (chosen.isEmpty()) {
            return;
        }
        final List<File> newFiles = new ArrayList<>(files);
        if (adding) {
            newFiles.addAll(chosen);
        } else {
            // Replaces only the file of this row.
            newFiles.set(index, chosen.get(0));
        }
        update(getSelectedFiles(), newFiles);
    }

    /** Drops the file at the index together with its accessory. */
    private void removeFile(final int index) {
        // Taken before the file is removed, so the event carries the list as it was.
        final File[] oldValue = getSelectedFiles();
        // The accessory goes with its file, so the later accessories move up in step with the
        // later files.
        if (index < accessories.size()) {
            accessoryHandler.disposeAccessory(accessories.remove(index));
        }
        files.remove(index);
        // A copy is passed because update clears files before adding the new ones; passing files
        // itself would leave the list empty.
        update(oldValue, new ArrayList<>(files));
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
        // Scrolls 16 pixels per unit, whatever the orientation.
        return 16;
    }

    @Override
    public int getScrollableBlockIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
        // A block scroll moves one visible height.
        return visibleRect.height;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // The rows take the viewport's width, so no horizontal scroll bar appears.
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        // The height is not stretched; rows beyond the viewport scroll vertically.
        return false;
    }
}
