// Stand-in for the outside chemistry library (no registry serves it): the structure editor's settings, kept in a dotfile.
package beldetia.marvin.common;

import beldetia.common.util.DotfileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The structure editor's settings, kept as properties in a dotfile.
 */
public class UserSettings {

    /** The key of the checker configuration URL. */
    public static final String CHECKER_CONFIG_URL = "CheckerConfigURL";
    private final Properties properties = new Properties();
    private final String fileName;

    /**
     * Creates the settings and reads the dotfile when it exists.
     * @param fileName the name of the dotfile
     */
    public UserSettings(final String fileName) {
        this.fileName = fileName;
        File f = DotfileUtil.getDotFile(fileName);
        if (f != null && f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                properties.load(in);
            } catch (IOException e) {
                Logger.getLogger(UserSettings.class.getName()).log(Level.WARNING, "Can not read settings " + f, e);
            }
        }
    }

    /**
     * Sets the URL of the checker configuration the editor's checker uses, and saves the settings.
     * @param url the URL
     */
    public void setCheckerConfigURL(final String url) {
        setProperty(CHECKER_CONFIG_URL, url, true);
    }

    /**
     * Returns the URL of the checker configuration.
     * @return the URL, or null
     */
    public String getCheckerConfigURL() {
        return getProperty(CHECKER_CONFIG_URL);
    }

    /**
     * Returns a property.
     * @param key the key
     * @return the value, or null
     */
    public String getProperty(final String key) {
        return properties.getProperty(key);
    }

    /**
     * Sets a property.
     * @param key the key
     * @param value the value
     * @param save true to save the settings to the dotfile at once
     */
    public void setProperty(final String key, final String value, final boolean save) {
        properties.setProperty(key, value);
        if (save) {
            File f = DotfileUtil.getDotFile(fileName);
            try (OutputStream out = new FileOutputStream(f)) {
                properties.store(out, null);
            } catch (IOException e) {
                Logger.getLogger(UserSettings.class.getName()).log(Level.WARNING, "Can not save settings " + f, e);
            }
        }
    }
}
