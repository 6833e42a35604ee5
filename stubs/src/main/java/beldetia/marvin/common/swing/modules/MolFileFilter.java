// Stand-in for the outside chemistry library (no registry serves it): the file chooser filter of all readable structure files.
package beldetia.marvin.common.swing.modules;

import beldetia.formats.MFileFormat;
import beldetia.formats.MFileFormatUtil;
import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders and every file with the extension of a readable structure format.
 */
public class MolFileFilter extends FileFilter {

    private final Set<String> extensions = new HashSet<>();

    /**
     * Creates the filter.
     * @param type the filter kind; the stand-in knows only "ALL_STRUCTURE_FILES"
     */
    public MolFileFilter(final String type) {
        for (MFileFormat f : MFileFormatUtil.findFormats(null, 2, 2)) {
            extensions.addAll(f.getExtensionList());
        }
    }

    @Override
    public boolean accept(final File f) {
        String name = f.getName().toLowerCase(Locale.ROOT);
        return f.isDirectory() || extensions.contains(name.substring(name.lastIndexOf('.') + 1));
    }

    @Override
    public String getDescription() {
        return "All Structure Files";
    }
}
