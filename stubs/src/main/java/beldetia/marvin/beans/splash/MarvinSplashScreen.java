// Stand-in for the outside chemistry library (no registry serves it): closes the splash window.
package beldetia.marvin.beans.splash;

import java.awt.Window;
import javax.swing.SwingUtilities;

/**
 * Closes the splash window opened by {@code SplashScreenUtils}.
 */
public final class MarvinSplashScreen {

    private MarvinSplashScreen() {
    }

    /**
     * Closes the splash window, if one is shown.
     */
    public static void disposeSplash() {
        SwingUtilities.invokeLater(() -> {
            for (Window w : Window.getWindows()) {
                if ("beldetia.splash".equals(w.getName())) {
                    w.dispose();
                }
            }
        });
    }
}
