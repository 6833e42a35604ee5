/*
 * Wizard stage where the user picks how structures are checked or fixed and where the report goes.
 * The choices live in two radio groups, a lazily built file picker and three field name boxes.
 * enterStage loads a StructureCheckerState into the controls, filling nulls with defaults, and
 * leaveStage writes the controls back. Radio clicks and text edits rerun updateView or
 * updateNotifications, which rebuild the error list of getErrors; isValid holds exactly when that
 * list is empty. The report folder is kept in Persistence under logFolder.
 */
package com.beldetia.alchemist.structurechecker.workflow;

import com.beldetia.alchemist.components.FilePickerComponent;
import com.beldetia.alchemist.framework.features.filesupport.FileSupport;
import com.beldetia.alchemist.framework.features.persistence.Persistence;
import com.beldetia.alchemist.framework.features.workflow.AbstractStage;
import com.beldetia.alchemist.framework.notifications.Notification;
import com.beldetia.alchemist.util.marvin.FileFilterFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The stage of the run options (check only, fix, fix and ask, manual) and of the report options
 * (none, a .txt or .csv file, or three fields of the output structures).
 */
public class OptionsStage extends AbstractStage<StructureCheckerState> {

    /** How the checked structures are fixed. */
    public enum CheckerMode {
        /**
         * Each constant's ordinal indexes checkerModeRadios and the checkerTexts of the
         * constructor, so the constant order must match the text order.
         */
        NoFix, Manual, Automatic, FixAndAsk
    }

    /** Where the report goes. */
    public enum LogMode {
        /**
         * Ordinals index logModeRadios and logTexts, and getComponent places logModeRadios[0],
         * [1], [2] as NoLog, File and Field.
         */
        NoLog, File, Field
    }

    private static final String LOG_FOLDER = "logFolder";
    /**
     * One default per field box, in the order problems found, fixers applied, problems remaining;
     * enterStage falls back to these when the state holds null.
     */
    private static final String[] DEFAULT_FIELD_NAMES = {"Problems Found", "Fixers Applied", "Problems Remaining"};

    private final Persistence persistence;
    private final ButtonGroup checkerModeGroup = new ButtonGroup();
    private final ButtonGroup logModeGroup = new ButtonGroup();
    private final JRadioButton[] checkerModeRadios = new JRadioButton[CheckerMode.values().length];
    private final JRadioButton[] logModeRadios = new JRadioButton[LogMode.values().length];
    /**
     * Paired by index with DEFAULT_FIELD_NAMES, the labels of getFieldNamesPanel and the three
     * field name properties of the state.
     */
    private final JTextField[] fieldNameTexts = new JTextField[3];
    /**
     * component, logFileChooser, logFilePicker and fieldNamesPanel are built on first request by
     * their getters and reused afterwards.
     */
    private JPanel component = null;
    private JFileChooser logFileChooser = null;
    private FilePickerComponent logFilePicker = null;
    private JPanel fieldNamesPanel = null;
    /**
     * Kept only so getErrors can reject a report file equal to an input; enterStage replaces null
     * with an empty array.
     */
    private File[] inputFiles = new File[0];

