// Stand-in for the outside chemistry library (no registry serves it): makes the available checkers.
package beldetia.structurechecker.factory;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.registry.configuration.reader.DefaultConfigurationReader;

import java.util.List;

/**
 * Makes the available checkers, built-in and user-defined.
 */
public class CheckerFixerFactory {

    private static CheckerFixerFactory instance;
    private final DefaultConfigurationReader reader = new DefaultConfigurationReader();

    /**
     * Returns the shared factory.
     * @return the factory
     */
    public static synchronized CheckerFixerFactory getInstance() {
        if (instance == null) {
            instance = new CheckerFixerFactory();
        }
        return instance;
    }

    /**
     * Replaces the shared factory by one that reads the definitions again.
     */
    public static synchronized void reloadDefaultInstance() {
        instance = new CheckerFixerFactory();
    }

    /**
     * Returns new instances of every available checker.
     * @return a new mutable list
     */
    public List<StructureChecker> getAvailableCheckers() {
        return reader.getCheckers();
    }
}
