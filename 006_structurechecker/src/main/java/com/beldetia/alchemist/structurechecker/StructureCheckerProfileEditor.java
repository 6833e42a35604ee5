/*
 * Builds the Swing form that edits a structure checker wizard profile, in six sections: input,
 * checker configuration, operation, report, output and error handling. Each widget is created
 * lazily by its getter and kept in a field, so getItemsPanel assembles the whole tree once and
 * later calls reuse it. getEditor copies the given profile's modes and state into the widgets and
 * returns that panel. From then on, radio actions, document listeners and property listeners write
 * user changes back through getProfile() into the profile's modes and its StructureCheckerState.
 * Calling setSelected from code fires no action event, so getEditor sets each dependent panel's
 * visibility itself.
 */
package com.beldetia.alchemist.structurechecker;

import com.beldetia.alchemist.components.FileChooserPanel;
import com.beldetia.alchemist.components.FilePickerComponent;
import com.beldetia.alchemist.configbuilder.ConfigurationHandler;
import com.beldetia.alchemist.configbuilder.Item;
import com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel;
import com.beldetia.alchemist.framework.features.filesupport.FileSupport;
import com.beldetia.alchemist.framework.features.profile.ProfileEditor;
import com.beldetia.alchemist.structurechecker.workflow.OptionsStage;
import com.beldetia.alchemist.structurechecker.workflow.OutputStage;
import com.beldetia.alchemist.structurechecker.workflow.StructureCheckerState;
import com.beldetia.alchemist.util.marvin.FileFilterFactory;
import com.beldetia.alchemist.util.marvin.MoleculeViewAccessory;
import com.beldetia.alchemist.wizard.WizardApplication;
import com.beldetia.alchemist.wizard.WizardProfile;
import com.beldetia.alchemist.wizard.WizardProfileEditor;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Every listener checks getProfile() for null before writing, so widget events that fire while no
 * profile is bound are dropped instead of stored.
 */
public class StructureCheckerProfileEditor extends WizardProfileEditor<StructureCheckerProfile> {

    /**
     * Four pref rows split by 2dlu gaps, so content sits in rows 1, 3, 5 and 7; panels that need
     * more rows append ", 2dlu, pref" pairs, which keeps content on odd row indexes.
     */
    private static final String ROWS_4_CONSTRAINT = "pref, 2dlu, pref, 2dlu, pref, 2dlu, pref";

    /**
     * A column or row that takes its preferred size, fills its cell and grows into spare space;
     * used for the parts of each form that stretch.
     */
    private static final String FILL_PREF_GROW_CONSTRAINT = "fill:pref:grow";

    /**
     * Cell alignment for field labels: right-aligned and vertically centred beside their inputs.
     */
    private static final String RIGHT_CENTER_CONSTRAINT = "right, center";

    /**
     * Outer panel returned by getEditor; null until getItemsPanel first builds it together with
     * all six section panels.
     */
    private JPanel itemsPanel = null;

    private JPanel inputPanel = null;

    private JPanel configPanel = null;

    private JPanel operationPanel = null;

    private JPanel reportPanel = null;

    private JPanel outputPanel = null;

    private JPanel errorPanel = null;

    /**
     * The groups are created eagerly because each lazy radio getter adds its button to one of
     * them; one group per section keeps at most one choice selected in that section.
     */
    private final ButtonGroup inputRadioButtonGroup = new ButtonGroup();

    private final ButtonGroup checkerConfigRadioButtonGroup = new ButtonGroup();

    private final ButtonGroup runModeRadioButtonGroup = new ButtonGroup();

    private final ButtonGroup reportModeRadioButtonGroup = new ButtonGroup();

    private final ButtonGroup outputRadioButtonGroup = new ButtonGroup();

    private final ButtonGroup errorRadioButtonGroup = new ButtonGroup();

    /**
     * Holds the configuration item list and the Edit Configuration button; shown only while the
     * custom checker configuration radio is selected.
     */
    private JPanel configBuilderLauncherPanel = null;

/**
 * Wraps the report file picker; visible only in file report mode.
 */
private JPanel fileReportModePanel = null;

    /**
     * Holds the three result field name inputs; visible only in output report mode.
     */
    private JPanel outputReportModePanel = null;

    /**
     * Holds the accepted and discarded file pickers; visible only for separated output.
     */
    private JPanel separatedOutputPanel = null;

    /**
     * Read-only view of the items parsed from, or edited into, the state's configuration string.
     * Its model is created as a DefaultListModel and never replaced here, and the casts elsewhere
     * depend on that.
     */
    private JList configItemList = null;

    /**
     * One field per radio choice, each built on first use by its getter; all radios in a section
     * share that section's Action.
     */
    private JRadioButton blankInputRadio = null;

    private JRadioButton lastUsedInputRadio = null;

    private JRadioButton customInputRadio = null;

    private JRadioButton blankCheckerConfigRadio = null;

    private JRadioButton lastUsedCheckerConfigRadio = null;

    private JRadioButton customCheckerConfigRadio = null;

    private JRadioButton lastUsedRunModeRadio = null;

    private JRadioButton checkOnlyRunModeRadio = null;

    private JRadioButton manualRunModeRadio = null;

    private JRadioButton fixRunModeRadio = null;

    private JRadioButton automaticRunModeRadio = null;

    private JRadioButton lastUsedReportModeRadio = null;

    private JRadioButton noReportReportModeRadio = null;

    private JRadioButton fileReportReportModeRadio = null;

    private JRadioButton outputReportReportModeRadio = null;

    private JRadioButton blankOutputRadio = null;

    private JRadioButton lastUsedOutputRadio = null;

    private JRadioButton singleOutputRadio = null;

    private JRadioButton separatedOutputRadio = null;

    private JRadioButton lastUsedErrorRadio = null;

    private JRadioButton customErrorRadio = null;

    /**
     * Multi-file input picker; every change to its selection is copied into the state's input
     * files.
     */
    private FileChooserPanel inputFileChooserPanel = null;

    /**
     * One save dialog shared by the single, accepted and discarded output pickers, so the
     * directory or filter last used in one is what the next one opens with.
     */
    private JFileChooser outputFileChooser = null;

    private JFileChooser inputFileChooser = null;

    private JFileChooser logFileChooser = null;

    /**
     * Names of the fields that receive results when the report goes into the output; document
     * listeners keep them in step with the state.
     */
    private JTextField problemsFieldNameText = null;

    private JTextField appliedFixersFieldNameText = null;

    private JTextField remainingIssuesFieldNameText = null;

    /**
     * Pickers whose property listeners store the chosen file, and for output pickers the format,
     * in the state.
     */
    private FilePickerComponent reportFilePicker = null;

    private FilePickerComponent singleOutputFilePicker = null;

    private FilePickerComponent acceptedOutputFilePicker = null;

