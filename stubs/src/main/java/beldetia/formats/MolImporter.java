// Stand-in for the outside chemistry library (no registry serves it): reads sdf, mol, smiles, rxn, rdf and mrv records through CDK.
package beldetia.formats;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;
import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.io.DefaultChemObjectReader;
import org.openscience.cdk.io.MDLRXNV2000Reader;
import org.openscience.cdk.io.MDLRXNV3000Reader;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.MDLV3000Reader;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

/**
 * Reads molecule and reaction records; the format is detected from the content. The whole input is
 * read at creation, so records can be sought and the byte offset told.
 */
public class MolImporter implements Closeable {

    private final String text;
    private final String format;
    private final List<Integer> starts = new ArrayList<>();
    private int pos;
    private int index;

    /**
     * Creates an importer for a file.
     * @param file the file
     * @param opts import options, may be null (not used)
     * @throws IOException if the file cannot be read
     */
    public MolImporter(final File file, final String opts) throws IOException {
        this(Files.readAllBytes(file.toPath()));
    }

    /**
     * Creates an importer for a stream; the stream is read to its end and closed.
     * @param in the stream
     * @throws IOException if the stream cannot be read
     */
    public MolImporter(final InputStream in) throws IOException {
        this(readAll(in));
    }

    private MolImporter(final byte[] bytes) {
        // one char per byte, so string offsets are byte offsets
        text = new String(bytes, StandardCharsets.ISO_8859_1);
        String t = text.stripLeading();
        format = t.startsWith("<") ? "mrv" : t.startsWith("$RDFILE") ? "rdf" : t.startsWith("$RXN") ? "rxn"
                : text.contains("M  END") || text.contains("$$$$") ? "sdf" : "smiles";
    }

    private static byte[] readAll(final InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }

    /**
     * Reads the next record.
     * @return the molecule or reaction, or null at the end of the input
     * @throws IOException (a MolFormatException) if the record cannot be parsed; the importer has
     *         then moved past it
     */
    public Molecule read() throws IOException {
        return next();
    }

    /**
     * Skips the next record without parsing it.
     * @return false at the end of the input
     * @throws IOException never in this stand-in
     */
    public boolean skipRecord() throws IOException {
        return nextRecord() != null;
    }

    /**
     * Moves to a record, so that the next {@code read()} returns it; bad records count too.
     * @param record the 0-based record index
     * @param monitor a progress monitor, may be null (not used)
     * @throws IOException never in this stand-in
     */
    public void seekRecord(final int record, final IntConsumer monitor) throws IOException {
        if (record < starts.size()) {
            pos = starts.get(record);
            index = record;
        }
        while (index < record && nextRecord() != null) {
            // skipping forward
        }
    }

    /**
     * Returns the byte offset of the next record in the input.
     * @return the offset
     * @throws IOException never in this stand-in
     */
    public long tell() throws IOException {
        return pos;
    }

    /**
     * Closes the importer.
     * @throws IOException never in this stand-in
     */
    @Override
    public void close() throws IOException {
        // the input was read and closed at creation
    }

    /**
     * Reads one molecule or reaction from a text in any known format.
     * @param s the text
     * @return the molecule
     * @throws MolFormatException if the text holds no readable record
     */
    public static Molecule importMol(final String s) throws MolFormatException {
        Molecule m = s == null ? null : new MolImporter(s.getBytes(StandardCharsets.UTF_8)).next();
        if (m == null) {
            throw new MolFormatException("No structure in the text", null);
        }
        return m;
    }

