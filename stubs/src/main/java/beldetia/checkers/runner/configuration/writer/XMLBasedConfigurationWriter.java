// Stand-in for the outside chemistry library (no registry serves it): writes a checker configuration as the stand-in's XML.
package beldetia.checkers.runner.configuration.writer;

import beldetia.checkers.AbstractStructureChecker;
import beldetia.checkers.InvalidChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerDescriptor;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes checkers as a configuration: one "checker" element each, with its class, texts, error code, custom name, fix
 * mode, fixer class and parameters. Invalid entries are written back as they were read.
 */
public class XMLBasedConfigurationWriter {

    /**
     * Writes a configuration; failures are logged.
     * @param checkers the checkers
     * @param out the stream, left open
     */
    public void writeConfiguration(final List<StructureChecker> checkers, final OutputStream out) {
        Document doc = newDocument();
        Element root = doc.createElement("checkerConfiguration");
        doc.appendChild(root);
        for (StructureChecker c : checkers) {
            if (c instanceof InvalidChecker) {
                if (((InvalidChecker) c).getSource() != null) {
                    root.appendChild(doc.importNode(((InvalidChecker) c).getSource(), true));
                }
            } else {
                root.appendChild(toElement(doc, c));
            }
        }
        write(doc, out);
    }

    /**
     * Returns the element of a checker.
     * @param doc the document
     * @param c the checker
     * @return the element
     */
    public static Element toElement(final Document doc, final StructureChecker c) {
        StructureCheckerDescriptor d = c.getDescriptor();
        Element e = doc.createElement("checker");
        e.setAttribute("class", c.getClass().getName());
        set(e, "name", d.getName());
        set(e, "description", d.getDescription());
        set(e, "code", c.getErrorCode());
        set(e, "customName", d.getCustomName());
        set(e, "fixMode", d.getFixMode() == null ? null : d.getFixMode().name());
        set(e, "fixer", d.getFixerClassName());
        if (c instanceof AbstractStructureChecker) {
            for (Map.Entry<String, String> p : ((AbstractStructureChecker) c).getParameters().entrySet()) {
                Element pe = doc.createElement("param");
                pe.setAttribute("name", p.getKey());
                set(pe, "value", p.getValue());
                e.appendChild(pe);
            }
        }
        return e;
    }

    /**
     * Returns a new empty document.
     * @return the document
     */
    public static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes a document as indented UTF-8 XML; failures are logged.
     * @param doc the document
     * @param out the stream, left open
     */
    public static void write(final Document doc, final OutputStream out) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            t.transform(new DOMSource(doc), new StreamResult(out));
        } catch (TransformerException e) {
            Logger.getLogger(XMLBasedConfigurationWriter.class.getName()).log(Level.WARNING, "Can not write checker configuration", e);
        }
    }

    private static void set(final Element e, final String name, final String value) {
        if (value != null) {
            e.setAttribute(name, value);
        }
    }
}
