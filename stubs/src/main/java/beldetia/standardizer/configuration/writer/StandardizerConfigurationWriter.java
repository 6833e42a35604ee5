// Stand-in for the outside chemistry library (no registry serves it): a sink for a standardizer configuration.
package beldetia.standardizer.configuration.writer;

import beldetia.standardizer.configuration.StandardizerConfiguration;

import java.io.OutputStream;

/**
 * Writes a standardizer configuration.
 */
public interface StandardizerConfigurationWriter {

    /**
     * Writes the configuration to the stream, which stays open.
     * @param configuration the configuration
     * @param output the stream
     */
    void writeConfiguration(StandardizerConfiguration configuration, OutputStream output);
}
