// Stand-in for the outside chemistry library (no registry serves it): a file format descriptor.
package beldetia.formats;

import java.util.List;

/**
 * A file format descriptor: name, description, extensions and import/export flags.
 */
public class MFileFormat {

    /** Flag of formats that can be written. */
    static final long EXPORT = 1;
    /** Flag of formats that can be read. */
    static final long IMPORT = 2;

    private final String name;
    private final String description;
    private final List<String> extensions;
    final long flags;

    MFileFormat(final String name, final String description, final long flags, final String... extensions) {
        this.name = name;
        this.description = description;
        this.flags = flags;
        this.extensions = List.of(extensions);
    }

    /**
     * Returns the format name, as the exporter accepts it.
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the description used as the file filter label.
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the file extensions, the usual one first.
     * @return the extensions
     */
    public List<String> getExtensionList() {
        return extensions;
    }
}
