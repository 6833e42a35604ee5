// Stand-in for the outside chemistry library (no registry serves it): the editing area of the structure editor.
package beldetia.marvin.sketch.swing;

import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.swing.moleculeview.MoleculeViewComponent;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The editing area of the structure editor: a text area holding the molecule as SMILES or a molfile, and a drawing of
 * it. Each edit redraws the molecule and fires the property "mol".
 */
public class SketchPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private final MoleculeViewComponent view = new MoleculeViewComponent();
    private volatile Dimension lines = new Dimension(0, 0);
    private final JTextArea text = new JTextArea(4, 30) {
        private static final long serialVersionUID = 1L;

        @Override
        public Dimension getPreferredSize() {
            // Sized from the line counts kept by changed(), without the document lock, so that laying out the editor
            // off the event thread can not deadlock with an edit on it.
            Insets i = getInsets();
            FontMetrics fm = getFontMetrics(getFont());
            return new Dimension(Math.max(30, lines.width) * fm.charWidth('m') + i.left + i.right,
                    Math.max(4, lines.height) * fm.getHeight() + i.top + i.bottom);
        }
    };
    private final JLabel message = new JLabel(" ");
    private Molecule original;
    private String originalText = "";

    /**
     * Creates an empty editing area.
     */
    public SketchPanel() {
        super(new BorderLayout());
        add(view, BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        south.setBorder(BorderFactory.createTitledBorder("SMILES or molfile"));
        south.add(new JScrollPane(text), BorderLayout.CENTER);
        south.add(message, BorderLayout.SOUTH);
        add(south, BorderLayout.SOUTH);
        text.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                changed();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                changed();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                changed();
            }
        });
    }

    /**
     * Returns the molecule of the text. Unchanged text gives a copy of the molecule set; edited text keeps its name and
     * properties. Empty or unreadable text gives an empty molecule.
     * @return the molecule
     */
    public Molecule getMol() {
        String t = text.getText();
        if (original != null && t.equals(originalText)) {
            return original.clone();
        }
        Molecule m = new Molecule();
        if (!t.trim().isEmpty()) {
            try {
                m = MolImporter.importMol(t);
            } catch (MolFormatException e) {
                Logger.getLogger(SketchPanel.class.getName()).log(Level.FINE, "Can not read the sketch", e);
            }
        }
        if (original != null) {
            m.setName(original.getName());
            for (String key : original.properties().getKeys()) {
                m.setPropertyObject(key, original.getPropertyObject(key));
            }
        }
        return m;
    }

    /**
     * Sets the molecule shown; its text is SMILES.
     * @param molecule the molecule, null to clear
     */
    public void setMol(final Molecule molecule) {
        String t = "";
        if (molecule != null && molecule.getAtomContainer().getAtomCount() > 0) {
            try {
                t = MolExporter.exportToFormat(molecule, "smiles").trim();
            } catch (IOException e) {
                Logger.getLogger(SketchPanel.class.getName()).log(Level.WARNING, "Can not write the molecule as SMILES", e);
            }
        }
        original = molecule == null ? null : molecule.clone();
        originalText = t;
        text.setText(t);
        changed();
    }

    private void changed() {
        int longest = 0;
        String[] rows = text.getText().split("\n", -1);
        for (String r : rows) {
            longest = Math.max(longest, r.length());
        }
        lines = new Dimension(longest, rows.length);
        Molecule m = getMol();
        boolean bad = m.getAtomContainer().getAtomCount() == 0 && !text.getText().trim().isEmpty();
        message.setText(bad ? "The text is not a structure." : " ");
        view.setMolecule(m);
        firePropertyChange("mol", null, m);
    }
}
