// Stand-in for the outside chemistry library (no registry serves it): a source of a checker configuration.
package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.StructureChecker;

import java.util.List;

/**
 * A source of a checker configuration.
 */
public interface ConfigurationReader {

    /**
     * Returns the configured checkers in order.
     * @return the checkers
     */
    List<StructureChecker> getCheckerList();
}