    private FilePickerComponent discardedOutputFilePicker = null;

    /**
     * Visible only in custom error mode; toggling it writes the ignore-errors flag into the state.
     */
    private JCheckBox ignoreErrorsCheck = null;

    /**
     * Shared by the three input radios. It maps the selected radio to the profile's input mode,
     * with Blank as the fallback when neither of the other two is selected.
     */
    private final Action inputRadioAction = new AbstractAction() {

        private static final long serialVersionUID = 3028232398487694555L;

        public void actionPerformed(final ActionEvent e) {
            if (getLastUsedInputRadio().isSelected()) {
                getProfile().setInputFileMode(WizardProfile.Mode.LastUsed);
            } else if (getCustomInputRadio().isSelected()) {
                getProfile().setInputFileMode(WizardProfile.Mode.Custom);
            } else { /* BLANK */
                getProfile().setInputFileMode(WizardProfile.Mode.Blank);
            }

            // Visibility follows the radio, not the stored mode, so switching away hides the
            // chooser but leaves the files already in the state untouched.
            getInputFileChooserPanel().setVisible(getCustomInputRadio().isSelected());
        }
    };

    /**
     * Same pattern as the input action, applied to the checker configuration mode; the launcher
     * panel with the item list is shown only for a custom configuration.
     */
    private final Action checkerConfigRadioAction = new AbstractAction() {

        private static final long serialVersionUID = 3028232398487694555L;

        public void actionPerformed(final ActionEvent e) {
            if (getLastUsedCheckerConfigRadio().isSelected()) {
                getProfile().setCheckerConfigurationMode(WizardProfile.Mode.LastUsed);
            } else if (getCustomCheckerConfigRadio().isSelected()) {
                getProfile().setCheckerConfigurationMode(WizardProfile.Mode.Custom);
            } else { /* BLANK */
                getProfile().setCheckerConfigurationMode(WizardProfile.Mode.Blank);
            }

            getConfigBuilderLauncherPanel().setVisible(getCustomCheckerConfigRadio().isSelected());
        }
    };

    /**
     * Last used sets only the profile's run options mode and leaves the state's checker mode as it
     * was. Each of the other four radios sets Custom plus a checker mode: Check only gives NoFix,
     * Manual gives Manual, Automatic gives Automatic and Fix gives FixAndAsk.
     */
    private final Action runModeRadioAction = new AbstractAction() {

        private static final long serialVersionUID = -4652637438877671266L;

        public void actionPerformed(final ActionEvent e) {
            if (getLastUsedRunModeRadio().isSelected()) {
                getProfile().setRunOptionsMode(WizardProfile.Mode.LastUsed);
            } else if (getCheckOnlyRunModeRadio().isSelected()) {
                getProfile().setRunOptionsMode(WizardProfile.Mode.Custom);
                getProfile().getState().setCheckerMode(OptionsStage.CheckerMode.NoFix);
            } else if (getManualRunModeRadio().isSelected()) {
                getProfile().setRunOptionsMode(WizardProfile.Mode.Custom);
                getProfile().getState().setCheckerMode(OptionsStage.CheckerMode.Manual);
            } else if (getAutomaticRunModeRadio().isSelected()) {
                getProfile().setRunOptionsMode(WizardProfile.Mode.Custom);
                getProfile().getState().setCheckerMode(OptionsStage.CheckerMode.Automatic);
            } else if (getFixRunModeRadio().isSelected()) {
                getProfile().setRunOptionsMode(WizardProfile.Mode.Custom);
                getProfile().getState().setCheckerMode(OptionsStage.CheckerMode.FixAndAsk);
            }
        }
    };

    /**
     * Last used sets only the profile's report mode and keeps the stored log mode. The other three
     * set Custom with a log mode: No report gives NoLog, File report gives File and Output report
     * gives Field.
     */
    private final Action reportModeRadioAction = new AbstractAction() {

        private static final long serialVersionUID = 4486047935255778813L;

        public void actionPerformed(final ActionEvent e) {
            if (getLastUsedReportModeRadio().isSelected()) {
                getProfile().setReportMode(WizardProfile.Mode.LastUsed);
            } else if (getNoReportReportModeRadio().isSelected()) {
                getProfile().setReportMode(WizardProfile.Mode.Custom);
                getProfile().getState().setLogMode(OptionsStage.LogMode.NoLog);
            } else if (getFileReportReportModeRadio().isSelected()) {
                getProfile().setReportMode(WizardProfile.Mode.Custom);
                getProfile().getState().setLogMode(OptionsStage.LogMode.File);
            } else if (getOutputReportReportModeRadio().isSelected()) {
                getProfile().setReportMode(WizardProfile.Mode.Custom);
                getProfile().getState().setLogMode(OptionsStage.LogMode.Field);
            }

            // Both detail panels are toggled on every call, so at most one of the file picker and
            // the field name inputs is visible.
            getFileReportModePanel().setVisible(getFileReportReportModeRadio().isSelected());
            getOutputReportModePanel().setVisible(getOutputReportReportModeRadio().isSelected());
        }
    };

    /**
     * Blank and last used set only the profile's output mode. Single output and Separated output
     * set Custom plus the matching state output mode, Simple or Separated.
     */
    private final Action outputRadioAction = new AbstractAction() {

        private static final long serialVersionUID = -1024264731865654068L;

        public void actionPerformed(final ActionEvent e) {
            if (getLastUsedOutputRadio().isSelected()) {
                getProfile().setOutputMode(WizardProfile.Mode.LastUsed);
            } else if (getBlankOutputRadio().isSelected()) {
                getProfile().setOutputMode(WizardProfile.Mode.Blank);
            } else if (getSingleOutputRadio().isSelected()) {
                getProfile().setOutputMode(WizardProfile.Mode.Custom);
                getProfile().getState().setOutputMode(OutputStage.OutputMode.Simple);
            } else if (getSeparatedOutputRadio().isSelected()) {
                getProfile().setOutputMode(WizardProfile.Mode.Custom);
                getProfile().getState().setOutputMode(OutputStage.OutputMode.Separated);
            }

            // Two separate visibility flags mean that Blank and last used hide both the single
            // picker and the separated panel.
            getSingleOutputFilePicker().setVisible(getSingleOutputRadio().isSelected());
            getSeparatedOutputPanel().setVisible(getSeparatedOutputRadio().isSelected());
        }
    };

    /**
     * Error handling has only a last used radio and a custom radio, so nothing here sets a Blank
     * error mode.
     */
    private final Action errorRadioAction = new AbstractAction() {

        private static final long serialVersionUID = -3526849021243201521L;

        public void actionPerformed(final ActionEvent e) {
            if (getLastUsedErrorRadio().isSelected()) {
                getProfile().setErrorMode(WizardProfile.Mode.LastUsed);
            } else if (getCustomErrorRadio().isSelected()) {
                getProfile().setErrorMode(WizardProfile.Mode.Custom);
            }

            // Hiding the checkbox for last used leaves its selection and the stored flag as they
            // were.
            getIgnoreErrorsCheck().setVisible(getCustomErrorRadio().isSelected());
        }
    };

