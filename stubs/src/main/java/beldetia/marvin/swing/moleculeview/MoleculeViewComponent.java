// Stand-in for the outside chemistry library (no registry serves it): a component showing one molecule or reaction.
package beldetia.marvin.swing.moleculeview;

import beldetia.marvin.MolPrinter;
import beldetia.struc.Molecule;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import javax.swing.JComponent;

/**
 * Shows one molecule or reaction, scaled to the component.
 */
public class MoleculeViewComponent extends JComponent {

    private static final long serialVersionUID = 1L;

    private final MolPrinter printer = new MolPrinter();

    /**
     * Creates an empty view.
     */
    public MoleculeViewComponent() {
        setPreferredSize(new Dimension(300, 200));
    }

    /**
     * Sets the molecule or reaction shown; an empty molecule or null shows nothing.
     * @param molecule the molecule
     */
    public void setMolecule(final Molecule molecule) {
        printer.setMol(molecule);
        repaint();
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        Insets i = getInsets();
        printer.paint((Graphics2D) g, new Rectangle(i.left, i.top, getWidth() - i.left - i.right,
                getHeight() - i.top - i.bottom));
    }
}
