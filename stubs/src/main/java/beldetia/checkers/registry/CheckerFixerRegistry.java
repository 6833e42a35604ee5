// Stand-in for the outside chemistry library (no registry serves it): the fixers known for each kind of problem.
package beldetia.checkers.registry;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.registry.configuration.reader.DefaultConfigurationReader;
import beldetia.fixers.StructureFixer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The fixers known for each kind of problem, in definition order; the first one is the default.
 */
public class CheckerFixerRegistry {

    private final List<StructureFixer> fixers;

    /**
     * Creates a registry of the defined fixers.
     * @param reader the definitions
     */
    public CheckerFixerRegistry(final DefaultConfigurationReader reader) {
        this.fixers = reader.getFixers();
    }

    /**
     * Returns the fixers of an error type.
     * @param type the error type
     * @return the fixers, or null when there are none
     */
    public List<StructureFixer> getFixer(final StructureCheckerErrorType type) {
        List<StructureFixer> list = new ArrayList<>();
        for (StructureFixer f : fixers) {
            if (type != null && type != StructureCheckerErrorType.EXTERNAL && f.getDescriptor().getErrorType() == type) {
                list.add(f);
            }
        }
        return list.isEmpty() ? null : list;
    }

    /**
     * Returns the fixers registered for an external error code.
     * @param errorCode the code
     * @return the fixers, or null when there are none
     */
    public List<StructureFixer> getExternalFixer(final String errorCode) {
        List<StructureFixer> list = new ArrayList<>();
        for (StructureFixer f : fixers) {
            if (f.getDescriptor().getErrorType() == StructureCheckerErrorType.EXTERNAL && errorCode != null && errorCode.equals(f.getDescriptor().getErrorCode())) {
                list.add(f);
            }
        }
        return list.isEmpty() ? null : list;
    }

    /**
     * Returns a fixer by class name: the registered one, or else a new instance of that class.
     * @param className the class name, may be null
     * @return the fixer, or null when there is no such class
     */
    public StructureFixer create(final String className) {
        if (className == null) {
            return null;
        }
        for (StructureFixer f : fixers) {
            if (Objects.equals(f.getClass().getName(), className)) {
                return f;
            }
        }
        try {
            StructureFixer f = (StructureFixer) Class.forName(className).getDeclaredConstructor().newInstance();
            f.getDescriptor().setName(f.getClass().getSimpleName());
            return f;
        } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
            Logger.getLogger(CheckerFixerRegistry.class.getName()).log(Level.WARNING, "Unknown fixer: " + className, e);
            return null;
        }
    }
}