    /**
     * Only hands the application up; every widget is built later, on demand.
     */
    public StructureCheckerProfileEditor(final WizardApplication<?> application) {
        super(application);
    }

    /**
     * Creates the input picker on first use, over the shared input file chooser in Manual
     * multiple-file mode, and mirrors every "selectedFiles" change into the state.
     */
    private FileChooserPanel getInputFileChooserPanel() {
        if (inputFileChooserPanel == null) {
            inputFileChooserPanel = new FileChooserPanel(getInputFileChooser(), FileChooserPanel.MultipleFileMode.Manual, true, false);
            inputFileChooserPanel.addPropertyChangeListener("selectedFiles", evt -> {
                if (getProfile() != null) {
                    getProfile().getState().setInputFiles(inputFileChooserPanel.getSelectedFiles());
                }
            });
        }

        return inputFileChooserPanel;
    }

    /**
     * Puts the item list in column 1 across both rows and the edit button in column 3 of the
     * bottom row, so the button sits at the lower right of the list. The button opens a modal
     * dialog around the builder panel.
     */
    private JPanel getConfigBuilderLauncherPanel() {
        if (configBuilderLauncherPanel == null) {
            CellConstraints cc = new CellConstraints();
            configBuilderLauncherPanel = new JPanel(new FormLayout(FILL_PREF_GROW_CONSTRAINT + ", 2dlu, pref", FILL_PREF_GROW_CONSTRAINT + ", pref"));
       
				JScrollPane scroll =  new JScrollPane(getConfigItemList());
				// A width of 0 leaves the width to the growing form column; only the 150 pixel
				// height acts as a real preference.
				scroll.setPreferredSize(new Dimension(0,150));
            configBuilderLauncherPanel.add(scroll, cc.xywh(1, 1, 1, 2));
                
            JButton editButton = new JButton(new AbstractAction("Edit Configuration") {

                private static final long serialVersionUID = 2585334020225420947L;

                // Dialog layout reused by every opening. The columns are margin, grow, Accept,
                // gap, Cancel, grow and margin, so the growing columns on either side keep the
                // buttons centred. The rows are margin, the growing builder panel, margin, the
                // button row and margin.
                private final FormLayout layout = new FormLayout("4dlu, " + FILL_PREF_GROW_CONSTRAINT + ", pref, 2dlu, pref, "
                        + FILL_PREF_GROW_CONSTRAINT + ", 4dlu", "4dlu, " + FILL_PREF_GROW_CONSTRAINT + ", 4dlu, pref, 4dlu");

                // Does nothing when no profile is bound.
                public void actionPerformed(final ActionEvent e) {
                    if (getProfile() != null) {
                        // The builder panel comes from the application, so clearing it first stops
                        // items from an earlier edit showing when this profile has no
                        // configuration.
                        getConfigBuilderPanel().clear();
                        // A null or whitespace-only configuration leaves the cleared panel empty;
                        // otherwise the string is decoded as UTF-8, the same charset Accept uses
                        // to encode it.
                        if (getProfile().getState().getConfiguration() != null && !getProfile().getState().getConfiguration().trim().isEmpty()) {
                            getConfigBuilderPanel().loadConfiguration(new ByteArrayInputStream(getProfile().getState().getConfiguration().getBytes(StandardCharsets.UTF_8)));
                        }

                        // Modal and owned by the application frame, so setVisible(true) below
                        // blocks until Accept or Cancel disposes the dialog.
                        final JDialog dialog = new JDialog(application.getApplicationFrame(), "Edit Configuration", true);
                        dialog.setLayout(layout);
                        // Groups columns 3 and 5 so Accept and Cancel get the same width.
                        layout.setColumnGroups(new int[][] { { 3, 5 } });
                        // Spans columns 2 through 6, the full width inside the 4dlu margins, using
                        // the CellConstraints captured from the enclosing method.
                        dialog.add(getConfigBuilderPanel(), cc.xyw(2, 2, 5));

                        JButton acceptButton = new JButton(new AbstractAction("Accept") {

                            private static final long serialVersionUID = 8447534687708996597L;

                            public void actionPerformed(final ActionEvent e) {
                                /* Rebuild the list model from the edited items and store the configuration. */
														    ((DefaultListModel)getConfigItemList().getModel()).removeAllElements();
														    for (Item item : getConfigBuilderPanel().getItemList())
														        ((DefaultListModel)getConfigItemList().getModel()).addElement(item);
														    
														    // Serializes the edited items back into the state's
														    // configuration string as UTF-8; getEditor and the
														    // edit action both parse this string again later.
														    ByteArrayOutputStream output = new ByteArrayOutputStream();
														    getConfigBuilderPanel().saveConfiguration(output);
														    getProfile().getState().setConfiguration(output.toString(StandardCharsets.UTF_8));

                                dialog.dispose();
                            }
                        });

                        JButton cancelButton = new JButton(new AbstractAction("Cancel") {

                            private static final long serialVersionUID = -8049180768730711801L;

                            // Cancel discards the panel's edits: neither the list model nor the
                            // state's configuration is touched.
                            public void actionPerformed(final ActionEvent e) {
                                dialog.dispose();
                            }
                        });

                        dialog.add(acceptButton, cc.xy(3, 4));
                        dialog.add(cancelButton, cc.xy(5, 4));
                        // Fixed at 750 by 540 pixels, then centred on the screen because no
                        // relative component is given.
                        dialog.setSize(750,540);
                        dialog.setLocationRelativeTo(null);
                        dialog.setVisible(true);
                    }
                }
            });

            configBuilderLauncherPanel.add(editButton, cc.xy(3,2));
        }

        return configBuilderLauncherPanel;
    }

    /**
     * Creates the single-selection item list on first use, backed by a DefaultListModel.
     */
    private JList getConfigItemList() {
        if (configItemList == null) {
            configItemList = new JList(new DefaultListModel());
            configItemList.setCellRenderer(new DefaultListCellRenderer() {

                private static final long serialVersionUID = 3264909811759807237L;

                // For Item values, the "name" property is passed as the value so it becomes the
                // label text, the "icon" property becomes the icon, and disabled items are drawn
                // disabled. cellHasFocus is forced to false, so no focus border is drawn. Any
                // other value gets default rendering.
                public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
                    if (value instanceof Item) {
                        final JLabel label = (JLabel) super.getListCellRendererComponent(list, ((Item) value).getProperty("name"), index, isSelected, false);
                        label.setIcon((Icon) ((Item) value).getProperty("icon"));
                        label.setEnabled(((Item) value).isEnabled());
                        return label;
                    } else {
                        return super.getListCellRendererComponent(list, value, index, isSelected, false);
                    }
                }
            });

            configItemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        return configItemList;
    }

