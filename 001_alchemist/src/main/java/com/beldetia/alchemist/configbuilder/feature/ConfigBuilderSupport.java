/*
 * Keeps ConfigBuilderPanel instances keyed by string id and passes reading and writing of their
 * items through each panel's own ConfigurationHandler. load clears a panel and refills it from a
 * stream, while save writes the panel's item list to a stream. addFileSupportPanel first builds a
 * row of action buttons through addSupportPanel, then registers a file chooser filtered by the
 * handler with FileSupport and keeps its last folder in Persistence. A panel must be put under an
 * id before any id-based call, or that call throws IllegalArgumentException.
 */
package com.beldetia.alchemist.configbuilder.feature;

import com.beldetia.alchemist.configbuilder.ConfigurationHandler;
import com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel;
import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.AbstractFeature;
import com.beldetia.alchemist.framework.features.actionsupport.ActionSupport;
import com.beldetia.alchemist.framework.features.filesupport.FileSupport;
import com.beldetia.alchemist.framework.features.persistence.Persistence;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * Support ConfigBuilderPanel core features.
 *
 */
public class ConfigBuilderSupport extends AbstractFeature {

    /**
     * Open an URL for a configuration.
     */
    public static final String OPEN_URL_CONFIGURATION = "openurlconfiguration";
    /**
     * Reset the current configuration.
     */
    public static final String RESET_CONFIGURATION = "resetconfiguration";
    /**
     * Save the current configuration.
     */
    public static final String SAVE_CONFIGURATION = "saveconfiguration";
    /**
     * Open a configuration.
     */
    public static final String OPEN_CONFIGURATION = "openconfiguration";
    /**
     * Copy the current configuration.
     */
    public static final String COPY_CONFIGURATION = "copyconfiguration";
    /**
     * Persistence key under which the chooser's current directory is stored and later restored.
     */
    private static final String CONFIG_FOLDER = "configFolder";
    private static final String LOG_MESSAGE_CONFIG_BUILDER_PANEL_NOT_EXISTS = "ConfigBuilderPanel not exists.";
    /**
     * Panels by id; put replaces any panel already stored under the same id, and every id-based
     * method below checks this map first.
     */
    private final Map<String, ConfigBuilderPanel> panels = new HashMap<>();

    /**
     * Constructor.
     *
     * @param application Application object.
     */
    public ConfigBuilderSupport(final Application application) {
        super(application);
    }

    /**
     * Add ConfigBuilderPanel to support storage.
     *
     * @param id Identifier.
     * @param panel ConfigBuilderPanel object.
     */
    public void put(final String id, final ConfigBuilderPanel panel) {
        panels.put(id, panel);
    }

    /**
     * Remove ConfigBuilderPanel from support storage.
     *
     * @param id Identifier.
     * @return ConfigBuilderPanel object or {@code null} if not put before.
     */
    public ConfigBuilderPanel remove(final String id) {
        return panels.remove(id);
    }

    /**
     * Get ConfigBuilderPanel from supoort storage.
     *
     * @param id Identifier.
     * @return Stored ConfigBuilderPanel.
     */
    public ConfigBuilderPanel get(final String id) {
        return panels.get(id);
    }

    /**
     * Read the input stream in the panel.
     *
     * @param id Identifier.
     * @param input InputStream object.
     */
    public void load(final String id, final InputStream input) {
        // Membership is checked before get so an unknown id fails with an exception instead of a
        // null panel.
        if (panels.containsKey(id)) {
            final ConfigBuilderPanel panel = panels.get(id);
            final ConfigurationHandler handler = panel.getConfigurationHandler();
            if (handler != null) {
                // Clearing happens before readConfiguration runs, so loading replaces the items
                // rather than appending; if reading throws, the panel is left empty.
                panel.clear();
                panel.addItems(handler.readConfiguration(input));
            } else {
                throw new IllegalArgumentException("ConfigBuilder has no ConfigurationHandler set.");
            }
        } else {
            throw new IllegalArgumentException(LOG_MESSAGE_CONFIG_BUILDER_PANEL_NOT_EXISTS);
        }
    }

    /**
     * Save panel items to outputstream.
     *
     * @param id Identifier.
     * @param output OutputStream object.
     */
    public void save(final String id, final OutputStream output) {
        if (panels.containsKey(id)) {
            final ConfigBuilderPanel panel = panels.get(id);
            final ConfigurationHandler handler = panel.getConfigurationHandler();
            if (handler != null) {
                // Writes the panel's current item list through the same handler object that load
                // reads with.
                handler.writeConfiguration(panel.getItemList(), output);
            } else {
                throw new IllegalArgumentException("ConfigBuilder has no ConfigurationHandler set.");
            }
        } else {
            throw new IllegalArgumentException(LOG_MESSAGE_CONFIG_BUILDER_PANEL_NOT_EXISTS);
        }
    }

    /**
     * Add FileSupport buttons to ConfigBuilderPanel.
     *
     * @param panelId Identifier.
     * @return {@code true} if operation could be completed successfully.
     */
    public boolean addFileSupportPanel(final String panelId) {
        // Button order is open, save, reset, open URL, copy; ids with no action registered in
        // ActionSupport are skipped by addSupportPanel.
        return addFileSupportPanel(panelId, OPEN_CONFIGURATION, SAVE_CONFIGURATION, RESET_CONFIGURATION, OPEN_URL_CONFIGURATION, COPY_CONFIGURATION);
    }

