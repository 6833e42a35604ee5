/*
 * Builds the modal profile manager dialog from a ProfileEditor and the ProfileSupport that the
 * editor hands out. A shared refresh step reloads the sorted profiles into the list model. The
 * list's selection listener is the one place that swaps the editor component and enables Save,
 * Delete and Set as Default. Each button handler reads the selected profile, changes the support,
 * saves, and then refreshes or repaints the list.
 */
package com.beldetia.alchemist.framework.features.profile;

import com.beldetia.alchemist.framework.application.Application;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Builds the profile manager dialog: the list of profiles beside the editor component of the
 * selected one, with New, Save, Delete, Set as Default and Close.
 */
final class ProfileDialogFactory {

    private ProfileDialogFactory() {
    }

    /**
     * Returns a modal profile manager dialog over the application frame.
     *
     * @param <T> type of the profiles.
     * @param application the application.
     * @param editor the editor, an {@link AbstractProfileEditor}, which gives the profiles and
     * their names.
     * @return the dialog, not yet shown.
     */
    @SuppressWarnings("unchecked")
    static <T> JDialog getDialog(final Application application, final ProfileEditor<T> editor) {
        // The editor must be an AbstractProfileEditor, or this cast throws ClassCastException,
        // because the profile names and the support are only reachable through it.
        final AbstractProfileEditor<T> profileEditor = (AbstractProfileEditor<T>) editor;
        final ProfileSupport support = profileEditor.getProfileSupport();
        final JDialog dialog = new JDialog(application.getApplicationFrame(), "Profiles", true);
        final DefaultListModel<Object> model = new DefaultListModel<>();
        final JList<Object> list = new JList<>(model);
        list.setName("profilelist");
        list.setCellRenderer(editor.getCellRenderer());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final JPanel editorPanel = new JPanel(new BorderLayout());
        final JButton newButton = new JButton("New...");
        final JButton saveButton = new JButton("Save");
        final JButton deleteButton = new JButton("Delete");
        final JButton defaultButton = new JButton("Set as Default");
        final JButton closeButton = new JButton("Close");
        // Sorted by name ignoring case, with null names last.
        final Runnable refresh = () -> {
            // The profiles are copied into a new list, so sorting never reorders the support's own
            // collection.
            final List<T> profiles = new ArrayList<>(support.<T>getProfiles());
            // Names "beta", "Alpha" and null sort as Alpha, beta, then the null-named profile.
            profiles.sort(Comparator.comparing(profileEditor::getProfileName,
                    Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)));
            model.clear();
            profiles.forEach(model::addElement);
        };
        // When refresh clears the model the selection empties, so this also runs with a null
        // profile: it empties the editor panel and disables the three profile buttons.
        list.addListSelectionListener(e -> {
            final T profile = (T) list.getSelectedValue();
            editorPanel.removeAll();
            if (profile != null) {
                editorPanel.add(editor.getEditorComponent(profile), BorderLayout.CENTER);
            }
            // The Save, Delete and Default handlers assume a selected profile, since their buttons
            // are enabled only here and only when one is selected.
            saveButton.setEnabled(profile != null && editor.canSaveProfile(profile));
            deleteButton.setEnabled(profile != null && editor.canDeleteProfile(profile));
            defaultButton.setEnabled(profile != null);
            editorPanel.revalidate();
            editorPanel.repaint();
        });
        newButton.addActionListener(e -> {
            final String name = JOptionPane.showInputDialog(dialog, "Profile name:", "New Profile", JOptionPane.QUESTION_MESSAGE);
            // Cancel returns null, and a blank name is ignored; otherwise the name is trimmed, so
            // "  Main " creates and stores "Main".
            if (name == null || name.trim().isEmpty()) {
                return;
            }
            // Duplicates are checked by the trimmed name, so typing " Main" when "Main" exists
            // only shows a warning.
            if (support.getProfile(name.trim()) != null) {
                JOptionPane.showMessageDialog(dialog, "A profile named \"" + name.trim() + "\" already exists.", "New Profile", JOptionPane.WARNING_MESSAGE);
                return;
            }
            final T profile = editor.createProfile(name.trim());
            support.addProfile(name.trim(), profile);
            refresh.run();
            // Refresh rebuilt the model, so the new profile is selected again to show its editor.
            list.setSelectedValue(profile, true);
        });
        saveButton.addActionListener(e -> {
            final T profile = (T) list.getSelectedValue();
            // The profile is added under its current name before the whole set is saved.
            support.addProfile(profileEditor.getProfileName(profile), profile);
            support.saveProfiles();
        });
        deleteButton.addActionListener(e -> {
            final T profile = (T) list.getSelectedValue();
            final String name = profileEditor.getProfileName(profile);
            if (JOptionPane.showConfirmDialog(dialog, "Delete the profile \"" + name + "\"?", "Delete Profile",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                support.deleteProfile(profile);
                // A deleted default profile leaves no default, so the fallback applies again.
                if (Objects.equals(name, support.getDefaultProfileName())) {
                    support.setDefaultProfileName(null);
                }
                support.saveProfiles();
                refresh.run();
            }
        });
        defaultButton.addActionListener(e -> {
            support.setDefaultProfileName(profileEditor.getProfileName((T) list.getSelectedValue()));
            support.saveProfiles();
            // Repainting lets the cell renderer redraw the rows after the default changes.
            list.repaint();
        });
        closeButton.addActionListener(e -> dialog.dispose());
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(newButton);
        buttons.add(saveButton);
        buttons.add(deleteButton);
        buttons.add(defaultButton);
        buttons.add(closeButton);
        final JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(220, 400));
        final JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        content.add(scroll, BorderLayout.WEST);
        content.add(new JScrollPane(editorPanel), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        // The model is filled before the buttons are disabled, which covers an empty list, where
        // no selection event ever fires.
        refresh.run();
        saveButton.setEnabled(false);
        deleteButton.setEnabled(false);
        defaultButton.setEnabled(false);
        if (!model.isEmpty()) {
            // Selecting the first row fires the listener, which shows its editor and sets the
            // buttons for that profile.
            list.setSelectedIndex(0);
        }
        dialog.setSize(900, 600);
        // The dialog is centred after it is sized, so the final size is used for placement.
        dialog.setLocationRelativeTo(application.getApplicationFrame());
        return dialog;
    }
}
