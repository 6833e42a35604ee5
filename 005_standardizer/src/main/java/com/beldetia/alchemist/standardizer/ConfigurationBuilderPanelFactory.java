/*
 * Builds configuration builder panels that list every available non-deprecated standardizer
 * action, sorted by name and each wrapped in a StandardizerActionWrapper. It also attaches one
 * shared handler that saves and loads those items as standardizer XML. The static factory is
 * filled when the class loads, from a bundled default configuration, an optional user dotfile and
 * bundled preconfigured transformations. Panel creation and XML reading both use that factory, so
 * calling reloadConfiguration affects panels created and files read after the call.
 */
package com.beldetia.alchemist.standardizer;

import beldetia.common.util.DotfileUtil;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerActionFactory;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.standardizer.configuration.reader.StandardizerConfigurationReader;
import beldetia.standardizer.configuration.reader.StandardizerXMLReader;
import beldetia.standardizer.configuration.writer.StandardizerConfigurationWriter;
import beldetia.standardizer.configuration.writer.StandardizerXMLWriter;

import com.beldetia.alchemist.configbuilder.ConfigurationHandler;
import com.beldetia.alchemist.configbuilder.Item;
import com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel;

import java.io.IOException;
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
 * A factory class for configurationbuilder panels. The appearing {@link
 * com.beldetia.alchemist.configbuilder.Item}s are {@link
 * com.beldetia.alchemist.standardizer.StandardizerActionWrapper}s, containing a
 * {@link beldetia.standardizer.StandardizerAction} and provide edit support. The
 * panel also supports file IO.
 */
public final class ConfigurationBuilderPanelFactory {

    /**
     * Shared action factory: reloadConfiguration replaces it, and createStandardizerPanel and the
     * handler's readConfiguration read it; it has no initializer, so nothing overwrites the value
     * the static block sets.
     */
    private static StandardizerActionFactory factory;

    /**
     * Orders actions by descriptor name ignoring case, so "aromatize" sorts before "Clean" even
     * though a plain compareTo would put uppercase 'C' first.
     */
    public static final Comparator<StandardizerAction> STANDARDIZER_COMPARATOR =
            (o1, o2) -> o1.getDescriptor().getName().compareToIgnoreCase(
                    o2.getDescriptor().getName());

    /**
     * Only static members are used, so no instances are created.
     */
    private ConfigurationBuilderPanelFactory() {

    }

    static {
        // Runs at class load, so the factory is ready before any static method or the handler can
        // use it.
        reloadConfiguration();
    }

    /**
     * A single handler instance is set on every panel this class creates; it keeps one file filter
     * and one XML writer for all of them.
     */
    private static final ConfigurationHandler CONFIGURATION_HANDLER = new ConfigurationHandler() {

        private final FileFilter fileFilter = new FileNameExtensionFilter(
                "Standardizer configuration file (*.xml)",
                "xml");

        private final StandardizerConfigurationWriter writer =
                new StandardizerXMLWriter();

        @Override
        public void writeConfiguration(List<Item> items, OutputStream output) {
            final StandardizerConfiguration configuration =
                    new StandardizerConfiguration();
            for (Item item : items) {
                // Only wrapped actions can be turned into a configuration; any other item is
                // logged and skipped, and the remaining actions keep their list order.
                if (item instanceof StandardizerActionWrapper) {
                    configuration.addAction(((StandardizerActionWrapper) item)
                            .getStandardizerAction());
                }
                else {
                    Logger.getLogger(getClass().getName()).log
                            (Level.WARNING,
                             "Can not write item, it is not a wrapped " +
                             "standardizer action: "
                             + item);
                }
            }
            // The configuration is written only after every item has been visited.
            writer.writeConfiguration(configuration, output);
        }

        @Override
        public List<Item> readConfiguration(InputStream input) {
            // The reader resolves actions through whatever factory is current at call time,
            // including user-defined ones loaded by reloadConfiguration.
            final StandardizerConfigurationReader reader =
                    new StandardizerXMLReader(input, factory);
            final List<StandardizerAction> actionList =
                    reader.getConfiguration().getActions();
            final List<Item> wrapperList =
                    new ArrayList<>(actionList.size());
            // Each loaded action gets a fresh wrapper, keeping the file's action order.
            for (StandardizerAction action : actionList) {
                wrapperList.add(new StandardizerActionWrapper(action));
            }
            return wrapperList;
        }

        @Override
        public FileFilter getFileFilter() {
            return fileFilter;
        }
    };

    public static synchronized void reloadConfiguration() {
        final StandardizerActionFactory.Builder builder =
                new StandardizerActionFactory.Builder();
        // Sources are added in a fixed order: bundled defaults, then the user dotfile, then
        // bundled preconfigured transformations.
        builder.add(ConfigurationBuilderPanelFactory.class.getResourceAsStream(
                "/beldetia/standardizer/resource/" +
                "defaultstandardizerconfig.xml"));
        try {
            // A missing or unreadable user dotfile throws IOException, which is ignored so that
            // the bundled sources still load.
            builder.add(DotfileUtil.open("userdefinedstandardizers.xml"));
        } catch (IOException ignored) {
        }
        builder.add(ConfigurationBuilderPanelFactory.class.getResourceAsStream(
                "/beldetia/standardizer/resource/" +
                "preconfiguredtransformations.xml"));
        // The field is assigned only after build completes, so other callers keep seeing the
        // previous factory until then.
        factory = builder.build();
    }

    public static ConfigBuilderPanel createStandardizerPanel() {
        return createConfigBuilderPanel(factory);
    }

    /**
     * The parameter shadows the static field, so callers can build a panel from any factory.
     */
    public static ConfigBuilderPanel createConfigBuilderPanel(final StandardizerActionFactory factory) {
        final List<StandardizerAction> actions =
                factory.getAvailableStandardizerActions();
        // Sorts the list returned by the factory in place before wrapping.
        Collections.sort(actions, STANDARDIZER_COMPARATOR);
        final List<StandardizerActionWrapper> items =
                new ArrayList<>(actions.size());

        for (StandardizerAction action : actions) {
            // Skips an action whose class is annotated @Deprecated; the check looks at the class,
            // not the descriptor.
            if (!action.getClass().isAnnotationPresent(Deprecated.class)) {
                items.add(new StandardizerActionWrapper(action));
            }
        }
        final ConfigBuilderPanel panel = new ConfigBuilderPanel(
                items.toArray(new StandardizerActionWrapper[items.size()]));
        panel.setConfigurationHandler(CONFIGURATION_HANDLER);
        return panel;
    }
}
