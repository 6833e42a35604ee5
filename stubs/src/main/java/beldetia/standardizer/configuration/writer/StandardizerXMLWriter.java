// Stand-in for the outside chemistry library (no registry serves it): writes the stand-in's own configuration XML.
package beldetia.standardizer.configuration.writer;

import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.advancedactions.TransformAction;
import beldetia.standardizer.configuration.StandardizerConfiguration;

import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a configuration as XML that {@link beldetia.standardizer.configuration.reader.StandardizerXMLReader}
 * reads: each action by its first XML token, a transform with its ID and SMIRKS.
 */
public class StandardizerXMLWriter implements StandardizerConfigurationWriter {

    @Override
    public void writeConfiguration(final StandardizerConfiguration configuration, final OutputStream output) {
        try {
            final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            final Element root = doc.createElement("StandardizerConfiguration");
            doc.appendChild(root);
            for (StandardizerAction action : configuration.getActions()) {
                final Element element = doc.createElement("Action");
                element.setAttribute("name", action.getDescriptor().getXMLTokens()[0]);
                if (action instanceof TransformAction) {
                    if (action.getID() != null) {
                        element.setAttribute("id", action.getID());
                    }
                    final String smirks = ((TransformAction) action).getSmirks();
                    element.setAttribute("smirks", smirks == null ? "" : smirks);
                }
                root.appendChild(element);
            }
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(doc), new StreamResult(output));
            output.flush();
        } catch (Exception e) {
            throw new IllegalStateException("Can not write standardizer configuration", e);
        }
    }
}
