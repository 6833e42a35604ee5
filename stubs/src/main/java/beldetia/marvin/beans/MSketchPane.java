// Stand-in for the outside chemistry library (no registry serves it): a plain structure editor.
package beldetia.marvin.beans;

import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.checker.CheckerStatusbarComponent;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A plain structure editor: the molecule as editable SMILES or molfile text with a drawing of it, and a checker bar that
 * uses the checker configuration named in the settings.
 */
public class MSketchPane extends JPanel {

    private static final long serialVersionUID = 1L;
    private final UserSettings settings;
    private final SketchPanel panel = new SketchPanel();

    /**
     * Creates an editor.
     * @param settings the settings; a checker configuration URL in them configures the checker bar
     */
    public MSketchPane(final UserSettings settings) {
        super(new BorderLayout());
        this.settings = settings;
        CheckerStatusbarComponent bar = new CheckerStatusbarComponent(panel);
        add(panel, BorderLayout.CENTER);
        add(bar, BorderLayout.SOUTH);
        String url = settings == null ? null : settings.getCheckerConfigURL();
        if (url != null) {
            try (InputStream in = new URL(url).openStream()) {
                bar.getRunner().setConfigurationReader(new XMLBasedConfigurationReader(in));
            } catch (IOException e) {
                Logger.getLogger(MSketchPane.class.getName()).log(Level.WARNING, "Can not read checker configuration " + url, e);
            }
        }
    }

    /**
     * Returns the editing area.
     * @return the {@link SketchPanel}
     */
    public JComponent getMolPanel() {
        return panel;
    }

    /**
     * Shows the molecule of a document.
     * @param document the document
     */
    public void setDocument(final MDocument document) {
        setMol(document == null ? null : document.getMol());
    }

    /**
     * Returns the edited molecule.
     * @return the molecule, empty when there is none
     */
    public Molecule getMol() {
        return panel.getMol();
    }

    /**
     * Sets the molecule shown.
     * @param molecule the molecule, null to clear
     */
    public void setMol(final Molecule molecule) {
        panel.setMol(molecule);
    }

    /**
     * Returns the settings.
     * @return the settings
     */
    public UserSettings getUserSettings() {
        return settings;
    }
}