    /**
     * Looks the builder panel up on every call from the application's config builder support,
     * keyed by the ProfileEditor class name rather than this class; getEditor uses the same key to
     * get the handler that parses configurations.
     */
    private ConfigBuilderPanel getConfigBuilderPanel() {
        return application.getConfigBuilderSupport().get(ProfileEditor.class.getName());
    }

    /**
     * Copies the profile into the widgets one section at a time and returns the outer panel.
     * Because setSelected on a radio fires no action event, the profile's modes are not rewritten
     * here, and each section sets its dependent visibility directly.
     */
    public JComponent getEditor(final StructureCheckerProfile profile) {
        // Unknown modes fall through to Blank, together with Blank itself.
        switch (profile.getInputFileMode()) {
            case Custom:
                getCustomInputRadio().setSelected(true);
                break;

            case LastUsed:
                getLastUsedInputRadio().setSelected(true);
                break;

            case Blank:
            default:
                getBlankInputRadio().setSelected(true);
        }
        // Visibility is set before the file list so that a FileNotFoundException from
        // setSelectedFiles, which is swallowed, cannot skip the visibility update.
        try {
            getInputFileChooserPanel().setVisible(getCustomInputRadio().isSelected());
            // A null array and an empty array both become an empty array, which clears any files
            // the panel still showed for a previous profile.
            if (profile.getState().getInputFiles() != null && profile.getState().getInputFiles().length != 0) {
                getInputFileChooserPanel().setSelectedFiles(profile.getState().getInputFiles());
            } else {
                getInputFileChooserPanel().setSelectedFiles(new File[0]);
            }
        } catch (FileNotFoundException ignored) {
        }

        switch (profile.getCheckerConfigurationMode()) {
            case Custom:
                getCustomCheckerConfigRadio().setSelected(true);
                break;

            case LastUsed:
                getLastUsedCheckerConfigRadio().setSelected(true);
                break;

            case Blank:
            default:
                getBlankCheckerConfigRadio().setSelected(true);
        }
        
        // The item list model is cleared every time, so a profile without a configuration shows an
        // empty list instead of the previous profile's items.
        getConfigBuilderLauncherPanel().setVisible(getCustomCheckerConfigRadio().isSelected());
        ((DefaultListModel)getConfigItemList().getModel()).clear();
        // Parses the configuration string as UTF-8 with the handler of the builder panel found
        // under the ProfileEditor key and lists the items in the order returned; a null or
        // whitespace-only string leaves the list empty.
        if (profile.getState().getConfiguration() != null && !profile.getState().getConfiguration().trim().isEmpty()) {
            final ConfigurationHandler handler = application.getConfigBuilderSupport().get(ProfileEditor.class.getName()).getConfigurationHandler();
            final List<Item> items = handler.readConfiguration(new ByteArrayInputStream(profile.getState().getConfiguration().getBytes(StandardCharsets.UTF_8)));

            for (final Item item : items) {
                ((DefaultListModel)getConfigItemList().getModel()).addElement(item);
            }
        }

        // Custom mode with no stored checker mode, Blank mode and any unknown value all select
        // Check only. For Blank, the profile's run options mode stays Blank until the user clicks
        // a radio, since no action runs here.
        switch (profile.getRunOptionsMode()) {
            case Custom:
                if (profile.getState().getCheckerMode() == null) {
                    getCheckOnlyRunModeRadio().setSelected(true);
                } else {
                    switch (profile.getState().getCheckerMode()) {
                        case Automatic:
                            getAutomaticRunModeRadio().setSelected(true);
                            break;

                        case FixAndAsk:
                            getFixRunModeRadio().setSelected(true);
                            break;

                        case Manual:
                            getManualRunModeRadio().setSelected(true);
                            break;

                        case NoFix:
                        default:
                            getCheckOnlyRunModeRadio().setSelected(true);
                    }
                }
                break;

            case LastUsed:
                getLastUsedRunModeRadio().setSelected(true);
                break;

            case Blank:
            default:
                getCheckOnlyRunModeRadio().setSelected(true);
        }

        // Follows the same logic as the run mode: Custom with a null log mode, Blank and unknown
        // values all select No report.
        switch (profile.getReportMode()) {
            case Custom:
                if (profile.getState().getLogMode() == null) {
                    getNoReportReportModeRadio().setSelected(true);
                } else {
                    switch (profile.getState().getLogMode()) {
                        case File:
                            getFileReportReportModeRadio().setSelected(true);
                            break;

                        case Field:
                            getOutputReportReportModeRadio().setSelected(true);
                            break;

                        case NoLog:
                        default:
                            getNoReportReportModeRadio().setSelected(true);
                    }
                }
                break;

            case LastUsed:
                getLastUsedReportModeRadio().setSelected(true);
                break;

            case Blank:
            default:
                getNoReportReportModeRadio().setSelected(true);
        }

        // The log file and field names are loaded even when their panels stay hidden. A null field
        // name shows the same default text that the text field was created with.
        getReportFilePicker().setSelectedFile(profile.getState().getLogFile());
        if (profile.getState().getOriginalResultsFieldName() != null) {
            getProblemsFieldNameText().setText(profile.getState().getOriginalResultsFieldName());
        } else {
            getProblemsFieldNameText().setText("Problems Found");
        }
        if (profile.getState().getAppliedFixersFieldName() != null) {
            getAppliedFixersFieldNameText().setText(profile.getState().getAppliedFixersFieldName());
        } else {
            getAppliedFixersFieldNameText().setText("Fixers Applied");
        }
        if (profile.getState().getFinalResultsFieldName() != null) {
            getRemainingIssuesFieldNameText().setText(profile.getState().getFinalResultsFieldName());
        } else {
            getRemainingIssuesFieldNameText().setText("Problems Remaining");
        }

        // Set here because selecting the report radio above did not run the report action.
        getFileReportModePanel().setVisible(getFileReportReportModeRadio().isSelected());
        getOutputReportModePanel().setVisible(getOutputReportReportModeRadio().isSelected());

        // In Custom mode, the state's output mode decides: Separated gives Separated output, and
        // Simple or any other value gives Single output.
        switch (profile.getOutputMode()) {
            case Custom:
                switch (profile.getState().getOutputMode()) {
                    case Separated:
                        getSeparatedOutputRadio().setSelected(true);
                        break;

                    case Simple:
                    default:
                        getSingleOutputRadio().setSelected(true);
                }
                break;

            case LastUsed:
                getLastUsedOutputRadio().setSelected(true);
                break;

            case Blank:
            default:
                getBlankOutputRadio().setSelected(true);
        }
        // All three pickers receive the state's files whichever output radio is selected, so
        // hidden choices keep their values when the user switches mode.
        getSingleOutputFilePicker().setVisible(getSingleOutputRadio().isSelected());
        getSeparatedOutputPanel().setVisible(getSeparatedOutputRadio().isSelected());
        getAcceptedOutputFilePicker().setSelectedFile(profile.getState().getAcceptedFile());
        getDiscardedOutputFilePicker().setSelectedFile(profile.getState().getDiscardedFile());
        getSingleOutputFilePicker().setSelectedFile(profile.getState().getOutputFile());

        // With no Blank error radio, Blank, Custom and unknown modes all select Custom.
        switch (profile.getErrorMode()) {
            case LastUsed:
                getLastUsedErrorRadio().setSelected(true);
                break;

            case Blank:
            case Custom:
            default:
                getCustomErrorRadio().setSelected(true);
        }

        getIgnoreErrorsCheck().setVisible(getCustomErrorRadio().isSelected());
        // Selection is set directly; setSelected does not fire the checkbox's action, so the state
        // flag is not written back here.
        getIgnoreErrorsCheck().setSelected(profile.getState().isIgnoreErrors());
        
        return getItemsPanel();
    }

