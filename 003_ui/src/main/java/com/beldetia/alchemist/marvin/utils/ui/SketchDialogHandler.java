package com.beldetia.alchemist.marvin.utils.ui;

import beldetia.marvin.beans.MSketchPane;
import beldetia.marvin.common.UserSettings;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Shows a structure sketcher in a modal dialog and keeps the structure that was accepted in it.
 */
public class SketchDialogHandler {

    /**
     * The button that closed the sketch dialog.
     */
    public enum Operation {
        Accept, Cancel
    }

    /**
     * Sketch settings are read from and kept in this file.
     */
    private static final String SETTINGS_FILE_NAME = "Alchemist_Sketch.properties";

    private final Window parent;
    private MSketchPane sketchPane = null;
    private Molecule molecule = null;

    /**
     * Creates the handler of dialogs owned by the given window.
     *
     * @param parent the owner of the dialogs
     */
    public SketchDialogHandler(final Window parent) {
        this.parent = parent;
    }

    /**
     * Shows the sketch dialog with a copy of the molecule and waits until it is closed.
     *
     * @param title the title of the dialog
     * @param mol the structure to edit
     * @return Accept when the sketch was accepted, Cancel when it was cancelled or closed
     */
    public Operation showSketchDialog(final String title, final Molecule mol) {
        final JDialog dialog = new JDialog(parent, title, Dialog.ModalityType.APPLICATION_MODAL);
        // A one-element array, since the listener lambda cannot assign a local; Cancel stays when
        // the window is closed.
        final Operation[] result = {Operation.Cancel};
        final JButton accept = new JButton("Accept");
        final JButton cancel = new JButton("Cancel");
        accept.addActionListener(e -> {
            // Only Accept replaces the kept structure; a cancelled dialog leaves the earlier one.
            molecule = getSketch().getMol();
            result[0] = Operation.Accept;
            dialog.dispose();
        });
        cancel.addActionListener(e -> dialog.dispose());
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(accept);
        buttons.add(cancel);
        final JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        content.setPreferredSize(new Dimension(500, 500));
        content.add(getSketch(), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        // The pane edits a clone, so the caller's molecule never changes; null is passed through
        // as is.
        getSketch().setMol(mol == null ? null : mol.clone());
        dialog.setContentPane(content);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // The dialog is modal, so this blocks until a button disposes it and the result is final.
        dialog.setVisible(true);
        return result[0];
    }

    /**
     * Returns the structure accepted in the last dialog.
     *
     * @return the accepted structure, or null if none was accepted yet
     */
    public Molecule getMolecule() {
        return molecule;
    }

    /**
     * One pane, created on first use, is reused by every dialog of this handler.
     */
    private MSketchPane getSketch() {
        if (sketchPane == null) {
            sketchPane = new MSketchPane(new UserSettings(SETTINGS_FILE_NAME));
        }
        return sketchPane;
    }
}
