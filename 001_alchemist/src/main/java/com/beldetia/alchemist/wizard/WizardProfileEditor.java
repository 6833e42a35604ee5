/*
 * Provides the base profile editor for wizard profiles inside the framework's profile dialog.
 * Reserved profiles can be neither saved nor deleted, and the "Blank" and "Last Used" profiles are
 * shown as a shared read-only panel with a notice instead of a subclass editor. List entries
 * render as a bold name with a gray Reserved or Custom tag and a Default marker, where the default
 * is resolved through the application's ProfileSupport. DocumentAdapter routes all three document
 * callbacks into one handler.
 */
package com.beldetia.alchemist.wizard;

import com.beldetia.alchemist.components.BackgroundImagePanel;
import com.beldetia.alchemist.framework.features.profile.AbstractProfileEditor;
import com.beldetia.alchemist.framework.features.profile.ProfileSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class WizardProfileEditor<T extends WizardProfile<?>> extends AbstractProfileEditor<T> {

    /**
     * A reserved "Blank" profile that is also the default renders as a bold "Blank" over a gray
     * "(Reserved, Default)"; values that are not WizardProfile keep the default rendering.
     */
    protected final ListCellRenderer<Object> cellRenderer = new DefaultListCellRenderer() {
        private static final long serialVersionUID = 7094694061260986469L;

        @Override
        public Component getListCellRendererComponent(
                JList<?> list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus
        ) {
            final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // The padding is 5 pixels top and bottom and 10 pixels left and right.
            label.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
            if (value instanceof WizardProfile) {
                String name = ((WizardProfile<?>)value).getName();
                boolean def = isDefault(((WizardProfile<?>)value));
                name = "<html><body><div style=\"color:black;\"><b>"
                        + name + "</b></div>"
                        + (
                        ((WizardProfile<?>) value).isReserved()
                                ? "<div style=\"color:gray;\">(Reserved"
                                : "<div style=\"color:gray;\">(Custom"
                )
                        + (def ? ", Default" : "")
                        + ")</div>"
                        + "</body></html>";
                label.setText(name);
            }
            return label;
        }
    };

    protected final WizardApplication<?> application;
    /**
     * Holds the profile last passed to getEditorComponent, including read-only ones.
     */
    private T profile = null;
    private BackgroundImagePanel notEditablePanel;

    protected WizardProfileEditor(
            final WizardApplication<?> application
    ) {
        super();
        this.application = application;
        // The panel is created later on the event dispatch thread; because getNotEditablePanel
        // creates it lazily, whichever caller comes first builds it.
        SwingUtilities.invokeLater(this::getNotEditablePanel);
    }

    @Override
    protected String getProfileName(T profile) {
        return profile.getName();
    }

    @Override
    protected ProfileSupport getProfileSupport() {
        return application.getProfileSupport();
    }

    protected BackgroundImagePanel getNotEditablePanel() {
        if (notEditablePanel == null) {
            notEditablePanel = new BackgroundImagePanel(new BorderLayout());
            notEditablePanel.setBackground(Color.WHITE);
        }
        return notEditablePanel;
    }

    protected T getProfile() {
        return profile;
    }

    protected abstract JComponent getEditor(T profile);

    @Override
    public Component getEditorComponent(T profile) {
        this.profile = profile;
        if ("Blank".equals(profile.getName())) {
            // The one shared panel is cleared before the new notice is added, so only the current
            // profile's message shows.
            getNotEditablePanel().removeAll();
            getNotEditablePanel().add(new JLabel(
                    "<html><body style=\"color:gray\"><center>"
                            + "<h1>Blank profile</h1>"
                            + "<h3>All input fields are empty by default.<br>"
                            + "You can not edit or delete this profile.</h3>"
                            + "</center></body></html>",
                    SwingConstants.CENTER
            ));
            return getNotEditablePanel();
        } else if ("Last Used".equals(profile.getName())) {
            getNotEditablePanel().removeAll();
            getNotEditablePanel().add(new JLabel(
                    "<html><body style=\"color:gray\"><center>"
                            + "<h1>Last Used profile</h1>"
                            + "<h3>All input fields are filled with last used data.<br>"
                            + "You can not edit or delete this profile.</h3>"
                            + "</center></body></html>",
                    SwingConstants.CENTER
            ));
            return getNotEditablePanel();
        }
        // Only profiles other than "Blank" and "Last Used" reach the subclass editor.
        return getEditor(profile);
    }

    @Override
    public boolean canDeleteProfile(T profile) {
        return !profile.isReserved();
    }

    @Override
    public boolean canSaveProfile(T profile) {
        return !profile.isReserved();
    }

    @Override
    public ListCellRenderer<Object> getCellRenderer() {
        return cellRenderer;
    }

    public boolean isDefault(WizardProfile<?> profile) {
        final ProfileSupport profileSupport = getProfileSupport();
        if (profileSupport != null) {
            final String defaultName = profileSupport.getDefaultProfileName();
            // With no configured default only "Blank" counts; with default "Work" only a profile
            // named "Work" does. Without ProfileSupport the result is false.
            return (defaultName == null && "Blank".equals(profile.getName()))
                    || (defaultName != null && defaultName.equals(profile.getName()));
        }
        return false;
    }

    /**
     * Lets subclasses react to insert, remove and attribute changes through a single handleChanges
     * method.
     */
    protected static abstract class DocumentAdapter implements DocumentListener {

        protected abstract void handleChanges(DocumentEvent e);

        @Override
        public void insertUpdate(DocumentEvent e) {
            handleChanges(e);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            handleChanges(e);
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            handleChanges(e);
        }
    }
}
