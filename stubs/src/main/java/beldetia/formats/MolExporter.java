// Stand-in for the outside chemistry library (no registry serves it): writes sdf, mol, smiles, rxn, rdf and mrv records through CDK.
package beldetia.formats;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import org.openscience.cdk.io.MDLRXNWriter;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

/**
 * Writes molecules and reactions, one record per {@code write}, with their properties where the
 * format holds them (sdf, rdf, mrv).
 */
public class MolExporter implements Closeable, Flushable {

    private final Writer out;
    private final String format;

    /**
     * Creates an exporter.
     * @param os the stream, closed by {@code close()}
     * @param format a format name or extension: sdf, mol, smiles, rxn, rdf or mrv
     * @throws IOException (a MolFormatException) for an unknown format
     */
    public MolExporter(final OutputStream os, final String format) throws IOException {
        this.format = name(format);
        out = new OutputStreamWriter(os, StandardCharsets.UTF_8);
        out.write(head(this.format));
    }

    /**
     * Writes one record.
     * @param m the molecule or reaction
     * @return true
     * @throws IOException if the record cannot be written in the format
     */
    public boolean write(final Molecule m) throws IOException {
        out.write(record(m, format));
        return true;
    }

    /**
     * Flushes the output.
     * @throws IOException if the stream fails
     */
    @Override
    public void flush() throws IOException {
        out.flush();
    }

    /**
     * Ends the document and closes the stream.
     * @throws IOException if the stream fails
     */
    @Override
    public void close() throws IOException {
        if (format.equals("mrv")) {
            out.write(Mrv.TAIL);
        }
        out.close();
    }

    /**
     * Returns a molecule as the text of a one-record document.
     * @param m the molecule or reaction
     * @param fmt a format name or extension
     * @return the text
     * @throws IOException (a MolFormatException) if it cannot be written in the format
     */
    public static String exportToFormat(final Molecule m, final String fmt) throws IOException {
        String f = name(fmt);
        return head(f) + record(m, f) + (f.equals("mrv") ? Mrv.TAIL : "");
    }

    private static String name(final String fmt) throws MolFormatException {
        MFileFormat f = fmt == null ? null : MFileFormatUtil.find(fmt);
        if (f == null) {
            throw new MolFormatException("Unknown format: " + fmt, null);
        }
        return f.getName();
    }

    private static String head(final String f) {
        return f.equals("mrv") ? Mrv.HEAD : f.equals("rdf")
                ? "$RDFILE 1\n$DATM    " + LocalDateTime.now().format(DateTimeFormatter.ofPattern("MM/dd/yy HH:mm")) + "\n" : "";
    }

    private static String record(final Molecule m, final String f) throws MolFormatException {
        boolean rxn = m instanceof RxnMolecule;
        try {
            switch (f) {
                case "mrv":
                    return Mrv.write(m);
                case "smiles":
                    SmilesGenerator g = new SmilesGenerator(SmiFlavor.Stereo | SmiFlavor.AtomicMass | SmiFlavor.AtomAtomMap);
                    String s = rxn ? g.create(((RxnMolecule) m).getCdkReaction()) : g.create(m.getAtomContainer());
                    return s + (m.getName() == null ? "" : " " + m.getName()) + "\n";
                case "rxn":
                    return rxn(m);
                case "rdf":
                    StringBuilder sb = new StringBuilder(rxn ? "$RFMT\n" + rxn(m) : "$MFMT\n" + mol(m));
                    for (String k : m.properties().getKeys()) {
                        sb.append("$DTYPE ").append(k).append("\n$DATUM ").append(m.getPropertyObject(k)).append('\n');
                    }
                    return sb.toString();
                case "mol":
                    return mol(m);
                default:
                    StringBuilder sd = new StringBuilder(mol(m));
                    for (String k : m.properties().getKeys()) {
                        sd.append("> <").append(k).append(">\n").append(m.getPropertyObject(k)).append("\n\n");
                    }
                    return sd.append("$$$$\n").toString();
            }
        } catch (MolFormatException e) {
            throw e;
        } catch (Exception e) {
            throw new MolFormatException("Can not write the molecule as " + f + ": " + e.getMessage(), e);
        }
    }

    private static String mol(final Molecule m) throws Exception {
        if (m instanceof RxnMolecule) {
            throw new MolFormatException("A reaction can not be written as a molecule", null);
        }
        StringWriter sw = new StringWriter();
        try (MDLV2000Writer w = new MDLV2000Writer(sw)) {
            w.write(m.getAtomContainer());
        }
        String s = sw.toString();
        return (m.getName() == null ? "" : m.getName()) + s.substring(s.indexOf('\n'));
    }

    private static String rxn(final Molecule m) throws Exception {
        if (!(m instanceof RxnMolecule)) {
            throw new MolFormatException("A molecule can not be written as a reaction", null);
        }
        StringWriter sw = new StringWriter();
        try (MDLRXNWriter w = new MDLRXNWriter(sw)) {
            w.write(((RxnMolecule) m).getCdkReaction());
        }
        String s = sw.toString();
        int i = s.indexOf('\n') + 1;
        return s.substring(0, i) + (m.getName() == null ? "" : m.getName()) + s.substring(s.indexOf('\n', i));
    }
}