    private Molecule next() throws MolFormatException {
        String rec = nextRecord();
        if (rec == null) {
            return null;
        }
        try {
            return parse(new String(rec.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new MolFormatException("Can not read record " + (index - 1) + " (" + format + "): " + e.getMessage(), e);
        }
    }

    /** Returns the raw text of the next record and moves past it, or null at the end. */
    private String nextRecord() {
        final int n = text.length();
        final int s = pos;
        int b = pos;
        int e;
        switch (format) {
            case "mrv":
                int m = text.indexOf("<molecule", pos);
                int r = text.indexOf("<reaction", pos);
                b = m < 0 ? r : r < 0 ? m : Math.min(m, r);
                if (b < 0) {
                    return end();
                }
                String tag = b == m ? "</molecule>" : "</reaction>";
                e = text.indexOf(tag, b);
                e = e < 0 ? n : e + tag.length();
                pos = e;
                break;
            case "rdf":
                b = rdfStart(pos);
                if (b < 0) {
                    return end();
                }
                e = rdfStart(lineAfter(b));
                e = e < 0 ? n : e;
                pos = e;
                break;
            case "smiles":
                b = skipBlank(pos);
                if (b == n) {
                    return end();
                }
                pos = lineAfter(b);
                e = pos;
                break;
            default:
                if (skipBlank(pos) == n) {
                    return end();
                }
                e = format.equals("rxn") ? -1 : lineStart(pos, "$$$$");
                pos = e < 0 ? n : lineAfter(e);
                e = e < 0 ? n : e;
        }
        if (index == starts.size()) {
            starts.add(s);
        }
        index++;
        return text.substring(b, e);
    }

    private String end() {
        pos = text.length();
        return null;
    }

    private int skipBlank(final int from) {
        int i = from;
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    private int lineAfter(final int i) {
        int j = text.indexOf('\n', i);
        return j < 0 ? text.length() : j + 1;
    }

    private int lineStart(final int from, final String prefix) {
        for (int i = text.indexOf(prefix, from); i >= 0; i = text.indexOf(prefix, i + 1)) {
            if (i == 0 || text.charAt(i - 1) == '\n') {
                return i;
            }
        }
        return -1;
    }

    private int rdfStart(final int from) {
        int r = lineStart(from, "$RFMT");
        int m = lineStart(from, "$MFMT");
        return r < 0 ? m : m < 0 ? r : Math.min(r, m);
    }

    private Molecule parse(final String rec) throws Exception {
        switch (format) {
            case "mrv":
                return Mrv.read(rec);
            case "smiles":
                return smiles(rec.strip());
            case "rxn":
                return rxn(rec.stripLeading());
            case "rdf":
                return rdf(rec);
            default:
                return mdl(rec);
        }
    }

    private static Molecule smiles(final String line) throws CDKException {
        int sp = 0;
        while (sp < line.length() && !Character.isWhitespace(line.charAt(sp))) {
            sp++;
        }
        String smi = line.substring(0, sp);
        SmilesParser p = new SmilesParser(SilentChemObjectBuilder.getInstance());
        Molecule m;
        if (smi.contains(">")) {
            m = new RxnMolecule(p.parseReactionSmiles(smi));
        } else {
            m = new Molecule();
            m.setAtomContainer(p.parseSmiles(smi));
        }
        m.setName(sp < line.length() ? line.substring(sp).strip() : null);
        return m;
    }

    private static Molecule mdl(final String rec) throws Exception {
        int end = rec.indexOf("M  END");
        if (end < 0) {
            throw new CDKException("no 'M  END' line");
        }
        end = rec.indexOf('\n', end);
        end = end < 0 ? rec.length() : end + 1;
        String block = rec.substring(0, end);
        DefaultChemObjectReader r = block.contains("V3000") ? new MDLV3000Reader(new StringReader(block))
                : new MDLV2000Reader(new StringReader(block));
        IAtomContainer c = r.read(SilentChemObjectBuilder.getInstance().newAtomContainer());
        c.removeProperty(CDKConstants.TITLE);
        Molecule m = new Molecule();
        m.setAtomContainer(c);
        m.setName(title(rec, 0));
        String[] lines = rec.substring(end).split("\r?\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(">") && lines[i].indexOf('<') > 0) {
                String key = lines[i].substring(lines[i].indexOf('<') + 1, lines[i].lastIndexOf('>'));
                StringBuilder v = new StringBuilder();
                while (++i < lines.length && !lines[i].isEmpty()) {
                    v.append(v.length() > 0 ? "\n" : "").append(lines[i]);
                }
                m.setProperty(key, v.toString());
            }
        }
        return m;
    }

    private static RxnMolecule rxn(final String rec) throws CDKException {
        DefaultChemObjectReader r = rec.startsWith("$RXN V3000") ? new MDLRXNV3000Reader(new StringReader(rec))
                : new MDLRXNV2000Reader(new StringReader(rec));
        IReaction reaction = r.read(SilentChemObjectBuilder.getInstance().newReaction());
        RxnMolecule m = new RxnMolecule(reaction);
        m.setName(title(rec, 1));
        return m;
    }

    private static Molecule rdf(final String rec) throws Exception {
        int d = rec.indexOf("\n$DTYPE");
        String body = rec.substring(rec.indexOf('\n') + 1, d < 0 ? rec.length() : d + 1);
        Molecule m = rec.startsWith("$RFMT") ? rxn(body) : mdl(body);
        String key = null;
        StringBuilder v = null;
        for (String l : (d < 0 ? "" : rec.substring(d + 1)).split("\r?\n")) {
            if (l.startsWith("$DTYPE")) {
                key = l.substring(6).strip();
                v = null;
            } else if (l.startsWith("$DATUM") && key != null) {
                v = new StringBuilder(l.length() > 7 ? l.substring(7) : "");
                m.setProperty(key, v.toString());
            } else if (v != null && !l.startsWith("$")) {
                m.setProperty(key, v.append('\n').append(l).toString());
            }
        }
        return m;
    }

    /** Returns the stripped line of a text, or null when it is blank or absent. */
    private static String title(final String rec, final int line) {
        String[] l = rec.split("\r?\n", line + 2);
        return l.length > line && !l[line].isBlank() ? l[line].strip() : null;
    }
}