    /**
     * Add FileSupport buttons to ConfigBuilderPanel.
     *
     * @param panelId Identifier.
     * @param actionIds Supported actions.
     * @return {@code true} if operation could be completed successfully.
     */
    public boolean addFileSupportPanel(final String panelId, final String... actionIds) {
        if (!panels.containsKey(panelId)) {
            throw new IllegalArgumentException(LOG_MESSAGE_CONFIG_BUILDER_PANEL_NOT_EXISTS);
        }
        // The panel and handler checks below still throw for bad input even when FileSupport is
        // absent and the method would return false.
        final FileSupport fileSupport = application.getFeature(FileSupport.class);
        final ConfigBuilderPanel panel = panels.get(panelId);
        final ConfigurationHandler handler = panel.getConfigurationHandler();
        if (handler == null) {
            throw new IllegalArgumentException("ConfigBuilder has no ConfigurationHandler set.");
        }
        // Short-circuit: without FileSupport no buttons are built, and the chooser is only set up
        // when at least one button was added.
        if (fileSupport != null && addSupportPanel(panelId, actionIds)) {
            final JFileChooser fileChooser = new FileSupport.FileChooserBuilder().addFileFilters(handler.getFileFilter()).build();
            // On every change of the selected file the chooser's current directory is stored;
            // Persistence is looked up at event time, so it is used even if installed after this
            // call.
            fileChooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, evt -> {
                final Persistence persistence = application.getFeature(Persistence.class);
                if (persistence != null && fileChooser.getCurrentDirectory() != null) {
                    persistence.put(CONFIG_FOLDER, fileChooser.getCurrentDirectory().getAbsolutePath());
                }
            });
            final Persistence persistence = application.getFeature(Persistence.class);
            if (persistence != null) {
                // Starts the chooser in the folder stored from an earlier selection, if any.
                final String path = persistence.get(CONFIG_FOLDER);
                if (path != null) {
                    fileChooser.setCurrentDirectory(new File(path));
                }
            }
            // Registered under the ConfigBuilderPanel class name rather than the panel id, so
            // every panel set up this way shares one chooser entry and the last call wins.
            fileSupport.setFileChooser(ConfigBuilderPanel.class.getName(), fileChooser);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Add FileSupport buttons to panel.
     *
     * @param panelId Identifier.
     * @param actionIds Supported actions.
     * @return {@code true} if operation could be completed successfully.
     */
    public boolean addSupportPanel(final String panelId, final String... actionIds) {
        if (!panels.containsKey(panelId)) {
            throw new IllegalArgumentException(LOG_MESSAGE_CONFIG_BUILDER_PANEL_NOT_EXISTS);
        }
        final ActionSupport actionSupport = application.getFeature(ActionSupport.class);
        if (actionSupport != null) {
            final List<JButton> buttonList = new ArrayList<>(actionIds.length);
            for (final String actionId : actionIds) {
                final Action action = actionSupport.getAction(actionId);
                if (action != null) {
                    final JButton button = new JButton(action);
                    // Name is the lowercased action id plus "button", e.g. "openconfiguration"
                    // gives "openconfigurationbutton".
                    button.setName(actionId.toLowerCase() + "button");
                    buttonList.add(button);
                }
            }
            // Returns false without touching the panel when none of the ids maps to an action.
            if (buttonList.isEmpty()) {
                return false;
            }
            final JPanel fileSupportPanel = new JPanel();
            final CellConstraints cc = new CellConstraints();
            // Growing filler columns at both ends centre the buttons, which sit in min-width
            // columns separated by 2dlu gaps; for three buttons the spec is
            // "fill:pref:grow,min,2dlu,min,2dlu,min,fill:pref:grow".
            final StringBuilder layoutBuilder = new StringBuilder("fill:pref:grow,");
            for (int i = 0; i < buttonList.size(); i++) {
                layoutBuilder.append("min,");
                if (i + 1 < buttonList.size()) {
                    layoutBuilder.append("2dlu,");
                }
            }
            layoutBuilder.append("fill:pref:grow");
            // Button columns are the even indices 2, 4, 6 and so on, matching the cc.xy positions
            // below; grouping them gives every button the same width.
            final int[][] columnGroups = new int[1][buttonList.size()];
            for (int i = 0; i < buttonList.size(); i++) {
                columnGroups[0][i] = (i + 1) * 2;
            }
            final FormLayout layout = new FormLayout(layoutBuilder.toString(), "min");
            layout.setColumnGroups(columnGroups);
            fileSupportPanel.setLayout(layout);
            for (int i = 0; i < buttonList.size(); i++) {
                fileSupportPanel.add(buttonList.get(i), cc.xy((i + 1) * 2, 1));
            }
            // Each call builds a fresh button panel and hands it to the panel as its right list
            // accessory.
            panels.get(panelId).setRightListAccessory(fileSupportPanel);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Installation needs no setup, so adding this feature succeeds and the registry starts empty.
     */
    @Override
    public boolean install() {
        return true;
    }

    /**
     * Reports success without clearing the stored panels.
     */
    @Override
    public boolean uninstall() {
        return true;
    }
}
