// Stand-in for the outside chemistry library (no registry serves it): files in the user's settings folder.
package beldetia.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gives access to the files in the folder {@code .beldetia} under the user's home
 * (the system property {@code user.home}).
 */
public final class DotfileUtil {

    private DotfileUtil() {
    }

    /**
     * Returns a file in the settings folder, creating the folder when it is missing.
     * @param name the file name
     * @return the file, which may not exist
     */
    public static File getDotFile(final String name) {
        File dir = new File(System.getProperty("user.home"), ".beldetia");
        dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * Opens a file of the settings folder.
     * @param name the file name
     * @return the stream
     * @throws IOException if the file is missing or cannot be read
     */
    public static InputStream open(final String name) throws IOException {
        return new FileInputStream(getDotFile(name));
    }
}
