// Stand-in for the outside chemistry library (no registry serves it): a source of a standardizer configuration.
package beldetia.standardizer.configuration.reader;

import beldetia.standardizer.configuration.StandardizerConfiguration;

/**
 * Reads a standardizer configuration.
 */
public interface StandardizerConfigurationReader {

    /**
     * Returns the configuration read.
     * @return the configuration
     */
    StandardizerConfiguration getConfiguration();
}