    /**
     * Builds the outer panel once, stacking the six sections in rows 1, 3, 5, 7, 9 and 11 of a
     * single growing column inside a 10 pixel empty border.
     */
    private JPanel getItemsPanel() {
        if (itemsPanel == null) {
            itemsPanel = new JPanel(new FormLayout(FILL_PREF_GROW_CONSTRAINT, ROWS_4_CONSTRAINT + ", 2dlu, pref, 2dlu, pref"));
            itemsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            CellConstraints cc = new CellConstraints();
            itemsPanel.add(getInputPanel(), cc.xy(1, 1));
            itemsPanel.add(getConfigPanel(), cc.xy(1, 3));
            itemsPanel.add(getOperationPanel(), cc.xy(1, 5));
            itemsPanel.add(getReportPanel(), cc.xy(1, 7));
            itemsPanel.add(getOutputPanel(), cc.xy(1, 9));
            itemsPanel.add(getErrorPanel(), cc.xy(1, 11));
        }

        return itemsPanel;
    }

    /**
     * Each radio getter creates its button on the first call, binds it to the section's shared
     * action, adds it to the section's group and then gives it its label with setText, because the
     * action carries no name.
     */
    private JRadioButton getBlankInputRadio() {
        if (blankInputRadio == null) {
            blankInputRadio = new JRadioButton(inputRadioAction);
            inputRadioButtonGroup.add(blankInputRadio);
            blankInputRadio.setText("Blank");
        }

        return blankInputRadio;
    }

    private JRadioButton getLastUsedInputRadio() {
        if (lastUsedInputRadio == null) {
            lastUsedInputRadio = new JRadioButton(inputRadioAction);
            inputRadioButtonGroup.add(lastUsedInputRadio);
            lastUsedInputRadio.setText("Last used files");
        }

        return lastUsedInputRadio;
    }

    private JRadioButton getCustomInputRadio() {
        if (customInputRadio == null) {
            customInputRadio = new JRadioButton(inputRadioAction);
            inputRadioButtonGroup.add(customInputRadio);
            customInputRadio.setText("Custom files");
        }

        return customInputRadio;
    }

    /**
     * Three input radios in rows 1, 3 and 5, with the file chooser panel below them in row 7.
     */
    private JPanel getInputPanel() {
        if (inputPanel == null) {
            inputPanel = new JPanel();
            inputPanel.setLayout(new FormLayout(FILL_PREF_GROW_CONSTRAINT, ROWS_4_CONSTRAINT));
            CellConstraints cc = new CellConstraints();
            inputPanel.setBorder(BorderFactory.createTitledBorder("Input files"));
            inputPanel.add(getBlankInputRadio(), cc.xy(1, 1));
            inputPanel.add(getLastUsedInputRadio(), cc.xy(1, 3));
            inputPanel.add(getCustomInputRadio(), cc.xy(1, 5));
            inputPanel.add(getInputFileChooserPanel(), cc.xy(1, 7));
        }

        return inputPanel;
    }

    /**
     * Checker configuration radios follow the same lazy pattern and share
     * checkerConfigRadioAction.
     */
    private JRadioButton getBlankCheckerConfigRadio() {
        if (blankCheckerConfigRadio == null) {
            blankCheckerConfigRadio = new JRadioButton(checkerConfigRadioAction);
            checkerConfigRadioButtonGroup.add(blankCheckerConfigRadio);
            blankCheckerConfigRadio.setText("Blank");
        }

        return blankCheckerConfigRadio;
    }

    private JRadioButton getLastUsedCheckerConfigRadio() {
        if (lastUsedCheckerConfigRadio == null) {
            lastUsedCheckerConfigRadio = new JRadioButton(checkerConfigRadioAction);
            checkerConfigRadioButtonGroup.add(lastUsedCheckerConfigRadio);
            lastUsedCheckerConfigRadio.setText("Last used configuration");
        }

        return lastUsedCheckerConfigRadio;
    }

    private JRadioButton getCustomCheckerConfigRadio() {
        if (customCheckerConfigRadio == null) {
            customCheckerConfigRadio = new JRadioButton(checkerConfigRadioAction);
            checkerConfigRadioButtonGroup.add(customCheckerConfigRadio);
            customCheckerConfigRadio.setText("Custom configuration");
        }

        return customCheckerConfigRadio;
    }

    /**
     * Same four-row form as the input section, with the configuration launcher in row 7.
     */
    private JPanel getConfigPanel() {
        if (configPanel == null) {
            configPanel = new JPanel();
            configPanel.setLayout(new FormLayout(FILL_PREF_GROW_CONSTRAINT, ROWS_4_CONSTRAINT));
            CellConstraints cc = new CellConstraints();
            configPanel.setBorder(BorderFactory.createTitledBorder("Checkers"));
            configPanel.add(getBlankCheckerConfigRadio(), cc.xy(1, 1));
            configPanel.add(getLastUsedCheckerConfigRadio(), cc.xy(1, 3));
            configPanel.add(getCustomCheckerConfigRadio(), cc.xy(1, 5));
            configPanel.add(getConfigBuilderLauncherPanel(), cc.xy(1, 7));
        }

        return configPanel;
    }

    /**
     * Run mode radios share runModeRadioAction; their order on screen differs from the order in
     * which the action tests them.
     */
    private JRadioButton getLastUsedRunModeRadio() {
        if (lastUsedRunModeRadio == null) {
            lastUsedRunModeRadio = new JRadioButton(runModeRadioAction);
            runModeRadioButtonGroup.add(lastUsedRunModeRadio);
            lastUsedRunModeRadio.setText("Last used operation mode");
        }

        return lastUsedRunModeRadio;
    }

