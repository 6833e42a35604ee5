package com.beldetia.alchemist.configbuilder;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Base of {@link Editor}s: shows the editor component of the subclass, with a name field above
 * it for items whose "renamable" property is true.
 * @param <T> The type of the edited items.
 */
public abstract class AbstractEditor<T extends Item> implements Editor<T> {

    private T item = null;
    private JPanel component = null;
    private JPanel namePanel = null;
    private final JTextField nameField = new JTextField();
    /**
     * True while the name field is filled for a new item, so the document events it causes do not
     * rename that item.
     */
    private boolean preparing = false;

    /**
     * Returns the component of the subclass that edits the item.
     * @return The editor component.
     */
    protected abstract JComponent getEditorComponent();

    /**
     * Shows the given item in the editor component.
     * @param item The item to edit.
     */
    protected abstract void prepareEditor(T item);

    @Override
    public Component getEditorComponent(final T item) {
        // Built on the first call only; the same panel, and the subclass's component, serve every
        // later item.
        if (component == null) {
            namePanel = new JPanel(new BorderLayout(5, 0));
            namePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            namePanel.add(new JLabel("Name:"), BorderLayout.WEST);
            namePanel.add(nameField, BorderLayout.CENTER);
            // Registered once, with the panel, so each change runs changed only once.
            onTextChange(nameField, this::changed);
            component = new JPanel(new BorderLayout());
            component.add(namePanel, BorderLayout.NORTH);
            component.add(getEditorComponent(), BorderLayout.CENTER);
        }
        // Set before the field is filled, so changed and prepareEditor see the new item.
        this.item = item;
        // Filling the field for a new item must not rename it.
        preparing = true;
        nameField.setText(item == null ? "" : String.valueOf(item.getProperty("name")));
        preparing = false;
        // The name field is hidden for no item and for items that may not be renamed.
        namePanel.setVisible(item != null && isRenamable(item));
        prepareEditor(item);
        return component;
    }

    private void changed() {
        // Ignores changes while preparing, with no item, or for an item that may not be renamed.
        if (!preparing && item != null && isRenamable(item)) {
            setItemName(nameField.getText());
        }
    }

    /**
     * Runs the listener on every change of the field's text.
     * @param field The text field.
     * @param listener What to run.
     */
    protected static void onTextChange(final JTextComponent field, final Runnable listener) {
        // A plain text field reports typing through insert and remove; all three events run the
        // listener.
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                listener.run();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                listener.run();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                listener.run();
            }
        });
    }

    /**
     * Returns whether the user may rename the item.
     * @param item The item.
     * @return true if the item's "renamable" property is true.
     */
    protected boolean isRenamable(final T item) {
        // Only Boolean.TRUE counts; a missing or other value means not renamable.
        return Boolean.TRUE.equals(item.getProperty("renamable"));
    }

    /**
     * Sets the name of the edited item.
     * @param name The new name.
     */
    protected void setItemName(final String name) {
        if (item != null) {
            // setProperty fires the "name" change to the item's listeners.
            item.setProperty("name", name);
        }
    }
}