    /**
     * Creates the stage; the report folder is remembered in the given persistence.
     */
    public OptionsStage(final Persistence persistence) {
        this.persistence = persistence;
        final String[] checkerTexts = {
            "<html><b>Check only</b><br>The structures are checked and their problems reported; nothing is changed.</html>",
            "<html><b>Manual fix</b><br>Each structure with problems is shown in a sketcher, to be fixed, accepted or discarded by hand.</html>",
            "<html><b>Automatic fix</b><br>The problems are fixed automatically with the fixers of the configuration.</html>",
            "<html><b>Fix and ask</b><br>Checkers set to fix are fixed automatically; a structure with other problems is shown in a sketcher.</html>"};
        // Radios are stored by ordinal, not in display order; getComponent arranges them for
        // display.
        for (final CheckerMode mode : CheckerMode.values()) {
            checkerModeRadios[mode.ordinal()] = createRadio(checkerTexts[mode.ordinal()], checkerModeGroup);
        }
        final String[] logTexts = {"No report", "Save report to a file (.txt or .csv)", "Write report into fields of the output structures"};
        for (final LogMode mode : LogMode.values()) {
            logModeRadios[mode.ordinal()] = createRadio(logTexts[mode.ordinal()], logModeGroup);
        }
        for (int i = 0; i < fieldNameTexts.length; i++) {
            fieldNameTexts[i] = new JTextField(DEFAULT_FIELD_NAMES[i]);
            // Any insert, removal or attribute change in a field box reruns updateNotifications,
            // so the missing-name error updates while the user types.
            fieldNameTexts[i].getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(final DocumentEvent e) {
                    updateNotifications();
                }

                @Override
                public void removeUpdate(final DocumentEvent e) {
                    updateNotifications();
                }

                @Override
                public void changedUpdate(final DocumentEvent e) {
                    updateNotifications();
                }
            });
        }
        // Check only and No report, the first constants, start selected, so each group has a
        // selection before enterStage runs.
        checkerModeRadios[0].setSelected(true);
        logModeRadios[0].setSelected(true);
    }

    private JRadioButton createRadio(final String text, final ButtonGroup group) {
        final JRadioButton radio = new JRadioButton(text);
        group.add(radio);
        // Every radio click refreshes which report controls are visible, and with them the
        // notifications.
        radio.addActionListener(e -> updateView());
        return radio;
    }

    /**
     * Returns the "Save report" chooser of the report file, opened in the last report folder.
     */
    public JFileChooser getLogFileChooser() {
        if (logFileChooser == null) {
            // Built once with the text and CSV filters and the save dialog type; the remembered
            // folder, if any, is applied afterwards.
            logFileChooser = new FileSupport.FileChooserBuilder()
                    .setDialogTitle("Save report")
                    .addFileFilters(new FileFilter[] {FileFilterFactory.createTextFileFilter(), FileFilterFactory.createCSVFileFilter()})
                    .setDialogType(JFileChooser.SAVE_DIALOG)
                    .build();
            final String logFolder = persistence.get(LOG_FOLDER);
            // With no stored folder the chooser keeps its default directory.
            if (logFolder != null) {
                logFileChooser.setCurrentDirectory(new File(logFolder));
            }
        }
        return logFileChooser;
    }

    /**
     * A chosen name without extension gets the extension of the chosen filter, so the report
     * format follows the filter; the folder is remembered under "logFolder".
     */
    private FilePickerComponent getLogFilePicker() {
        if (logFilePicker == null) {
            logFilePicker = new FilePickerComponent(getLogFileChooser());
            logFilePicker.addPropertyChangeListener("selectedFile", evt -> {
                final File file = logFilePicker.getSelectedFile();
                // Example: a file named report, chosen while the CSV filter is active, becomes
                // report.csv from the filter's first extension. A name that already contains a
                // dot, such as my.report, is kept.
                if (file != null && !file.getName().contains(".") && getLogFileChooser().getFileFilter() instanceof FileNameExtensionFilter) {
                    logFilePicker.setSelectedFile(new File(file.getPath() + "." + ((FileNameExtensionFilter) getLogFileChooser().getFileFilter()).getExtensions()[0]));
                    // Setting the extended file fires this listener again; that second call saves
                    // the folder and notifies, so this one returns early.
                    return;
                }
                if (getLogFileChooser().getCurrentDirectory() != null) {
                    // The folder remembered is the chooser's current directory, not the parent of
                    // the chosen file.
                    persistence.put(LOG_FOLDER, getLogFileChooser().getCurrentDirectory().getAbsolutePath());
                }
                updateNotifications();
            });
        }
        return logFilePicker;
    }

    /**
     * Returns the first selected mode in constant order, and NoFix if no radio is selected.
     */
    private CheckerMode getCheckerMode() {
        for (final CheckerMode mode : CheckerMode.values()) {
            if (checkerModeRadios[mode.ordinal()].isSelected()) {
                return mode;
            }
        }
        return CheckerMode.NoFix;
    }

    /**
     * Returns the first selected mode in constant order, and NoLog if no radio is selected.
     */
    private LogMode getLogMode() {
        for (final LogMode mode : LogMode.values()) {
            if (logModeRadios[mode.ordinal()].isSelected()) {
                return mode;
            }
        }
        return LogMode.NoLog;
    }

    private void updateView() {
        // Visibility is derived from the radios on each call: the picker shows only for File, and
        // the field boxes only for Field.
        getLogFilePicker().setVisible(LogMode.File.equals(getLogMode()));
        getFieldNamesPanel().setVisible(LogMode.Field.equals(getLogMode()));
        updateNotifications();
    }

    private JPanel getFieldNamesPanel() {
        if (fieldNamesPanel == null) {
            final CellConstraints cc = new CellConstraints();
            // Label column, gap and growing text column; rows 1, 3 and 5 hold the three pairs, and
            // rows 2 and 4 are gaps.
            fieldNamesPanel = new JPanel(new FormLayout("pref, 2dlu, fill:pref:grow", "pref, 2dlu, pref, 2dlu, pref"));
            final String[] labels = {"Problems field", "Applied fixers field", "Remaining issues field"};
            for (int i = 0; i < labels.length; i++) {
                // Row 1 + 2 * i places pairs i = 0, 1, 2 in rows 1, 3 and 5.
                fieldNamesPanel.add(new JLabel(labels[i]), cc.xy(1, 1 + 2 * i));
                fieldNamesPanel.add(fieldNameTexts[i], cc.xy(3, 1 + 2 * i));
            }
        }
        return fieldNamesPanel;
    }

    @Override
    public String getName() {
        return "Set options";
    }

    @Override
    public JComponent getComponent() {
        if (component == null) {
            final CellConstraints cc = new CellConstraints();
            final JPanel runPanel = new JPanel(new FormLayout("fill:pref:grow", "pref, 2dlu, pref, 2dlu, pref, 2dlu, pref"));
            runPanel.setBorder(BorderFactory.createTitledBorder("Run options"));
            // Display order differs from the enum order; radio i goes to row 2 * i + 1, so Manual
            // lands in row 7.
            final CheckerMode[] order = {CheckerMode.NoFix, CheckerMode.Automatic, CheckerMode.FixAndAsk, CheckerMode.Manual};
            for (int i = 0; i < order.length; i++) {
                runPanel.add(checkerModeRadios[order[i].ordinal()], cc.xy(1, 2 * i + 1));
            }
            // The 12dlu first column indents the picker and the field panel under their radios,
            // while the radios span both columns.
            final JPanel reportPanel = new JPanel(new FormLayout("12dlu, fill:pref:grow", "pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref"));
            reportPanel.setBorder(BorderFactory.createTitledBorder("Report options"));
            reportPanel.add(logModeRadios[0], cc.xyw(1, 1, 2));
            reportPanel.add(logModeRadios[1], cc.xyw(1, 3, 2));
            reportPanel.add(getLogFilePicker(), cc.xy(2, 5));
            reportPanel.add(logModeRadios[2], cc.xyw(1, 7, 2));
            reportPanel.add(getFieldNamesPanel(), cc.xy(2, 9));
            component = new JPanel(new FormLayout("fill:pref:grow", "pref, 4dlu, pref"));
            component.add(runPanel, cc.xy(1, 1));
            component.add(reportPanel, cc.xy(1, 3));
            component.setName("optionspanel");
            // Syncs the visibility of the picker and the field panel with the selected radios once
            // they are in place.
            updateView();
        }
        return component;
    }

    /**
     * Missing modes show as "Check only" and "No report", missing field names as the defaults.
     */
    @Override
    public void enterStage(final StructureCheckerState state) {
        // A null array becomes an empty one, so getErrors can loop over the inputs without a null
        // check.
        inputFiles = state.getInputFiles() == null ? new File[0] : state.getInputFiles();
        // Selecting one radio deselects the rest of its group. setSelected fires no action event,
        // so updateView is called explicitly below.
        checkerModeRadios[(state.getCheckerMode() == null ? CheckerMode.NoFix : state.getCheckerMode()).ordinal()].setSelected(true);
        logModeRadios[(state.getLogMode() == null ? LogMode.NoLog : state.getLogMode()).ordinal()].setSelected(true);
        getLogFilePicker().setSelectedFile(state.getLogFile());
        // Same order as fieldNameTexts: problems found, applied fixers, remaining problems.
        final String[] names = {state.getOriginalResultsFieldName(), state.getAppliedFixersFieldName(), state.getFinalResultsFieldName()};
        for (int i = 0; i < names.length; i++) {
            fieldNameTexts[i].setText(names[i] == null ? DEFAULT_FIELD_NAMES[i] : names[i]);
        }
        // Reset before updateView recomputes and sends the notifications for the entered state.
        lastSentNotifications = null;
        updateView();
    }

    @Override
    public void leaveStage(final StructureCheckerState state) {
        // Values are read from the controls; the report file is stored even when the report mode
        // is not File.
        state.setCheckerMode(getCheckerMode());
        state.setLogMode(getLogMode());
        state.setLogFile(getLogFilePicker().getSelectedFile());
        // Names are stored trimmed, matching the blank check in getErrors.
        state.setOriginalResultsFieldName(fieldNameTexts[0].getText().trim());
        state.setAppliedFixersFieldName(fieldNameTexts[1].getText().trim());
        state.setFinalResultsFieldName(fieldNameTexts[2].getText().trim());
    }

    /**
     * Valid unless a report file is wanted but missing or the same as an input file, or report
     * fields are wanted but one has no name.
     */
    @Override
    public boolean isValid() {
        // Recomputed from the controls on each call; the existing-file warning of
        // updateNotifications does not make the stage invalid.
        return getErrors().isEmpty();
    }

    private List<Notification> getErrors() {
        final List<Notification> errors = new ArrayList<>();
        final File logFile = getLogFilePicker().getSelectedFile();
        if (LogMode.File.equals(getLogMode())) {
            if (logFile == null) {
                errors.add(new Notification("No Report file specified. Specify a Report file."));
            }
            // Runs only when a file is chosen. Each matching input adds its own error, numbered
            // from 1: a report file equal to the second input gives Input file 2.
            for (int i = 0; logFile != null && i < inputFiles.length; i++) {
                if (logFile.equals(inputFiles[i])) {
                    errors.add(new Notification("The Report file matches Input file " + (i + 1) + ". Select another Report file."));
                }
            }
        } else if (LogMode.Field.equals(getLogMode())) {
            // The break adds a single error however many names are blank.
            for (final JTextField text : fieldNameTexts) {
                if (text.getText().trim().isEmpty()) {
                    errors.add(new Notification("Specify a name for each report field."));
                    break;
                }
            }
        }
        return errors;
    }

    /**
     * Sends the errors, and a warning when the chosen report file already exists.
     */
    protected void updateNotifications() {
        final List<Notification> notifications = getErrors();
        final File logFile = getLogFilePicker().getSelectedFile();
        // Warns only when there are no errors; in File mode that also means logFile is not null.
        if (notifications.isEmpty() && LogMode.File.equals(getLogMode()) && logFile.exists()) {
            notifications.add(new Notification("The selected Report file already exists!"));
        }
        // Passes the array to the updateNotifications overload that takes notifications, which is
        // not declared in this class.
        updateNotifications(notifications.toArray(new Notification[notifications.size()]));
    }
}