    private JRadioButton getCheckOnlyRunModeRadio() {
        if (checkOnlyRunModeRadio == null) {
            checkOnlyRunModeRadio = new JRadioButton(runModeRadioAction);
            runModeRadioButtonGroup.add(checkOnlyRunModeRadio);
            checkOnlyRunModeRadio.setText("Check only");
        }

        return checkOnlyRunModeRadio;
    }

    private JRadioButton getManualRunModeRadio() {
        if (manualRunModeRadio == null) {
            manualRunModeRadio = new JRadioButton(runModeRadioAction);
            runModeRadioButtonGroup.add(manualRunModeRadio);
            manualRunModeRadio.setText("Manual");
        }

        return manualRunModeRadio;
    }

    private JRadioButton getAutomaticRunModeRadio() {
        if (automaticRunModeRadio == null) {
            automaticRunModeRadio = new JRadioButton(runModeRadioAction);
            runModeRadioButtonGroup.add(automaticRunModeRadio);
            automaticRunModeRadio.setText("Automatic");
        }

        return automaticRunModeRadio;
    }

    private JRadioButton getFixRunModeRadio() {
        if (fixRunModeRadio == null) {
            fixRunModeRadio = new JRadioButton(runModeRadioAction);
            runModeRadioButtonGroup.add(fixRunModeRadio);
            fixRunModeRadio.setText("Fix");
        }

        return fixRunModeRadio;
    }

    /**
     * Five radios need a fifth row, so ", 2dlu, pref" extends the four-row spec to rows 1 through
     * 9.
     */
    private JPanel getOperationPanel() {
        if (operationPanel == null) {
            CellConstraints cc = new CellConstraints();
            operationPanel = new JPanel(new FormLayout(FILL_PREF_GROW_CONSTRAINT, ROWS_4_CONSTRAINT + ", 2dlu, pref"));
            operationPanel.setBorder(BorderFactory.createTitledBorder("Operation mode"));
            operationPanel.add(getLastUsedRunModeRadio(), cc.xy(1, 1));
            operationPanel.add(getCheckOnlyRunModeRadio(), cc.xy(1, 3));
            operationPanel.add(getManualRunModeRadio(), cc.xy(1, 5));
            operationPanel.add(getAutomaticRunModeRadio(), cc.xy(1, 7));
            operationPanel.add(getFixRunModeRadio(), cc.xy(1, 9));
        }

        return operationPanel;
    }

    /**
     * Report radios share reportModeRadioAction.
     */
    private JRadioButton getLastUsedReportModeRadio() {
        if (lastUsedReportModeRadio == null) {
            lastUsedReportModeRadio = new JRadioButton(reportModeRadioAction);
            reportModeRadioButtonGroup.add(lastUsedReportModeRadio);
            lastUsedReportModeRadio.setText("Last used report settings");
        }

        return lastUsedReportModeRadio;
    }

    private JRadioButton getNoReportReportModeRadio() {
        if (noReportReportModeRadio == null) {
            noReportReportModeRadio = new JRadioButton(reportModeRadioAction);
            reportModeRadioButtonGroup.add(noReportReportModeRadio);
            noReportReportModeRadio.setText("No report");
        }

        return noReportReportModeRadio;
    }

    private JRadioButton getFileReportReportModeRadio() {
        if (fileReportReportModeRadio == null) {
            fileReportReportModeRadio = new JRadioButton(reportModeRadioAction);
            reportModeRadioButtonGroup.add(fileReportReportModeRadio);
            fileReportReportModeRadio.setText("File report");
        }

        return fileReportReportModeRadio;
    }

    private JRadioButton getOutputReportReportModeRadio() {
        if (outputReportReportModeRadio == null) {
            outputReportReportModeRadio = new JRadioButton(reportModeRadioAction);
            reportModeRadioButtonGroup.add(outputReportReportModeRadio);
            outputReportReportModeRadio.setText("Output report");
        }

        return outputReportReportModeRadio;
    }

    /**
     * Creates the report picker over the log chooser. Each selection is stored as the state's log
     * file, and the chooser's current directory is saved under "logFolder"; getLogFileChooser
     * reads that key so a new chooser starts in the same folder.
     */
    private FilePickerComponent getReportFilePicker() {
        if (reportFilePicker == null) {
            reportFilePicker = new FilePickerComponent(getLogFileChooser());
            reportFilePicker.addPropertyChangeListener("selectedFile", evt -> {
                if (getProfile() != null) {
                    getProfile().getState().setLogFile(reportFilePicker.getSelectedFile());
                    if (getLogFileChooser().getCurrentDirectory() != null) {
                        application.getPersistence().put("logFolder", getLogFileChooser().getCurrentDirectory().getAbsolutePath());
                    }
                }
            });
        }

        return reportFilePicker;
    }

    /**
     * Adding without a constraint places the picker in the BorderLayout centre, so it fills the
     * panel's width.
     */
    private JPanel getFileReportModePanel() {
        if (fileReportModePanel == null) {
            fileReportModePanel = new JPanel(new BorderLayout());
            fileReportModePanel.add(getReportFilePicker());
        }

        return fileReportModePanel;
    }

    /**
     * Starts with the default text getEditor uses for a null field name. Every document change
     * copies the whole text into the state's original results field name, so an emptied field
     * stores an empty string rather than null.
     */
    private JTextField getProblemsFieldNameText() {
        if (problemsFieldNameText == null) {
            problemsFieldNameText = new JTextField("Problems Found");
            problemsFieldNameText.getDocument().addDocumentListener(new DocumentAdapter() {

                protected void handleChanges(final DocumentEvent e) {
                    if (getProfile() != null) {
                        getProfile().getState().setOriginalResultsFieldName(problemsFieldNameText.getText());
                    }
                }
            });
        }

        return problemsFieldNameText;
    }

    /**
     * Same pattern, stored as the applied fixers field name.
     */
    private JTextField getAppliedFixersFieldNameText() {
        if (appliedFixersFieldNameText == null) {
            appliedFixersFieldNameText = new JTextField("Fixers Applied");
            appliedFixersFieldNameText.getDocument().addDocumentListener(new DocumentAdapter() {

                protected void handleChanges(final DocumentEvent e) {
                    if (getProfile() != null) {
                        getProfile().getState().setAppliedFixersFieldName(appliedFixersFieldNameText.getText());
                    }
                }
            });
        }

        return appliedFixersFieldNameText;
    }

    /**
     * Same pattern, stored as the final results field name.
     */
    private JTextField getRemainingIssuesFieldNameText() {
        if (remainingIssuesFieldNameText == null) {
            remainingIssuesFieldNameText = new JTextField("Problems Remaining");
            remainingIssuesFieldNameText.getDocument().addDocumentListener(new DocumentAdapter() {

                protected void handleChanges(final DocumentEvent e) {
                    if (getProfile() != null) {
                        getProfile().getState().setFinalResultsFieldName(remainingIssuesFieldNameText.getText());
                    }
                }
            });
        }

        return remainingIssuesFieldNameText;
    }

