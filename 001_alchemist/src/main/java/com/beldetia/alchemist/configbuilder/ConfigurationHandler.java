package com.beldetia.alchemist.configbuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Reads and writes the {@link Item}s of a configuration.
 */
public interface ConfigurationHandler {

    /**
     * Writes the items as a configuration.
     * @param items The items to write.
     * @param output The stream to write to.
     */
    public void writeConfiguration(List<Item> items, OutputStream output);

    /**
     * Reads the items of a configuration.
     * @param input The stream to read from.
     * @return The items read.
     */
    public List<Item> readConfiguration(InputStream input);

    /**
     * Returns the file filter of configuration files.
     * @return The file filter.
     */
    public FileFilter getFileFilter();
}
