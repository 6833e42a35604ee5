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

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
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
import javax.swing.filechooser.FileFilter;

/**
 * Manages ConfigBuilder panels and adds action and file support panels to them.
 */
public class ConfigBuilderSupport extends AbstractFeature {
    public static final String OPEN_URL_CONFIGURATION = "openurlconfiguration";
    public static final String RESET_CONFIGURATION = "resetconfiguration";
    public static final String SAVE_CONFIGURATION = "saveconfiguration";
    public static final String OPEN_CONFIGURATION = "openconfiguration";
    public static final String COPY_CONFIGURATION = "copyconfiguration";
    /**
     * Persistence key that holds the last folder the configuration chooser was in.
     */
    private static final String CONFIG_FOLDER = "configFolder";

    private static final String LOG_MESSAGE_CONFIG_BUILDER_PANEL_NOT_EXISTS = "ConfigBuilderPanel not exists.";
    /**
     * Panels by id; a second put with the same id replaces the earlier panel.
     */
    private final Map<String, ConfigBuilderPanel> cache = new HashMap<String, ConfigBuilderPanel>();

    public ConfigBuilderSupport(Application application) {
        super(application);
    }

    /**
     * Puts an {@link ConfigBuilderPanel} to the cache with given id.
     * @param id id of the config builder panel, used by application features
     * @param configBuilderPanel the panel
     */
    public void put(String id, ConfigBuilderPanel configBuilderPanel) {
        cache.put(id, configBuilderPanel);
    }

    /**
     * Removes an {@link ConfigBuilderPanel} from the cache with given id.
     * @param id id of the config builder panel, used by application features
     * @return the removed panel, or null if nothing has been removed.
     */
    public ConfigBuilderPanel remove(String id) {
        return cache.remove(id);
    }

    /**
     * Gets a {@link ConfigBuilderPanel} identified by the specified id from cache.
     * @param id the id of the ConfigBuilderPanel
     * @return a ConfigBuilderPanel instance or null if no panel was found by the specified id.
     */
    public ConfigBuilderPanel get(String id) {
        return cache.get(id);
    }

    /**
     * Loads a configuration to the specified {@link ConfigBuilderPanel} from the inputstream.
     * @param id the id of the ConfigBuilderPanel
     * @param inputStream the inputstream of the configuration
     */
    public void load(String id, final InputStream inputStream) {
        // An unknown id, or a panel without a handler, throws instead of failing silently.
        if (cache.containsKey(id)) {
            ConfigBuilderPanel configBuilderPanel = cache.get(id);
            ConfigurationHandler confHandler = configBuilderPanel.getConfigurationHandler();
            if (confHandler != null) {
                // The panel is cleared before reading, so if readConfiguration throws, the panel
                // is left empty.
                configBuilderPanel.clear();
                configBuilderPanel.addItems(confHandler.readConfiguration(inputStream));
            } else {
                throw new IllegalArgumentException("ConfigBuilder has no ConfigurationHandler set.");
            }
        } else {
            throw new IllegalArgumentException(LOG_MESSAGE_CONFIG_BUILDER_PANEL_NOT_EXISTS);
        }
    }

    /**
     * Saves a configuration from the specified {@link ConfigBuilderPanel} to the outputstream.
     * @param id the id of the ConfigBuilderPanel
     * @param outputStream the outputstream of the configuration
     */
    public void save(String id, final OutputStream outputStream) {
        if (cache.containsKey(id)) {
            ConfigBuilderPanel configBuilderPanel = cache.get(id);
            ConfigurationHandler confHandler = configBuilderPanel.getConfigurationHandler();
            if (confHandler != null) {
                confHandler.writeConfiguration(configBuilderPanel.getItemList(), outputStream);
            } else {
                throw new IllegalArgumentException("ConfigBuilder has no ConfigurationHandler set.");
            }
        } else {
            throw new IllegalArgumentException(LOG_MESSAGE_CONFIG_BUILDER_PANEL_NOT_EXISTS);
        }
    }

    /**
     * Adds a FileSupport actions panel and a FileChooser to the specified {@link ConfigBuilderPanel}.
     * This method is using actions with ids: openconfiguration, saveconfiguration, resetconfiguration, openurlconfiguration, copyconfiguration.
     * The FileChooser uses the file filter of the panel's ConfigurationHandler.
     * @param id the id of the {@link ConfigBuilderPanel}
     * @return true if the panel and FileSupport is successfully added
     */
    public boolean addFileSupportPanel(String id) {
        // Buttons appear in this order: open, save, reset, open URL, copy.
        return addFileSupportPanel(id, OPEN_CONFIGURATION, SAVE_CONFIGURATION, RESET_CONFIGURATION, OPEN_URL_CONFIGURATION, COPY_CONFIGURATION);
    }


