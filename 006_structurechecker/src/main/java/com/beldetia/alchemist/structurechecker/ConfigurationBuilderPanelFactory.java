/*
 * Builds configuration-editing panels that list every checker a CheckerFixerFactory offers, sorted
 * by name, and attaches one handler that saves and loads the panel's items as XML. Each checker is
 * wrapped as a panel item and given a default fix mode before the panel is built. When writing,
 * the handler unwraps StructureCheckerWrapper items back into checkers; when reading, it wraps
 * every checker the XML reader returns. Every panel created here shares the same handler instance.
 */
package com.beldetia.alchemist.structurechecker;

import beldetia.checkers.FixMode;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.checkers.runner.configuration.writer.XMLBasedConfigurationWriter;
import beldetia.structurechecker.factory.CheckerFixerFactory;

import com.beldetia.alchemist.configbuilder.ConfigurationHandler;
import com.beldetia.alchemist.configbuilder.Item;
import com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Factory for {@code ConfigBuilderPanel} used by the Checker Configuration Builder part of Checker GUI.
 */
public final class ConfigurationBuilderPanelFactory {    
    /**
     * Orders structure checkers by name using the built-in String.compareToIgnoreCase.
     */
    public static final Comparator<StructureChecker> STRUCTURE_CHECKER_COMPARATOR = (StructureChecker o1, StructureChecker o2) -> o1.getDescriptor().getName().compareToIgnoreCase(o2.getDescriptor().getName());
    
    /**
     * One handler instance serves every panel this factory builds; its only field is the file
     * filter, so sharing it keeps no per-panel data.
     */
    private static final ConfigurationHandler CONFIGURATION_HANDLER = new ConfigurationHandler() {
        
        // Limits the open and save dialogs to files with the xml extension.
        private final FileFilter fileFilter = new FileNameExtensionFilter("Structure Checker configuration file (*.xml)", "xml");
        
        @Override
        public void writeConfiguration(List<Item> items, OutputStream output) {
            List<StructureChecker> checkerList = new ArrayList<>(items.size());
            for (Item item : items) {
                // An item that does not wrap a checker is logged and dropped instead of stopping
                // the save, so the written file can hold fewer checkers than the panel shows.
                if (item instanceof StructureCheckerWrapper) {
                    checkerList.add(((StructureCheckerWrapper) item).getStructureChecker());
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, "Can not write item, it is not a wrapped checker: " + item);
                }
            }
            // The writer is called even when no items are left, so an empty panel still produces a
            // file.
            new XMLBasedConfigurationWriter().writeConfiguration(checkerList, output);
        }

        @Override
        public List<Item> readConfiguration(InputStream input) {
            // Checkers are wrapped in the order the reader returns them, so the panel shows them
            // in file order rather than sorted by name.
            List<StructureChecker> checkerList = new XMLBasedConfigurationReader(input).getCheckerList();
            List<Item> wrapperList = new ArrayList<>(checkerList.size());
            for (StructureChecker checker : checkerList) {
                wrapperList.add(new StructureCheckerWrapper(checker));
            }
            return wrapperList;
        }

        @Override
        public FileFilter getFileFilter() {
            return fileFilter;
        }
    };

    /**
     * Creates a {@code ConfigBuilderPanel} with the descendant checkers of {@code StructureChecker} supported.
     */
    public static ConfigBuilderPanel createConfigBuilderPanel() {
        // Uses the factory's shared instance, so the panel offers whatever checkers are registered
        // there.
        return createConfigBuilderPanel(CheckerFixerFactory.getInstance());
    }

    /**
     * Creates a {@code ConfigBuilderPanel} with the descendant checkers of {@code StructureChecker} supported.
     * @param factory factory where the structure checkers and fixers are registered
     */
    public static ConfigBuilderPanel createConfigBuilderPanel(CheckerFixerFactory factory) {
        List<StructureChecker> checkers = factory.getAvailableCheckers();
        // Sorts the list returned by the factory in place, ignoring case; for example "alpha"
        // comes before "Beta", which comes before "gamma".
        Collections.sort(checkers, STRUCTURE_CHECKER_COMPARATOR);
        StructureCheckerWrapper[] items = new StructureCheckerWrapper[checkers.size()];
        for (int i = 0; i < items.length; i++) {
            StructureChecker checker = checkers.get(i);
            items[i] = new StructureCheckerWrapper(checker);
            // Sets a default fix mode: a checker with no compatible fixer gets ASK, while one with
            // fixers gets FIX and uses the first fixer; for example, with fixers [A, B] the
            // descriptor records A's class name.
            if (items[i].getCompatibleFixers().isEmpty()) {
                items[i].getStructureChecker().getDescriptor().setFixMode(FixMode.ASK);
            } else {
                items[i].getStructureChecker().getDescriptor().setFixMode(FixMode.FIX);
                items[i].getStructureChecker().getDescriptor().setFixerClassName(items[i].getCompatibleFixers().get(0).getClass().getName());
            }
        }
        ConfigBuilderPanel panel = new ConfigBuilderPanel(items);
        // Without this handler the panel's open and save actions would have nothing to read or
        // write configurations with.
        panel.setConfigurationHandler(CONFIGURATION_HANDLER);
        return panel;
    }

    private ConfigurationBuilderPanelFactory() {
    }
}
