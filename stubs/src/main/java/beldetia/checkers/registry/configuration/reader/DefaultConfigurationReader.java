// Stand-in for the outside chemistry library (no registry serves it): reads the built-in and user checker and fixer definitions.
package beldetia.checkers.registry.configuration.reader;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.common.util.DotfileUtil;
import beldetia.fixers.StructureFixer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads the checker and fixer definitions: the built-in resource, then the user's dotfile of user-defined checkers.
 */
public class DefaultConfigurationReader {

    /** The built-in definitions resource. */
    public static final String RESOURCE = "/beldetia/checkers/definitions.xml";
    /** The dotfile of user-defined checkers. */
    public static final String USER_FILE = "userdefinedcheckers.xml";
    private static List<Element> builtIn;
    private final List<Element> checkers = new ArrayList<>();
    private final List<Element> fixers = new ArrayList<>();

    /**
     * Reads the definitions.
     */
    public DefaultConfigurationReader() {
        read(DefaultConfigurationReader.class.getResourceAsStream(RESOURCE), true);
        InputStream in = null;
        try {
            in = DotfileUtil.open(USER_FILE);
        } catch (IOException e) {
            // no user definitions yet
        }
        read(in, false);
    }

    private void read(final InputStream in, final boolean required) {
        if (in == null) {
            return;
        }
        try (InputStream s = in) {
            Document doc = XMLBasedConfigurationReader.parse(s);
            checkers.addAll(XMLBasedConfigurationReader.elements(doc, "checker"));
            fixers.addAll(XMLBasedConfigurationReader.elements(doc, "fixer"));
        } catch (IOException e) {
            Logger.getLogger(DefaultConfigurationReader.class.getName()).log(required ? Level.SEVERE : Level.WARNING, "Can not read checker definitions", e);
        }
    }

    /**
     * Returns new instances of every defined checker, built-in first.
     * @return a new mutable list
     */
    public List<StructureChecker> getCheckers() {
        List<StructureChecker> list = new ArrayList<>();
        for (Element e : checkers) {
            list.add(XMLBasedConfigurationReader.createChecker(e));
        }
        return list;
    }

    /**
     * Returns new instances of every defined fixer; undefined classes are skipped.
     * @return a new mutable list
     */
    public List<StructureFixer> getFixers() {
        List<StructureFixer> list = new ArrayList<>();
        for (Element e : fixers) {
            try {
                StructureFixer f = (StructureFixer) Class.forName(e.getAttribute("class")).getDeclaredConstructor().newInstance();
                f.getDescriptor().setName(e.getAttribute("name"));
                f.getDescriptor().setDescription(e.getAttribute("description"));
                f.getDescriptor().setErrorType(StructureCheckerErrorType.valueOf(e.getAttribute("errorType")));
                f.getDescriptor().setErrorCode(e.hasAttribute("code") ? e.getAttribute("code") : null);
                list.add(f);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
                Logger.getLogger(DefaultConfigurationReader.class.getName()).log(Level.WARNING, "Can not create fixer " + e.getAttribute("class"), ex);
            }
        }
        return list;
    }

    /**
     * Returns the built-in definition of a checker class.
     * @param className the class name
     * @return the first built-in definition of that class, or null
     */
    public static synchronized Element getDefinition(final String className) {
        if (builtIn == null) {
            builtIn = new ArrayList<>();
            try (InputStream in = DefaultConfigurationReader.class.getResourceAsStream(RESOURCE)) {
                builtIn = XMLBasedConfigurationReader.elements(XMLBasedConfigurationReader.parse(in), "checker");
            } catch (IOException | RuntimeException e) {
                Logger.getLogger(DefaultConfigurationReader.class.getName()).log(Level.SEVERE, "Can not read checker definitions", e);
            }
        }
        for (Element e : builtIn) {
            if (className.equals(e.getAttribute("class"))) {
                return e;
            }
        }
        return null;
    }
}