    /**
     * Adds a FileSupport actions panel and a FileChooser to the specified {@link ConfigBuilderPanel}.
     * This method is using the passed action ids; the FileChooser uses the file filter of the panel's ConfigurationHandler.
     * @param id the id of the {@link ConfigBuilderPanel}
     * @param actionIDs actions ids to use for the FileSupport panel
     * @return true if the panel and FileSupport is successfully added
     */
    public boolean addFileSupportPanel(final String id, String... actionIDs) {
        if (!cache.containsKey(id)) {
            throw new IllegalArgumentException(LOG_MESSAGE_CONFIG_BUILDER_PANEL_NOT_EXISTS);
        }
        // Without FileSupport the method returns false, but only after the panel and handler
        // checks, which throw first.
        FileSupport fileSupport = application.getFeature(FileSupport.class);
        final ConfigBuilderPanel configBuilderPanel = cache.get(id);
        final ConfigurationHandler confHandler = configBuilderPanel.getConfigurationHandler();
        if (confHandler == null) {
            throw new IllegalArgumentException("ConfigBuilder has no ConfigurationHandler set.");
        }
        if (fileSupport != null) {
            // The chooser is installed only if at least one action button was added.
            if (addSupportPanel(id, actionIDs)) {
                final JFileChooser fileChooser = new FileSupport.FileChooserBuilder().addFileFilters(new FileFilter[]{confHandler.getFileFilter()}).build();
                // remember the last used folder
                fileChooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        Persistence persistence = application.getFeature(Persistence.class);
                        if (persistence != null && fileChooser.getCurrentDirectory() != null) {
                            persistence.put(CONFIG_FOLDER, fileChooser.getCurrentDirectory().getAbsolutePath());
                        }
                    }
                });
                Persistence persistence = application.getFeature(Persistence.class);
                if (persistence != null) {
                    String configFolderPath = persistence.get(CONFIG_FOLDER);
                    if (configFolderPath != null) {
                        // A stored folder that no longer exists is passed to the chooser as is.
                        fileChooser.setCurrentDirectory(new File(configFolderPath));
                    }
                }

                // All panels share one chooser key, so the most recent call replaces the chooser
                // of earlier ones.
                fileSupport.setFileChooser(ConfigBuilderPanel.class.getName(), fileChooser);
                return true;
            }
        }
        return false;
    }

    /**
     * Adds actions panel to the specified {@link ConfigBuilderPanel}, with the given ids.
     * Actions must be registered in the ActionSupport as a feature; unregistered ids are skipped.
     * @param id the id of the {@link ConfigBuilderPanel}
     * @param actionIDs the ids of the actions
     * @return true if at least one of the specified actions is registered to the ActionSupport, false otherwise.
     */
    public boolean addSupportPanel(final String id, String... actionIDs) {
        if (!cache.containsKey(id)) {
            throw new IllegalArgumentException(LOG_MESSAGE_CONFIG_BUILDER_PANEL_NOT_EXISTS);
        }
        ActionSupport actionSupport = application.getFeature(ActionSupport.class);
        if (actionSupport != null) {
            // Sized for the worst case; ids with no registered action are skipped.
            List<JButton> buttonList = new ArrayList<JButton>(actionIDs.length);
            Action action;
            JButton button;
            for (String actionID : actionIDs) {
                action = actionSupport.getAction(actionID);
                if (action != null) {
                    button = new JButton(action);
                    // An id "openconfiguration" gives the button name "openconfigurationbutton".
                    button.setName(actionID.toLowerCase() + "button");
                    buttonList.add(button);
                }
            }
            // With no buttons the panel's accessory is left unchanged.
            if (buttonList.isEmpty()) {
                return false;
            }
            JPanel rightListAccessory = new JPanel();
            CellConstraints cc = new CellConstraints();
            // Buttons sit between two growing columns, which centres them. For 3 buttons the spec
            // is "fill:pref:grow,min,2dlu,min,2dlu,min,fill:pref:grow".
            StringBuilder colSpec = new StringBuilder("fill:pref:grow,");
            for (int i = 0; i < buttonList.size(); i++) {
                colSpec.append("min,");
                if (i + 1 < buttonList.size()) {
                    colSpec.append("2dlu,");
                }
            }
            colSpec.append("fill:pref:grow");
            // FormLayout columns are 1-based, so buttons sit in columns 2, 4, 6...; grouping them
            // gives every button the same width.
            int[][] columnGroups = new int[1][buttonList.size()];
            for (int i = 0; i < buttonList.size(); i++) {
                columnGroups[0][i] = (i + 1) * 2;
            }
            FormLayout formLayout = new FormLayout(colSpec.toString(), "min");
            formLayout.setColumnGroups(columnGroups);
            rightListAccessory.setLayout(formLayout);
            for (int i = 0; i < buttonList.size(); i++) {
                rightListAccessory.add(buttonList.get(i), cc.xy((i + 1) * 2, 1));
            }
            // Replaces any accessory the panel already had.
            cache.get(id).setRightListAccessory(rightListAccessory);
            return true;
        }
        return false;
    }

    public boolean install() {
        return true;
    }

    public boolean uninstall() {
        return true;
    }
}
