/*
 * Edits one standardizer action item: the panel, built lazily by getEditorComponent, shows the
 * item's description and, only for a transform, a SMIRKS field plus a message shown while the
 * transform is invalid. prepareEditor binds an item and fills the controls, and it needs the panel
 * already built because it writes to the description pane. Typing in the field writes the SMIRKS
 * straight into the bound transform, while the preparing flag keeps prepareEditor's own text
 * update from doing so; renaming the item also sets the transform's ID.
 */
package com.beldetia.alchemist.standardizer;

import beldetia.standardizer.advancedactions.TransformAction;

import com.beldetia.alchemist.configbuilder.AbstractEditor;
import com.beldetia.alchemist.util.UIHelper;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * Edits a standardizer action of the configuration: shows its description and, for a transform,
 * edits its ID (the name of the item) and its SMIRKS.
 */
public class StandardizerActionWrapperEditor extends AbstractEditor<StandardizerActionWrapper> {

    private JPanel panel = null;

    private JTextPane descriptionPane = null;

    private final JTextField smirksField = new JTextField();

    private final JLabel smirksLabel = new JLabel("SMIRKS:");

    private final JLabel invalidLabel = new JLabel("The SMIRKS is not valid.");

    private StandardizerActionWrapper item = null;

    /**
     * True while prepareEditor fills the SMIRKS field, so the transform is not changed.
     */
    private boolean preparing = false;

    @Override
    protected JComponent getEditorComponent() {
        if (panel == null) {
            // Three columns: the label, a 4dlu gap and a growing field; rows are the growing
            // description, then the SMIRKS row and the message row, separated by 2dlu gaps.
            panel = new JPanel(new FormLayout("pref, 4dlu, fill:pref:grow", "fill:pref:grow, 2dlu, pref, 2dlu, pref"));
            panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
            descriptionPane = UIHelper.getHelpArea("");
            final JScrollPane scroll = new JScrollPane(descriptionPane);
            scroll.setBorder(null);
            final CellConstraints cc = new CellConstraints();
            // The description spans all three columns, above the label and the field.
            panel.add(scroll, cc.xyw(1, 1, 3));
            panel.add(smirksLabel, cc.xy(1, 3));
            panel.add(smirksField, cc.xy(3, 3));
            panel.add(invalidLabel, cc.xy(3, 5));
            smirksField.setName("smirksfield");
            // Registered once, since the panel is built once; each reported text change runs
            // smirksChanged.
            onTextChange(smirksField, this::smirksChanged);
        }
        return panel;
    }

    private void smirksChanged() {
        // Ignores changes while prepareEditor fills the field and when the bound item is not a
        // transform.
        if (!preparing && getTransform() != null) {
            getTransform().setSmirks(smirksField.getText());
            // Validity is checked after every change, so the message tracks the text as it is
            // typed.
            invalidLabel.setVisible(!getTransform().isValid());
        }
    }

    /**
     * Returns the edited transform, or null when the item is not a transform.
     */
    private TransformAction getTransform() {
        // Null for a missing item or for any other kind of action, so each caller checks before
        // use.
        return item != null && item.getStandardizerAction() instanceof TransformAction
                ? (TransformAction) item.getStandardizerAction() : null;
    }

    @Override
    protected void prepareEditor(final StandardizerActionWrapper wrapperItem) {
        item = wrapperItem;
        descriptionPane.setText(item == null ? "" : String.valueOf(item.getProperty("description")));
        // Moves the caret to the start so a long description shows from its top.
        descriptionPane.setCaretPosition(0);
        final TransformAction transform = getTransform();
        smirksLabel.setVisible(transform != null);
        smirksField.setVisible(transform != null);
        // A transform that is already invalid shows the message as soon as it is opened.
        invalidLabel.setVisible(transform != null && !transform.isValid());
        // Without this flag, filling the field would write the text back to the transform, and a
        // transform with no SMIRKS would get an empty string in its place.
        preparing = true;
        smirksField.setText(transform == null || transform.getSmirks() == null ? "" : transform.getSmirks());
        preparing = false;
    }

    /**
     * Renaming a transform also sets its ID, which the configuration file stores.
     */
    @Override
    protected void setItemName(final String name) {
        super.setItemName(name);
        if (getTransform() != null) {
            // Only transforms take the new name as their ID; other actions keep just the item
            // name.
            getTransform().setID(name);
        }
    }
}
