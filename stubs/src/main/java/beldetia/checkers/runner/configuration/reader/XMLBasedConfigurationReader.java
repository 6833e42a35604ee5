// Stand-in for the outside chemistry library (no registry serves it): reads a checker configuration from the stand-in's XML.
package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.AbstractStructureChecker;
import beldetia.checkers.FixMode;
import beldetia.checkers.InvalidChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.registry.configuration.reader.DefaultConfigurationReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the checkers of a configuration written by the XML writer, in file order. An entry that cannot be read becomes
 * an {@link InvalidChecker}; an empty stream gives no checkers.
 */
public class XMLBasedConfigurationReader implements ConfigurationReader {

    private final List<StructureChecker> checkers = new ArrayList<>();

    /**
     * Reads a configuration.
     * @param in the XML stream
     */
    public XMLBasedConfigurationReader(final InputStream in) {
        try {
            byte[] bytes = in.readAllBytes();
            if (new String(bytes).trim().isEmpty()) {
                return;
            }
            for (Element e : elements(parse(new ByteArrayInputStream(bytes)), "checker")) {
                checkers.add(createChecker(e));
            }
        } catch (Exception e) {
            Logger.getLogger(XMLBasedConfigurationReader.class.getName()).log(Level.WARNING, "Can not read checker configuration", e);
            checkers.add(new InvalidChecker(null, "The configuration can not be read: " + e.getMessage()));
        }
    }

    @Override
    public List<StructureChecker> getCheckerList() {
        return checkers;
    }

    /**
     * Creates a checker from an entry: its class, then the built-in definition of that class, then the entry's
     * attributes (name, description, help, code, customName, fixMode, fixer) and param children.
     * @param e the entry
     * @return the checker, or an InvalidChecker saying why it can not be made
     */
    public static StructureChecker createChecker(final Element e) {
        String className = e.getAttribute("class");
        try {
            AbstractStructureChecker c = (AbstractStructureChecker) Class.forName(className).getDeclaredConstructor().newInstance();
            synchronized (DefaultConfigurationReader.class) {
                // The built-in definitions are shared between threads, and DOM reads are not thread-safe.
                Element def = DefaultConfigurationReader.getDefinition(className);
                if (def != null && def != e) {
                    load(c, def);
                }
            }
            load(c, e);
            if (c.getDescriptor().getName() == null) {
                c.getDescriptor().setName(c.getClass().getSimpleName());
            }
            return c;
        } catch (ReflectiveOperationException | ClassCastException | LinkageError ex) {
            return new InvalidChecker(e, "Unknown checker class: " + className);
        } catch (IllegalArgumentException ex) {
            return new InvalidChecker(e, ex.getMessage());
        }
    }

    private static void load(final AbstractStructureChecker c, final Element e) {
        if (e.hasAttribute("name")) {
            c.getDescriptor().setName(e.getAttribute("name"));
        }
        if (e.hasAttribute("description")) {
            c.getDescriptor().setDescription(e.getAttribute("description"));
        }
        if (e.hasAttribute("help")) {
            c.getDescriptor().setHelpText(e.getAttribute("help"));
        }
        if (e.hasAttribute("code")) {
            c.setErrorCode(e.getAttribute("code"));
        }
        if (e.hasAttribute("customName")) {
            c.getDescriptor().setCustomName(e.getAttribute("customName"));
        }
        if (e.hasAttribute("fixMode")) {
            c.getDescriptor().setFixMode(FixMode.valueOf(e.getAttribute("fixMode")));
        }
        if (e.hasAttribute("fixer")) {
            c.getDescriptor().setFixerClassName(e.getAttribute("fixer"));
        }
        for (Element p : elements(e, "param")) {
            c.setParameter(p.getAttribute("name"), p.getAttribute("value"));
        }
    }

    /**
     * Parses an XML stream.
     * @param in the stream
     * @return the document
     * @throws IOException when it can not be read or parsed
     */
    public static Document parse(final InputStream in) throws IOException {
        try {
            javax.xml.parsers.DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
            return b.parse(in);
        } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Returns the elements of a tag under a node, in document order.
     * @param node a document or element
     * @param tag the tag
     * @return the elements
     */
    public static List<Element> elements(final org.w3c.dom.Node node, final String tag) {
        NodeList list = node instanceof Document ? ((Document) node).getElementsByTagName(tag) : ((Element) node).getElementsByTagName(tag);
        List<Element> result = new ArrayList<>();
        for (int i = 0; i < list.getLength(); i++) {
            result.add((Element) list.item(i));
        }
        return result;
    }
}
