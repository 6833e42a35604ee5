/*
 * Builds one shared editor panel for Standardizer profiles and loads each profile into it. There
 * are four titled sections for input files, configuration, output file and error handling. In each
 * section, three radio buttons write a Mode to the profile, and a set of Custom controls writes to
 * the profile's StandardizerState through listeners. getEditor creates the controls lazily through
 * getItemsPanel and then fills them from the profile. While it fills them, the loading flag is
 * set, so the change listeners do not copy those values back into the state. The configuration is
 * stored in the state as UTF-8 text taken from the shared config-builder panel.
 */
package com.beldetia.alchemist.standardizer;

import com.beldetia.alchemist.components.FileChooserPanel;
import com.beldetia.alchemist.components.FilePickerComponent;
import com.beldetia.alchemist.configbuilder.Item;
import com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel;
import com.beldetia.alchemist.framework.features.filesupport.FileSupport;
import com.beldetia.alchemist.framework.features.profile.ProfileEditor;
import com.beldetia.alchemist.standardizer.workflow.StandardizerState;
import com.beldetia.alchemist.util.marvin.FileFilterFactory;
import com.beldetia.alchemist.util.marvin.MoleculeViewAccessory;
import com.beldetia.alchemist.wizard.WizardApplication;
import com.beldetia.alchemist.wizard.WizardProfile.Mode;
import com.beldetia.alchemist.wizard.WizardProfileEditor;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Profile editor of the Standardizer Wizard. Each section (input files, configuration, output,
 * error handling) pairs Blank, Last used and Custom radios with the profile's Mode; the Custom
 * settings below them are kept in the profile's state.
 */
public class StandardizerProfileEditor extends WizardProfileEditor<StandardizerProfile> {

    /**
     * Stays null until the first getItemsPanel call, which also creates every section and control
     * below; getEditor relies on that call coming first.
     */
    private JScrollPane itemsPanel = null;

    private Section inputSection = null;

    private Section configSection = null;

    private Section outputSection = null;

    private Section errorSection = null;

    private FileChooserPanel inputFileChooserPanel = null;

    private FilePickerComponent outputPicker = null;

    private JCheckBox ignoreErrorsCheck = null;

    /**
     * Updated on every ITEMS_CHANGED event, including those fired while loading, so it always
     * shows the actions in the config-builder panel.
     */
    private final JLabel configLabel = new JLabel("No actions");

    /**
     * True while getEditor fills the controls, so their listeners do not write back.
     */
    private boolean loading = false;

    /**
     * A titled panel with one radio per Mode and the Custom settings, shown only for Custom.
     */
    private final class Section {

        /**
         * Filled in Blank, LastUsed, Custom order; show looks up the radio for a mode here.
         */
        private final Map<Mode, JRadioButton> radios = new EnumMap<>(Mode.class);

        /**
         * Rows 1 to 3 hold the radios, row 4 is a gap, and row 5 holds the Custom controls.
         */
        private final JPanel panel = new JPanel(new FormLayout("fill:pref:grow", "pref, pref, pref, 2dlu, fill:pref"));

        private final JComponent custom;

        Section(final String title, final String[] labels, final JComponent custom,
                final BiConsumer<StandardizerProfile, Mode> modeSetter) {
            this.custom = custom;
            final ButtonGroup group = new ButtonGroup();
            final CellConstraints cc = new CellConstraints();
            panel.setBorder(BorderFactory.createTitledBorder(title));
            // The map size before each put is the loop index, so it picks both the label and the
            // row: LastUsed gets labels[1] and row 2. The labels array must therefore have at
            // least three entries.
            for (final Mode mode : new Mode[] {Mode.Blank, Mode.LastUsed, Mode.Custom}) {
                final JRadioButton radio = new JRadioButton(labels[radios.size()]);
                // The show method uses setSelected, which does not fire action events, so this
                // listener runs only on user clicks and needs no loading check.
                radio.addActionListener(e -> {
                    if (getProfile() != null) {
                        modeSetter.accept(getProfile(), mode);
                    }
                    // The Custom controls are hidden for Blank and LastUsed, and revalidate lets
                    // the layout give their space back.
                    custom.setVisible(mode == Mode.Custom);
                    panel.revalidate();
                });
                group.add(radio);
                panel.add(radio, cc.xy(1, radios.size() + 1));
                radios.put(mode, radio);
            }
            panel.add(custom, cc.xy(1, 5));
        }

