// Stand-in for the outside chemistry library (no registry serves it): reads the stand-in's own configuration XML.
package beldetia.standardizer.configuration.reader;

import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerActionFactory;
import beldetia.standardizer.advancedactions.TransformAction;
import beldetia.standardizer.configuration.StandardizerConfiguration;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the XML that {@link beldetia.standardizer.configuration.writer.StandardizerXMLWriter} writes:
 * {@code <StandardizerConfiguration><Action name=".." [id=".." smirks=".."]/>...</StandardizerConfiguration>}.
 * An unknown action name gives an action that is not valid; blank input gives an empty configuration.
 */
public class StandardizerXMLReader implements StandardizerConfigurationReader {

    private static final StandardizerActionFactory DEFAULT_FACTORY = new StandardizerActionFactory.Builder().build();

    private final StandardizerConfiguration configuration = new StandardizerConfiguration();

    /**
     * Reads a configuration, resolving action names with the built-in actions.
     * @param input the XML, not closed
     * @throws IllegalArgumentException when the input can not be read as XML
     */
    public StandardizerXMLReader(final InputStream input) {
        this(input, DEFAULT_FACTORY);
    }

    /**
     * Reads a configuration, resolving action names with the given factory.
     * @param input the XML, not closed
     * @param factory the factory making the actions
     * @throws IllegalArgumentException when the input can not be read as XML
     */
    public StandardizerXMLReader(final InputStream input, final StandardizerActionFactory factory) {
        try {
            final byte[] bytes = input.readAllBytes();
            if (new String(bytes, StandardCharsets.UTF_8).trim().isEmpty()) {
                return;
            }
            final NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(bytes)).getElementsByTagName("Action");
            for (int i = 0; i < nodes.getLength(); i++) {
                final Element element = (Element) nodes.item(i);
                final StandardizerAction action = factory.createAction(element.getAttribute("name"));
                if (action instanceof TransformAction) {
                    ((TransformAction) action).setID(element.hasAttribute("id") ? element.getAttribute("id") : null);
                    ((TransformAction) action).setSmirks(element.getAttribute("smirks"));
                }
                configuration.addAction(action);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Can not read standardizer configuration", e);
        }
    }

    @Override
    public StandardizerConfiguration getConfiguration() {
        return configuration;
    }
}
