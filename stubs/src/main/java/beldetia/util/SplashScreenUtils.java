// Stand-in for the outside chemistry library (no registry serves it): shows a product's splash window.
package beldetia.util;

import java.awt.GraphicsEnvironment;
import java.net.URL;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Shows a splash window until {@code MarvinSplashScreen.disposeSplash()}.
 */
public final class SplashScreenUtils {

    /**
     * The products that show a splash window.
     */
    public enum Product {
        /** The standardizer programs. */
        Standardizer,
        /** The structure checker programs. */
        Structure_Checker
    }

    private SplashScreenUtils() {
    }

    /**
     * Shows an undecorated window with the image; nothing when the image is null or there is no display.
     * @param product the product
     * @param image the image, may be null
     */
    public static void showSplashScreen(final Product product, final URL image) {
        if (image == null || GraphicsEnvironment.isHeadless()) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            JWindow w = new JWindow();
            w.setName("beldetia.splash"); // the name MarvinSplashScreen.disposeSplash() looks for
            w.getContentPane().add(new JLabel(new ImageIcon(image)));
            w.pack();
            w.setLocationRelativeTo(null);
            w.setVisible(true);
        });
    }
}
