// Stand-in for the outside chemistry library (no registry serves it): a form defining a user transform action.
package beldetia.standardizer.ui;

import beldetia.common.util.DotfileUtil;
import beldetia.standardizer.advancedactions.TransformAction;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.standardizer.configuration.reader.StandardizerXMLReader;
import beldetia.standardizer.configuration.writer.StandardizerXMLWriter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A form (name, SMIRKS, Create, Cancel) that appends a user-defined transform to the dotfile
 * {@code userdefinedstandardizers.xml} and fires "resultCreated": true when one was created, else false.
 */
public class StandardizerFactoryPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private static final String FILE_NAME = "userdefinedstandardizers.xml";

    private final JTextField nameField = new JTextField(30);
    private final JTextField smirksField = new JTextField(30);

    /**
     * Creates the form.
     */
    public StandardizerFactoryPanel() {
        super(new BorderLayout(4, 4));
        final JPanel labels = new JPanel(new GridLayout(0, 1, 4, 4));
        labels.add(new JLabel("Name:"));
        labels.add(new JLabel("Reaction SMIRKS:"));
        final JPanel fields = new JPanel(new GridLayout(0, 1, 4, 4));
        fields.add(nameField);
        fields.add(smirksField);
        final JButton create = new JButton("Create");
        create.addActionListener(e -> create());
        final JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> firePropertyChange("resultCreated", null, Boolean.FALSE));
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(create);
        buttons.add(cancel);
        setBorder(BorderFactory.createTitledBorder("New transform action"));
        add(labels, BorderLayout.WEST);
        add(fields, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    private void create() {
        final String name = nameField.getText().trim();
        final String smirks = smirksField.getText().trim();
        if (name.isEmpty() || TransformAction.compile(smirks) == null) {
            JOptionPane.showMessageDialog(this, "Give a name and a valid reaction SMIRKS.", "Transform",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        final File file = DotfileUtil.getDotFile(FILE_NAME);
        try {
            StandardizerConfiguration configuration = new StandardizerConfiguration();
            if (file.isFile()) {
                try (InputStream in = DotfileUtil.open(FILE_NAME)) {
                    configuration = new StandardizerXMLReader(in).getConfiguration();
                }
            }
            configuration.addAction(new TransformAction(name, smirks));
            try (OutputStream out = new FileOutputStream(file)) {
                new StandardizerXMLWriter().writeConfiguration(configuration, out);
            }
        } catch (IOException | RuntimeException e) {
            Logger.getLogger(StandardizerFactoryPanel.class.getName()).log(Level.WARNING,
                    "Can not save user-defined standardizer action", e);
            JOptionPane.showMessageDialog(this, "Can not save the action: " + e.getMessage(), "Transform",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        firePropertyChange("resultCreated", null, Boolean.TRUE);
    }
}
