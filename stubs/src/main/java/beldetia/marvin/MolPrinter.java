// Stand-in for the outside chemistry library (no registry serves it): draws a molecule or reaction with the CDK depiction generator.
package beldetia.marvin;

import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.openscience.cdk.depict.DepictionGenerator;
import org.openscience.cdk.exception.CDKException;

/**
 * Draws a molecule or a reaction into a rectangle; an empty molecule draws nothing.
 */
public class MolPrinter {

    private int dispopts;
    private MoleculeGraph mol;
    private BufferedImage image;

    /**
     * Returns the display options bitmask (0 by default; the stand-in draws every molecule alike).
     * @return the display options
     */
    public int getDispopts() {
        return dispopts;
    }

    /**
     * Sets the display options bitmask.
     * @param dispopts the display options
     */
    public void setDispopts(final int dispopts) {
        this.dispopts = dispopts;
    }

    /**
     * Sets the molecule or reaction to draw.
     * @param mol the molecule, may be null
     */
    public void setMol(final MoleculeGraph mol) {
        this.mol = mol;
        image = null;
    }

    /**
     * Draws the molecule scaled to fit a rectangle.
     * @param g the graphics
     * @param r the rectangle
     */
    public void paint(final Graphics2D g, final Rectangle r) {
        if (mol == null || r.width < 2 || r.height < 2) {
            return;
        }
        if (image == null || image.getWidth() != r.width || image.getHeight() != r.height) {
            image = null;
            try {
                DepictionGenerator dg = new DepictionGenerator().withAtomColors().withFillToFit()
                        .withSize(r.width, r.height).withBackgroundColor(new Color(0, 0, 0, 0));
                if (mol instanceof RxnMolecule) {
                    if (!((RxnMolecule) mol).getCdkReaction().getReactants().isEmpty()
                            || !((RxnMolecule) mol).getCdkReaction().getProducts().isEmpty()) {
                        image = dg.depict(((RxnMolecule) mol).getCdkReaction()).toImg();
                    }
                } else if (mol.getAtomContainer().getAtomCount() > 0) {
                    image = dg.depict(mol.getAtomContainer()).toImg();
                }
            } catch (CDKException | RuntimeException e) {
                Logger.getLogger(MolPrinter.class.getName()).log(Level.WARNING, "Can not draw the molecule", e);
            }
        }
        if (image != null) {
            g.drawImage(image, r.x, r.y, null);
        }
    }
}