    /**
     * Labels right-aligned in column 1 and text fields in the growing column 3, one pair on each
     * of rows 1, 3 and 5.
     */
    private JPanel getOutputReportModePanel() {
        if (outputReportModePanel == null) {
            CellConstraints cc = new CellConstraints();
            outputReportModePanel = new JPanel(new FormLayout("pref, 2dlu, " + FILL_PREF_GROW_CONSTRAINT, "pref, 2dlu, pref, 2dlu, pref"));
            outputReportModePanel.add(new JLabel("Problems field"), cc.xy(1, 1, RIGHT_CENTER_CONSTRAINT));
            outputReportModePanel.add(new JLabel("Applied fixers field"), cc.xy(1, 3, RIGHT_CENTER_CONSTRAINT));
            outputReportModePanel.add(new JLabel("Remaining issues field"), cc.xy(1, 5, RIGHT_CENTER_CONSTRAINT));

            outputReportModePanel.add(getProblemsFieldNameText(), cc.xy(3, 1));
            outputReportModePanel.add(getAppliedFixersFieldNameText(), cc.xy(3, 3));
            outputReportModePanel.add(getRemainingIssuesFieldNameText(), cc.xy(3, 5));
        }

        return outputReportModePanel;
    }

    /**
     * Radios go in the narrow first column. The first two span all three columns, while File
     * report and Output report share their rows with the panels they reveal in column 3. The
     * Output report radio is pinned left and top so it lines up with the first field row.
     */
    private JPanel getReportPanel() {
        if (reportPanel == null) {
            CellConstraints cc = new CellConstraints();
            reportPanel = new JPanel(new FormLayout("min, 2dlu, " + FILL_PREF_GROW_CONSTRAINT, ROWS_4_CONSTRAINT));
            reportPanel.setBorder(BorderFactory.createTitledBorder("Report options"));
            reportPanel.add(getLastUsedReportModeRadio(), cc.xyw(1, 1, 3));
            reportPanel.add(getNoReportReportModeRadio(), cc.xyw(1, 3, 3));
            reportPanel.add(getFileReportReportModeRadio(), cc.xy(1, 5));
            reportPanel.add(getFileReportModePanel(), cc.xy(3, 5));
            reportPanel.add(getOutputReportReportModeRadio(), cc.xy(1, 7, "left, top"));
            reportPanel.add(getOutputReportModePanel(), cc.xy(3, 7));
        }

        return reportPanel;
    }

    /**
     * Output radios share outputRadioAction.
     */
    private JRadioButton getBlankOutputRadio() {
        if (blankOutputRadio == null) {
            blankOutputRadio = new JRadioButton(outputRadioAction);
            outputRadioButtonGroup.add(blankOutputRadio);
            blankOutputRadio.setText("Blank");
        }

        return blankOutputRadio;
    }

    private JRadioButton getLastUsedOutputRadio() {
        if (lastUsedOutputRadio == null) {
            lastUsedOutputRadio = new JRadioButton(outputRadioAction);
            outputRadioButtonGroup.add(lastUsedOutputRadio);
            lastUsedOutputRadio.setText("Last used output");
        }

        return lastUsedOutputRadio;
    }

    private JRadioButton getSingleOutputRadio() {
        if (singleOutputRadio == null) {
            singleOutputRadio = new JRadioButton(outputRadioAction);
            outputRadioButtonGroup.add(singleOutputRadio);
            singleOutputRadio.setText("Single output");
        }

        return singleOutputRadio;
    }

    private JRadioButton getSeparatedOutputRadio() {
        if (separatedOutputRadio == null) {
            separatedOutputRadio = new JRadioButton(outputRadioAction);
            outputRadioButtonGroup.add(separatedOutputRadio);
            separatedOutputRadio.setText("Separated output");
        }

        return separatedOutputRadio;
    }

    /**
     * Stores the chosen file as the output file. When the chooser's current filter is a
     * FileNameExtensionFilter with at least one extension, its first extension is stored as the
     * output format; a filter with extensions {"sdf", "sd"} gives "sdf". Any other filter leaves
     * the stored format unchanged.
     */
    private FilePickerComponent getSingleOutputFilePicker() {
        if (singleOutputFilePicker == null) {
            singleOutputFilePicker = new FilePickerComponent(getOutputFileChooser());
            singleOutputFilePicker.addPropertyChangeListener("selectedFile", evt -> {
                if (getProfile() != null) {
                    getProfile().getState().setOutputFile(singleOutputFilePicker.getSelectedFile());
                    if (singleOutputFilePicker.getFileChooser().getFileFilter() instanceof FileNameExtensionFilter) {
                        final String[] extensions = ((FileNameExtensionFilter) singleOutputFilePicker.getFileChooser().getFileFilter()).getExtensions();
                        if (extensions != null && extensions.length > 0) {
                            getProfile().getState().setOutputFormat(extensions[0]);
                        }
                    }
                }
            });
        }

        return singleOutputFilePicker;
    }

    /**
     * Same as the single picker, but stores the accepted file and format. All three pickers share
     * one chooser, so the filter read here is whichever was last active in it.
     */
    private FilePickerComponent getAcceptedOutputFilePicker() {
        if (acceptedOutputFilePicker == null) {
            acceptedOutputFilePicker = new FilePickerComponent(getOutputFileChooser());
            acceptedOutputFilePicker.addPropertyChangeListener("selectedFile", evt -> {
                if (getProfile() != null) {
                    getProfile().getState().setAcceptedFile(acceptedOutputFilePicker.getSelectedFile());
                    if (acceptedOutputFilePicker.getFileChooser().getFileFilter() instanceof FileNameExtensionFilter) {
                        final String[] extensions = ((FileNameExtensionFilter) acceptedOutputFilePicker.getFileChooser().getFileFilter()).getExtensions();
                        if (extensions != null && extensions.length > 0) {
                            getProfile().getState().setAcceptedFormat(extensions[0]);
                        }
                    }
                }
            });
        }

        return acceptedOutputFilePicker;
    }

    /**
     * Same again, for the discarded file and format.
     */
    private FilePickerComponent getDiscardedOutputFilePicker() {
        if (discardedOutputFilePicker == null) {
            discardedOutputFilePicker = new FilePickerComponent(getOutputFileChooser());
            discardedOutputFilePicker.addPropertyChangeListener("selectedFile", evt -> {
                if (getProfile() != null) {
                    getProfile().getState().setDiscardedFile(discardedOutputFilePicker.getSelectedFile());
                    if (discardedOutputFilePicker.getFileChooser().getFileFilter() instanceof FileNameExtensionFilter) {
                        final String[] extensions = ((FileNameExtensionFilter) discardedOutputFilePicker.getFileChooser().getFileFilter()).getExtensions();
                        if (extensions != null && extensions.length > 0) {
                            getProfile().getState().setDiscardedFormat(extensions[0]);
                        }
                    }
                }
            });
        }

        return discardedOutputFilePicker;
    }

