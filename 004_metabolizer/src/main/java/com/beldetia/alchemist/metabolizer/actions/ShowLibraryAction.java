/*
 * Lets the user choose a biotransformation library file, or no file for the default library, in a
 * dialog that previews each reaction. A picked file is read on a worker thread through
 * LibraryHelper.readLibrary. The result comes back on the event thread to validate, which checks
 * every reaction, fills the preview list and fires a valid property change on the panel. On
 * Accept, the chosen path is stored in Persistence and the application receives a copy of the
 * reactions, or null when no file is picked. The panel and its components are built once and
 * reused by later invocations.
 */
package com.beldetia.alchemist.metabolizer.actions;

import beldetia.formats.MolFormatException;
import beldetia.marvin.swing.moleculeview.MoleculeViewComponent;
import beldetia.metabolism.BiotransformationInfo;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.alchemist.components.FilePickerComponent;
import com.beldetia.alchemist.framework.features.filesupport.FileSupport;
import com.beldetia.alchemist.framework.features.persistence.Persistence;
import com.beldetia.alchemist.metabolizer.LibraryHelper;
import com.beldetia.alchemist.metabolizer.MetabolizerApplication;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ShowLibraryAction extends MetabolizerAction {

    private static final long serialVersionUID = -752870650108164106L;
    /**
     * Shown in the help pane unless the action's LONG_DESCRIPTION property is set.
     */
    private static final String DEFAULT_HELP_TEXT = "Specify the biotransformation library."
            + " Open a reaction library file, or clear the file and use BeldeTia default biotransformation library.";
    /**
     * Built once by getPanel. actionPerformed reloads the picker selection from Persistence each
     * time the dialog opens.
     */
    private JPanel panel = null;
    private FilePickerComponent filePicker = null;
    private JList previewList = null;
    private MoleculeViewComponent moleculeView = null;
    /**
     * Reactions of the last completed read that matched the current selection. It is written only
     * on the event thread, and getReactions hands out a copy of it.
     */
    private final List<RxnMolecule> reactionList = new ArrayList<RxnMolecule>();

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The cursor is saved so that the finally block restores it however the dialog ends.
        final Cursor lastCursor = getPanel().getCursor();
        try {
            // The persisted path seeds the picker, and a missing path means the default library.
            // The picker's selectedFile listener starts the read and validation for a new value.
            final String libraryPath = getApplication()
                    .getFeature(Persistence.class)
                    .get(MetabolizerApplication.class.getName() + "/" + "biotransformationLibraryFilePath");
            if (libraryPath != null) {
                getFilePicker().setSelectedFile(new File(libraryPath));
            } else {
                getFilePicker().setSelectedFile(null);
            }
            // The preview first lists the library the application currently uses; validate
            // replaces it when it next runs.
            updatePreviewList(getApplication().getBiotransformationLibraryInfo());
            // Nothing is stored unless the dialog returns Accept. The path, or null for an empty
            // picker, is written under the same key it was read from.
            if (DialogFactory.Operation.Accept.equals(
                    DialogFactory.showDialog("Biotransformation Library", getPanel()))) {
                getApplication().getFeature(Persistence.class)
                        .put(MetabolizerApplication.class.getName() + "/" + "biotransformationLibraryFilePath",
                                getFilePicker().getSelectedFile() == null
                                    ? null
                                    : getFilePicker().getSelectedFile().getAbsolutePath());
                // getReactions gives null for the default library, otherwise a copy of
                // reactionList.
                getApplication().setBiotransformationLibrary(getReactions());
            }
        } finally {
            getPanel().setCursor(lastCursor);
        }
    }

    private JPanel getPanel() {
        if (panel == null) {
            // One growing column. The rows hold the help text, the file picker, the scrolling
            // preview list and a molecule view of fixed 150 pixel height, with dlu gaps between
            // them.
            panel = new JPanel(new FormLayout("fill:default:grow",
                    "default, 4dlu, default, 2dlu, fill:default:grow, 2dlu, fill:150px"));

            final CellConstraints cc = new CellConstraints();
            final String help = (String) getValue(Action.LONG_DESCRIPTION);
            final JTextPane helpPane = new JTextPane();
            helpPane.setText(help == null
                    ? DEFAULT_HELP_TEXT
                    : help);
            // Not opaque, read-only and not focusable, so the help text is shown without being
            // edited or taking focus.
            helpPane.setOpaque(false);
            helpPane.setEditable(false);
            helpPane.setFocusable(false);
            panel.add(helpPane, cc.xy(1, 1));
            panel.add(getFilePicker(), cc.xy(1, 3));
            panel.add(new JScrollPane(getPreviewList()), cc.xy(1, 5));
            panel.add(getMoleculeView(), cc.xy(1, 7));
            panel.setPreferredSize(new Dimension(500, 500));
        }
        return panel;
    }

    private FilePickerComponent getFilePicker() {
        if (filePicker == null) {
            // The picker uses the chooser that FileSupport gives for library and shows <Default
            // Library> when no file is set.
            filePicker = new FilePickerComponent(
                    getApplication().getFeature(FileSupport.class).getFileChooser("library"));
            filePicker.setEmptyMessage("<Default Library>");
            filePicker.addPropertyChangeListener("selectedFile",
                    new PropertyChangeListener() {
                        @Override
                        public void propertyChange(final PropertyChangeEvent evt) {
                            // The file is taken from the picker rather than from the event, and is
                            // captured for the worker and for the later equality check.
                            final File file = filePicker.getSelectedFile();
                            if (file != null) {
                                // Firing valid false before the read starts keeps the panel
                                // invalid for as long as the read runs.
                                getPanel().firePropertyChange("valid", true, false);
                                // the library is read in the background; validate() runs on the event
                                // thread when reading ends
                                final ExecutorService executor = Executors.newSingleThreadExecutor();
                                // Each selection gets its own executor, so reads for successive
                                // picks can overlap; the equality check on the event thread keeps
                                // only the read matching the current pick.
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The file is read into a list of its own, so a failed read
                                        // leaves it empty and validate() marks the dialog invalid.
                                        final List<RxnMolecule> reactions = new ArrayList<RxnMolecule>();
                                        FileInputStream inputStream = null;
                                        try {
                                            // readLibrary catches IOException itself and returns
                                            // an empty list. Only a missing file, or an
                                            // IllegalArgumentException for a non-reaction or a
                                            // missing or blank Synthesis Code, reaches the
                                            // handlers below.
                                            inputStream = new FileInputStream(file);
                                            reactions.addAll(LibraryHelper.readLibrary(inputStream));
                                        } catch (FileNotFoundException e) {
                                            Logger.getLogger(ShowLibraryAction.class.getName()).log(Level.SEVERE, "Failed to load reactions.", e);
                                            // Dialogs are posted with invokeLater because Swing
                                            // components must be used on the event thread, not on
                                            // this worker.
                                            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(getPanel(),
                                                    "The file is not a valid Biotransformation Library file.",
                                                    "Invalid library file",
                                                    JOptionPane.ERROR_MESSAGE));
                                        } catch (IllegalArgumentException e) {
                                            Logger.getLogger(ShowLibraryAction.class.getName()).log(Level.SEVERE, "Invalid library file", e);
                                            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(getPanel(),
                                                    "The file is not a valid Biotransformation Library file.",
                                                    "Invalid library file",
                                                    JOptionPane.ERROR_MESSAGE));
                                        } finally {
                                            // Closing is best effort, and a failure to close is
                                            // ignored.
                                            if (inputStream != null) {
                                                try {
                                                    inputStream.close();
                                                } catch (IOException e) {
                                                }
                                            }
                                            // reactionList is kept by the event thread, which takes the
                                            // list over unless another file was picked meanwhile.
                                            SwingUtilities.invokeLater(() -> {
                                                // File.equals compares paths, so a read that ends
                                                // after the user picked another file or cleared the
                                                // picker is dropped. For example, if the user picks
                                                // a, then b before a's read ends, only b's reactions
                                                // are kept. If the same file is picked twice, both
                                                // reads are applied, and the later one wins.
                                                if (file.equals(filePicker.getSelectedFile())) {
                                                    reactionList.clear();
                                                    reactionList.addAll(reactions);
                                                    validate();
                                                }
                                            });
                                        }
                                    }
                                });
                                // shutdown refuses new tasks but lets the submitted read finish,
                                // after which the executor's thread ends.
                                executor.shutdown();
                            } else {
                                validate();
                            }
                        }
                    });
        }
        return filePicker;
    }

    /**
     * Updates the preview and fires "valid" true or false for the current selection. It is called
     * on the event thread, from the picker listener and when a read ends.
     */
    private void validate() {
        // The cursor is saved and restored in finally, so every early return puts it back.
        final Cursor lastCursor = getPanel().getCursor();
        try {
            getPanel().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // No file means the default library. The preview shows the application's default info,
            // and the panel is valid without any reading.
            if (getFilePicker().getSelectedFile() == null) {
                updatePreviewList(getApplication().getDefaultBiotransformationLibraryInfo());
                // The old value is always the opposite of the new one, because
                // Component.firePropertyChange sends nothing when the two are equal.
                getPanel().firePropertyChange("valid", false, true);
                return;
            }
            // The preview is emptied first, so any rejection below leaves it blank.
            updatePreviewList(Collections.<BiotransformationInfo>emptyList());
            // An empty list, from a failed read, a missing file or a library with no reactions,
            // makes the panel invalid.
            if (!reactionList.isEmpty()) {
                final List<BiotransformationInfo> list = new ArrayList<BiotransformationInfo>(reactionList.size());
                for (final RxnMolecule reaction : reactionList) {
                    // A reaction whose reactant or product count is not exactly one rejects the
                    // whole library.
                    if (reaction.getReactantCount() != 1 || reaction.getProductCount() != 1) {
                        JOptionPane.showMessageDialog(
                                getPanel(),
                                "The specified library contains invalid reactions.",
                                "Invalid library",
                                JOptionPane.ERROR_MESSAGE);
                        getPanel().firePropertyChange("valid", true, false);
                        return;
                    } else {
                        try {
                            // If create throws MolFormatException, the whole library is also
                            // rejected, but without a message.
                            final BiotransformationInfo info = BiotransformationInfo.create(reaction);
                            // A reaction whose info has no example becomes its own example, so
                            // updatePreviewList, which skips null examples, still lists it.
                            if (info.example == null) {
                                info.example = reaction;
                            }
                            list.add(info);
                        } catch (MolFormatException e) {
                            getPanel().firePropertyChange("valid", true, false);
                            return;
                        }
                    }
                }
                // The preview is filled and the panel marked valid only after every reaction has
                // passed.
                updatePreviewList(list);
                getPanel().firePropertyChange("valid", false, true);
            } else {
                getPanel().firePropertyChange("valid", true, false);
            }
        } finally {
            getPanel().setCursor(lastCursor);
        }
    }

    /**
     * Entries are the example reactions that updatePreviewList adds, and the renderer and the
     * selection listener read them as Molecule.
     */
    private JList getPreviewList() {
        if (previewList == null) {
            previewList = new JList(new DefaultListModel());
            previewList.setCellRenderer(new DefaultListCellRenderer() {

                private static final long serialVersionUID = -3851988172371216622L;

                @Override
                public Component getListCellRendererComponent(
                        final JList list,
                        final Object value,
                        final int index,
                        final boolean isSelected,
                        final boolean cellHasFocus) {
                    final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    // Entries are numbered from 1; the name is the one updatePreviewList copied from the
                    // info.
                    label.setText((index + 1) + ". " + ((Molecule) value).getName());
                    return label;
                }
            });
            // Single selection, so the view shows at most one reaction at a time.
            previewList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            previewList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // With nothing selected, the index is -1 and the view gets an empty Molecule,
                    // which clears it after the preview is emptied.
                    getMoleculeView().setMolecule(previewList.getSelectedIndex() > -1
                            ? (Molecule) previewList.getSelectedValue()
                            : new Molecule());
                }
            });
        }
        return previewList;
    }

    private MoleculeViewComponent getMoleculeView() {
        if (moleculeView == null) {
            moleculeView = new MoleculeViewComponent();
        }
        return moleculeView;
    }

    /**
     * Null when no file is picked, which matches the default library choice. Otherwise the result
     * is a new list, so later changes to reactionList do not reach the list the application
     * received.
     */
    private List<RxnMolecule> getReactions() {
        return getFilePicker().getSelectedFile() == null
                ? null
                : new ArrayList<RxnMolecule>(reactionList);
    }

    /**
     * Each entry shown is the info's example reaction, renamed to the info's name so the renderer
     * prints that name. setName changes the example object itself, and infos with no example are
     * skipped.
     */
    private void updatePreviewList(final List<BiotransformationInfo> infoList) {
        final Cursor lastCursor = getPanel().getCursor();
        try {
            getPanel().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            final DefaultListModel model = (DefaultListModel) getPreviewList().getModel();
            model.clear();
            for (final BiotransformationInfo info : infoList) {
                final RxnMolecule reaction = info.example;
                if (reaction != null) {
                    reaction.setName(info.name);
                    model.addElement(reaction);
                }
            }
        } finally {
            getPanel().setCursor(lastCursor);
        }
    }
}
