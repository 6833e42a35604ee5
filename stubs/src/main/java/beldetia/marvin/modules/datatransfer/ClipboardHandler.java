// Stand-in for the outside chemistry library (no registry serves it): puts text on the system clipboard.
package beldetia.marvin.modules.datatransfer;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

/**
 * Puts data on the system clipboard.
 */
public final class ClipboardHandler {

    private ClipboardHandler() {
    }

    /**
     * Puts a text on the system clipboard.
     * @param s the text
     */
    public static void putStringToClipboard(final String s) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(s), null);
    }
}
