// Stand-in for the outside chemistry library (no registry serves it): facts about the running system.
package beldetia.common.util;

/**
 * Facts about the running system.
 */
public final class BasicEnvironment {

    private BasicEnvironment() {
    }

    /**
     * Returns whether the program runs on macOS.
     * @return true on macOS
     */
    public static boolean isMacOs() {
        return System.getProperty("os.name", "").startsWith("Mac");
    }
}
