// Stand-in for the outside chemistry library (no registry serves it): the table of known file formats.
package beldetia.formats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the known file formats.
 */
public final class MFileFormatUtil {

    private static final long BOTH = MFileFormat.IMPORT | MFileFormat.EXPORT;
    private static final MFileFormat[] FORMATS = {
        new MFileFormat("mrv", "Molecule XML document (*.mrv)", BOTH, "mrv"),
        new MFileFormat("sdf", "MDL SDfile (*.sdf, *.sd)", BOTH, "sdf", "sd"),
        new MFileFormat("mol", "MDL Molfile (*.mol, *.mdl)", BOTH, "mol", "mdl"),
        new MFileFormat("smiles", "SMILES (*.smi, *.smiles)", BOTH, "smi", "smiles"),
        new MFileFormat("rdf", "MDL RDfile (*.rdf, *.rd)", BOTH, "rdf", "rd"),
        // a reaction file holds one reaction, so it is offered for opening only
        new MFileFormat("rxn", "MDL Rxnfile (*.rxn)", MFileFormat.IMPORT, "rxn"),
    };

    private MFileFormatUtil() {
    }

    /**
     * Returns the formats whose flags, masked with {@code mask}, equal {@code flags}: bit 2 is
     * importable, bit 1 exportable; zero flags and mask give every format.
     * @param fmt a format name or extension to match, or null for any
     * @param flags the wanted flags
     * @param mask the flag bits to compare
     * @return the formats
     */
    public static MFileFormat[] findFormats(final String fmt, final long flags, final long mask) {
        List<MFileFormat> list = new ArrayList<>();
        for (MFileFormat f : FORMATS) {
            if ((f.flags & mask) == flags && (fmt == null || f == find(fmt))) {
                list.add(f);
            }
        }
        return list.toArray(new MFileFormat[0]);
    }

    /**
     * Returns the format with a name or extension, ignoring case and options after ':'.
     * @param fmt the name or extension
     * @return the format, or null
     */
    static MFileFormat find(final String fmt) {
        String s = fmt.split(":")[0].trim().toLowerCase(Locale.ROOT);
        for (MFileFormat f : FORMATS) {
            if (f.getName().equals(s) || f.getExtensionList().contains(s)) {
                return f;
            }
        }
        return null;
    }
}
