// Stand-in for the outside chemistry library (no registry serves it): the version and build date of this build.
package com.beldetia.version;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tells the version and build date of this build, from a resource that the build fills in.
 */
public final class VersionInfo {

    private static final Properties INFO = new Properties();

    static {
        try (InputStream in = VersionInfo.class.getResourceAsStream("version.properties")) {
            if (in != null) {
                INFO.load(in);
            }
        } catch (IOException e) {
            Logger.getLogger(VersionInfo.class.getName()).log(Level.WARNING, "Can not read the version", e);
        }
    }

    private VersionInfo() {
    }

    /**
     * Returns the version of this build.
     * @return the version
     */
    public static String getVersion() {
        return INFO.getProperty("version", "unknown");
    }

    /**
     * Returns the build date, as yyyy-MM-dd.
     * @return the build date
     */
    public static String getBuildDate() {
        return INFO.getProperty("build.date", "unknown");
    }
}
