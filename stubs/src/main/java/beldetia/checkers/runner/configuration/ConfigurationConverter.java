// Stand-in for the outside chemistry library (no registry serves it): turns a checker configuration into one line of text.
package beldetia.checkers.runner.configuration;

import beldetia.checkers.AbstractStructureChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns a checker configuration into a one-line text form for the clipboard.
 */
public final class ConfigurationConverter {

    private ConfigurationConverter() {
    }

    /**
     * Returns the one-line form of a configuration: the checker names, each followed by ":name=value" for its
     * parameters, joined by "..".
     * @param xml the configuration XML
     * @return the text
     */
    public static String getActionStringValueOf(final InputStream xml) {
        List<String> items = new ArrayList<>();
        for (StructureChecker c : new XMLBasedConfigurationReader(xml).getCheckerList()) {
            StringBuilder b = new StringBuilder(c.getDescriptor().getCustomName() != null ? c.getDescriptor().getCustomName() : c.getDescriptor().getName());
            if (c instanceof AbstractStructureChecker) {
                for (Map.Entry<String, String> p : ((AbstractStructureChecker) c).getParameters().entrySet()) {
                    b.append(':').append(p.getKey()).append('=').append(p.getValue());
                }
            }
            items.add(b.toString());
        }
        return String.join("..", items);
    }
}
