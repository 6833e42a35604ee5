package com.beldetia.alchemist.metabolizer.actions;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Shows components in modal Accept/Cancel dialogs.
 */
public final class DialogFactory {

    /**
     * The button that closed a dialog.
     */
    public enum Operation {
        Accept, Cancel
    }

    /**
     * Shows a modal dialog around the component and waits until it is closed. The Accept button is
     * enabled while the component's last "valid" property change was true.
     *
     * @param title the title of the dialog
     * @param component the content of the dialog
     * @return Accept when the dialog was accepted, Cancel when it was cancelled or closed
     */
    public static Operation showDialog(final String title, final JComponent component) {
        // The owner is null when no window is active; setLocationRelativeTo(null) then centres the
        // dialog on the screen.
        final Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        final JDialog dialog = new JDialog(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
        // A one-element array lets the listener set the result. The Cancel default covers closing
        // the dialog through its window frame.
        final Operation[] result = {Operation.Cancel};
        final JButton accept = new JButton("Accept");
        final JButton cancel = new JButton("Cancel");
        accept.addActionListener(e -> {
            result[0] = Operation.Accept;
            dialog.dispose();
        });
        cancel.addActionListener(e -> dialog.dispose());
        // Only Boolean.TRUE enables Accept. Accept stays enabled until the first "valid" event
        // arrives.
        final PropertyChangeListener validListener = evt -> accept.setEnabled(Boolean.TRUE.equals(evt.getNewValue()));
        component.addPropertyChangeListener("valid", validListener);
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(accept);
        buttons.add(cancel);
        final JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        content.add(component, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        dialog.getRootPane().setDefaultButton(accept);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        // setVisible blocks until dispose because the dialog is modal. The finally block detaches
        // the listener and the component, so the component can be shown in a later dialog without
        // updating this dialog's button.
        try {
            dialog.setVisible(true);
        } finally {
            component.removePropertyChangeListener("valid", validListener);
            content.remove(component);
        }
        return result[0];
    }

    /**
     * Not instantiable; only static members.
     */
    private DialogFactory() {
    }
}
