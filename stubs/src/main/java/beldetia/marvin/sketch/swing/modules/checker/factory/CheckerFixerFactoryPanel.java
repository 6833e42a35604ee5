// Stand-in for the outside chemistry library (no registry serves it): a form that defines a user substructure checker.
package beldetia.marvin.sketch.swing.modules.checker.factory;

import beldetia.checkers.SubstructureChecker;
import beldetia.checkers.registry.configuration.reader.DefaultConfigurationReader;
import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.checkers.runner.configuration.writer.XMLBasedConfigurationWriter;
import beldetia.common.util.DotfileUtil;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openscience.cdk.smarts.SmartsPattern;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A form (name, description, SMARTS) that saves a user-defined substructure checker into the user's checker definitions.
 * It fires "resultCreated" with true after Create saved a checker, and with false on Cancel.
 */
public class CheckerFixerFactoryPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private final JTextField name = new JTextField(25);
    private final JTextField description = new JTextField(25);
    private final JTextField smarts = new JTextField(25);
    private final JLabel message = new JLabel(" ");

    /**
     * Creates the form.
     */
    public CheckerFixerFactoryPanel() {
        super(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.WEST;
        String[] labels = {"Name:", "Description:", "SMARTS:"};
        JComponent[] fields = {name, description, smarts};
        for (int i = 0; i < labels.length; i++) {
            c.gridy = i;
            c.gridx = 0;
            add(new JLabel(labels[i]), c);
            c.gridx = 1;
            add(fields[i], c);
        }
        JButton create = new JButton("Create");
        create.addActionListener(e -> create());
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> firePropertyChange("resultCreated", null, Boolean.FALSE));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(create);
        buttons.add(cancel);
        c.gridx = 0;
        c.gridwidth = 2;
        c.gridy = labels.length;
        add(message, c);
        c.gridy++;
        c.anchor = GridBagConstraints.EAST;
        add(buttons, c);
    }

    private void create() {
        String n = name.getText().trim();
        String s = smarts.getText().trim();
        if (n.isEmpty()) {
            message.setText("Give the checker a name.");
            return;
        }
        try {
            SmartsPattern.create(s);
        } catch (RuntimeException e) {
            message.setText("The SMARTS can not be read.");
            return;
        }
        SubstructureChecker checker = new SubstructureChecker();
        checker.getDescriptor().setName(n);
        checker.getDescriptor().setDescription(description.getText().trim());
        checker.setErrorCode(n);
        checker.setParameter(SubstructureChecker.SMARTS, s);
        File file = DotfileUtil.getDotFile(DefaultConfigurationReader.USER_FILE);
        try {
            Document doc;
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    doc = XMLBasedConfigurationReader.parse(in);
                }
            } else {
                doc = XMLBasedConfigurationWriter.newDocument();
                doc.appendChild(doc.createElement("definitions"));
            }
            Element e = XMLBasedConfigurationWriter.toElement(doc, checker);
            e.removeAttribute("fixMode");
            doc.getDocumentElement().appendChild(e);
            try (OutputStream out = new FileOutputStream(file)) {
                XMLBasedConfigurationWriter.write(doc, out);
            }
        } catch (IOException e) {
            Logger.getLogger(CheckerFixerFactoryPanel.class.getName()).log(Level.WARNING, "Can not save checker to " + file, e);
            message.setText("The checker can not be saved.");
            return;
        }
        firePropertyChange("resultCreated", null, Boolean.TRUE);
    }
}