    /**
     * Two labelled pickers in rows 1 and 3, with labels right-aligned in column 1.
     */
    private JPanel getSeparatedOutputPanel() {
        if (separatedOutputPanel == null) {
            CellConstraints cc = new CellConstraints();
            separatedOutputPanel = new JPanel(new FormLayout("pref, 2dlu, " + FILL_PREF_GROW_CONSTRAINT, "pref, 2dlu, pref"));
            separatedOutputPanel.add(new JLabel("Accepted structures"), cc.xy(1, 1, RIGHT_CENTER_CONSTRAINT));
            separatedOutputPanel.add(new JLabel("Discarded structures"), cc.xy(1, 3, RIGHT_CENTER_CONSTRAINT));

            separatedOutputPanel.add(getAcceptedOutputFilePicker(), cc.xy(3, 1));
            separatedOutputPanel.add(getDiscardedOutputFilePicker(), cc.xy(3, 3));
        }

        return separatedOutputPanel;
    }

    /**
     * Single output puts its picker beside the radio in column 3, while the separated panel takes
     * row 9 across all three columns beneath its radio.
     */
    private JPanel getOutputPanel() {
        if (outputPanel == null) {
            CellConstraints cc = new CellConstraints();
            outputPanel = new JPanel(new FormLayout("min, 2dlu, " + FILL_PREF_GROW_CONSTRAINT, ROWS_4_CONSTRAINT + ", 2dlu, pref"));
            outputPanel.setBorder(BorderFactory.createTitledBorder("Output files"));
            outputPanel.add(getBlankOutputRadio(), cc.xyw(1, 1, 3));
            outputPanel.add(getLastUsedOutputRadio(), cc.xyw(1, 3, 3));
            outputPanel.add(getSingleOutputRadio(), cc.xy(1, 5));
            outputPanel.add(getSingleOutputFilePicker(), cc.xy(3, 5));
            outputPanel.add(getSeparatedOutputRadio(), cc.xy(1, 7));
            outputPanel.add(getSeparatedOutputPanel(), cc.xyw(1, 9, 3));
        }

        return outputPanel;
    }

    /**
     * Error radios share errorRadioAction.
     */
    private JRadioButton getLastUsedErrorRadio() {
        if (lastUsedErrorRadio == null) {
            lastUsedErrorRadio = new JRadioButton(errorRadioAction);
            errorRadioButtonGroup.add(lastUsedErrorRadio);
            lastUsedErrorRadio.setText("Last used error options");
        }

        return lastUsedErrorRadio;
    }

    private JRadioButton getCustomErrorRadio() {
        if (customErrorRadio == null) {
            customErrorRadio = new JRadioButton(errorRadioAction);
            errorRadioButtonGroup.add(customErrorRadio);
            customErrorRadio.setText("Custom");
        }

        return customErrorRadio;
    }

    /**
     * The checkbox action runs only when the user toggles the box, and it copies the new selection
     * into the state's ignore-errors flag.
     */
    private JCheckBox getIgnoreErrorsCheck() {
        if (ignoreErrorsCheck == null) {
            ignoreErrorsCheck = new JCheckBox(new AbstractAction("Ignore errors and continue") {

                private static final long serialVersionUID = -6082694338299715023L;

                public void actionPerformed(final ActionEvent e) {
                    if (getProfile() != null) {
                        getProfile().getState().setIgnoreErrors(getIgnoreErrorsCheck().isSelected());
                    }
                }
            });
        }

        return ignoreErrorsCheck;
    }

    /**
     * Last used and custom radios in rows 1 and 3, with the checkbox in row 5.
     */
    private JPanel getErrorPanel() {
        if (errorPanel == null) {
            CellConstraints cc = new CellConstraints();
            errorPanel = new JPanel(new FormLayout(FILL_PREF_GROW_CONSTRAINT, ROWS_4_CONSTRAINT));
            errorPanel.setBorder(BorderFactory.createTitledBorder("Error handling"));
            errorPanel.add(getLastUsedErrorRadio(), cc.xy(1, 1));
            errorPanel.add(getCustomErrorRadio(), cc.xy(1, 3));
            errorPanel.add(getIgnoreErrorsCheck(), cc.xy(1, 5));
        }

        return errorPanel;
    }

    /**
     * Package-private save dialog with the save-format filters and "mrv" as the default filter
     * key; built once and then shared by the three output pickers.
     */
    JFileChooser getOutputFileChooser() {
        if (outputFileChooser == null) {
            outputFileChooser = new FileSupport.FileChooserBuilder().
                    addFileFilters(FileFilterFactory.createSaveFileFilters()).
                    setDefaultFileFilter("mrv").
                    setDialogType(JFileChooser.SAVE_DIALOG).
                    build();
        }

        return outputFileChooser;
    }

    /**
     * Open dialog titled from the "inputstage.title" message, with "Select input file" as the
     * fallback, and a molecule preview accessory attached to the same chooser.
     */
    JFileChooser getInputFileChooser() {
        if (inputFileChooser == null) {
            inputFileChooser = new FileSupport.FileChooserBuilder().
                    setDialogTitle(application.getMessage("inputstage.title", "Select input file")).
                    addFileFilters(FileFilterFactory.createOpenFileFilters()).
                    build();
            inputFileChooser.setAccessory(new MoleculeViewAccessory(inputFileChooser));
        }

        return inputFileChooser;
    }

    /**
     * Save dialog limited to text and CSV filters. When a "logFolder" value was persisted earlier,
     * the dialog starts in that folder, and the report picker keeps that value updated.
     */
    JFileChooser getLogFileChooser() {
        if (logFileChooser == null) {
            logFileChooser = new FileSupport.FileChooserBuilder().
                    setDialogTitle("Save report").
                    addFileFilters(new FileFilter[] { FileFilterFactory.createTextFileFilter(), FileFilterFactory.createCSVFileFilter() }).
                    setDialogType(JFileChooser.SAVE_DIALOG).
                    build();

            final String logFolder = application.getPersistence().get("logFolder");
            if (logFolder != null) {
                logFileChooser.setCurrentDirectory(new File(logFolder));
            }
        }

        return logFileChooser;
    }

    /**
     * Each profile created here gets a new StructureCheckerState under the given name, so two such
     * profiles never share a state object.
     */
    @Override
    public StructureCheckerProfile createProfile(final String profileName) {
        return new StructureCheckerProfile(new StructureCheckerState(), profileName);
    }
}