        /**
         * Selects the radio of the mode (Blank for null) without firing its action.
         */
        void show(final Mode mode) {
            // A null mode selects Blank and hides the Custom controls, because null is not equal
            // to Custom.
            radios.get(mode == null ? Mode.Blank : mode).setSelected(true);
            custom.setVisible(mode == Mode.Custom);
        }
    }

    /**
     * Creates the editor of the given wizard.
     *
     * @param application the wizard
     */
    public StandardizerProfileEditor(final WizardApplication<?> application) {
        super(application);
    }

    /**
     * Returns the config-builder panel registered under the ProfileEditor class name.
     */
    private ConfigBuilderPanel getConfigBuilderPanel() {
        // Both getItemsPanel and getEditor reach the config-builder panel through this lookup,
        // keyed by the ProfileEditor class name.
        return application.getConfigBuilderSupport().get(ProfileEditor.class.getName());
    }

    private JScrollPane getItemsPanel() {
        // Built once; every profile shown later reuses these same controls, and getEditor
        // overwrites their values.
        if (itemsPanel == null) {
            final JFileChooser inputChooser = new FileSupport.FileChooserBuilder()
                    .setDialogTitle(application.getMessage("inputstage.title", "Select input file"))
                    .addFileFilters(FileFilterFactory.createOpenFileFilters())
                    .build();
            inputChooser.setAccessory(new MoleculeViewAccessory(inputChooser));
            inputFileChooserPanel = new FileChooserPanel(inputChooser, FileChooserPanel.MultipleFileMode.Manual, true, false);
            inputFileChooserPanel.addPropertyChangeListener("selectedFiles", evt -> {
                // Without the loading check, setSelectedFiles in getEditor would write the loaded
                // files back into the state through this listener.
                if (!loading && getProfile() != null) {
                    getProfile().getState().setInputFiles(inputFileChooserPanel.getSelectedFiles());
                }
            });

            // The config-builder panel is edited in its own dialog; the section lists its actions.
            final ConfigBuilderPanel configPanel = getConfigBuilderPanel();
            configPanel.addPropertyChangeListener(ConfigBuilderPanel.ITEMS_CHANGED, evt -> {
                // Joins the item names with commas: items named A and B give "A, B", and no items
                // give "No actions".
                final StringBuilder names = new StringBuilder();
                for (Item item : configPanel.getItemList()) {
                    names.append(names.length() > 0 ? ", " : "").append(item.getProperty("name"));
                }
                configLabel.setText(names.length() > 0 ? names.toString() : "No actions");
                // The label has already been updated at this point; the state is written only for
                // user edits made while a profile is set.
                if (!loading && getProfile() != null) {
                    final ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // Serialized into memory and stored as UTF-8 text; getEditor reads it back
                    // with the same charset.
                    configPanel.saveConfiguration(output);
                    getProfile().getState().setConfiguration(output.toString(StandardCharsets.UTF_8));
                }
            });
            final JPanel configLauncher = new JPanel(new BorderLayout(5, 0));
            configLauncher.add(configLabel, BorderLayout.CENTER);
            configLauncher.add(new JButton(new AbstractAction("Edit Configuration...") {

                private static final long serialVersionUID = 4061563417315893011L;

                @Override
                public void actionPerformed(final ActionEvent e) {
                    // The modal dialog blocks until it is closed. Edits made in it fire
                    // ITEMS_CHANGED, so the state is already updated when the dialog closes.
                    final JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(configLauncher), "Edit Configuration",
                            Dialog.ModalityType.APPLICATION_MODAL);
                    dialog.add(configPanel, BorderLayout.CENTER);
                    dialog.add(new JButton(new AbstractAction("Close") {

                        private static final long serialVersionUID = -1985404566218530402L;

                        @Override
                        public void actionPerformed(final ActionEvent e) {
                            // Only closes the dialog; nothing needs saving here.
                            dialog.dispose();
                        }
                    }), BorderLayout.SOUTH);
                    dialog.setSize(1200, 600);
                    dialog.setLocationRelativeTo(null);
                    dialog.setVisible(true);
                }
            }), BorderLayout.EAST);

            // The format is the first extension of the chosen filter, as in the output stage.
            outputPicker = new FilePickerComponent(new FileSupport.FileChooserBuilder()
                    .addFileFilters(FileFilterFactory.createSaveFileFilters())
                    .setDefaultFileFilter("mrv")
                    .setDialogType(JFileChooser.SAVE_DIALOG)
                    .build());
            // Runs only for user choices; a profile's saved file is loaded by getEditor with
            // loading set.
            outputPicker.addPropertyChangeListener("selectedFile", evt -> {
                if (!loading && getProfile() != null) {
                    getProfile().getState().setOutputFile(outputPicker.getSelectedFile());
                    // The format is taken from the first extension of the selected filter, for
                    // example "mrv" from a filter whose extensions start with mrv. If the filter
                    // is not an extension filter, the stored format is left unchanged.
                    if (outputPicker.getFileChooser().getFileFilter() instanceof FileNameExtensionFilter) {
                        getProfile().getState().setOutputFormat(
                                ((FileNameExtensionFilter) outputPicker.getFileChooser().getFileFilter()).getExtensions()[0]);
                    }
                }
            });

            ignoreErrorsCheck = new JCheckBox("Ignore errors and continue with next molecule");
            // Like the radios, this listener fires only on user clicks, because setSelected in
            // getEditor fires no action event.
            ignoreErrorsCheck.addActionListener(e -> {
                if (getProfile() != null) {
                    getProfile().getState().setIgnoringErrors(ignoreErrorsCheck.isSelected());
                }
            });

            // Each section gets its own profile mode setter, so a radio click changes only that
            // section's mode.
            inputSection = new Section("Input files", new String[] {"Blank", "Last used files", "Custom files"},
                    inputFileChooserPanel, StandardizerProfile::setInputFileMode);
            configSection = new Section("Configuration", new String[] {"Blank", "Last used configuration", "Custom configuration"},
                    configLauncher, StandardizerProfile::setStandardizerConfigurationMode);
            outputSection = new Section("Output file", new String[] {"Blank", "Last used output", "Custom output"},
                    outputPicker, StandardizerProfile::setOutputMode);
            errorSection = new Section("Error handling", new String[] {"Do not ignore errors", "Last used error options", "Custom"},
                    ignoreErrorsCheck, StandardizerProfile::setErrorMode);

            // The sections go in rows 1, 3, 5 and 7, separated by 2dlu gaps.
            final JPanel panel = new JPanel(new FormLayout("fill:pref:grow", "pref, 2dlu, pref, 2dlu, pref, 2dlu, pref"));
            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            final CellConstraints cc = new CellConstraints();
            panel.add(inputSection.panel, cc.xy(1, 1));
            panel.add(configSection.panel, cc.xy(1, 3));
            panel.add(outputSection.panel, cc.xy(1, 5));
            panel.add(errorSection.panel, cc.xy(1, 7));
            // The horizontal scrollbar is turned off, so the sections are laid out to the viewport
            // width and only scroll vertically.
            itemsPanel = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            itemsPanel.setBorder(null);
        }
        return itemsPanel;
    }

    /**
     * Fills the sections from the profile and returns the shared, scrolling panel.
     */
    @Override
    protected JComponent getEditor(final StandardizerProfile profile) {
        // Must run first, because the sections and controls used below are created there.
        final JScrollPane panel = getItemsPanel();
        final StandardizerState state = profile.getState();
        // Set before any control is filled; the finally block clears it even when loading fails,
        // so later user edits are saved again.
        loading = true;
        try {
            inputSection.show(profile.getInputFileMode());
            configSection.show(profile.getStandardizerConfigurationMode());
            outputSection.show(profile.getOutputMode());
            errorSection.show(profile.getErrorMode());
            // A null file array is shown as an empty selection.
            inputFileChooserPanel.setSelectedFiles(state.getInputFiles() == null ? new File[0] : state.getInputFiles());
            // Cleared first so actions from the previous profile do not remain; a null or blank
            // configuration leaves the panel empty.
            getConfigBuilderPanel().clear();
            if (state.getConfiguration() != null && !state.getConfiguration().trim().isEmpty()) {
                getConfigBuilderPanel().loadConfiguration(
                        new ByteArrayInputStream(state.getConfiguration().getBytes(StandardCharsets.UTF_8)));
            }
            outputPicker.setSelectedFile(state.getOutputFile());
            ignoreErrorsCheck.setSelected(state.isIgnoringErrors());
        } catch (FileNotFoundException | IllegalArgumentException e) {
            Logger.getLogger(StandardizerProfileEditor.class.getName()).log(Level.WARNING, "Can not load input file", e);
        } finally {
            loading = false;
        }
        // The same scroll pane is returned every time, now showing this profile's values.
        return panel;
    }

    /**
     * New profiles start with an empty state.
     */
    @Override
    public StandardizerProfile createProfile(final String profileName) {
        // The new state has no configuration, an empty input file array, no output file or format,
        // and errors not ignored.
        return new StandardizerProfile(new StandardizerState(), profileName);
    }
}
