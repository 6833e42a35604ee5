// Stand-in for the outside chemistry library (no registry serves it): a form of a checker's parameters.
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.AbstractStructureChecker;
import beldetia.checkers.StructureChecker;
import beldetia.marvin.sketch.swing.checker.editor.CheckerEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A form with a text field per parameter of a checker (a substructure checker's SMARTS); edits go to the checker at once.
 */
public class BasicCheckerEditor implements CheckerEditor {

    private JPanel form;

    @Override
    public Component getEditorComponent(final StructureChecker checker) {
        form = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 0;
        final AbstractStructureChecker a = (AbstractStructureChecker) checker;
        for (Map.Entry<String, String> p : a.getParameters().entrySet()) {
            final String name = p.getKey();
            final JTextField field = new JTextField(p.getValue(), 20);
            field.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(final DocumentEvent e) {
                    a.setParameter(name, field.getText());
                }

                @Override
                public void removeUpdate(final DocumentEvent e) {
                    a.setParameter(name, field.getText());
                }

                @Override
                public void changedUpdate(final DocumentEvent e) {
                    a.setParameter(name, field.getText());
                }
            });
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            form.add(new JLabel(name.toUpperCase() + ":"), c);
            c.gridx = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            form.add(field, c);
            c.gridy++;
        }
        JPanel decorated = new JPanel(new BorderLayout());
        decorated.setBorder(BorderFactory.createTitledBorder("Parameters"));
        decorated.add(form, BorderLayout.NORTH);
        return decorated;
    }

    /**
     * Returns the form of the last {@link #getEditorComponent} call without its titled border.
     * @return the form, or null before the first call
     */
    public Component getUndecoratedEditorComponent() {
        return form;
    }
}
