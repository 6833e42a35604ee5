/*
 * Lets the user choose how structure checker results are written, either to one output file or
 * split across separate accepted and discarded files, and whether processing errors are skipped.
 * Each getter builds its Swing widget on first use, and getComponent places the widgets in a form.
 * Radio, checkbox and file picker events go through the setters, which update the field, sync the
 * widget, fire a property change and refresh the notifications. enterStage copies saved values
 * from the shared StructureCheckerState with notifications held back, and leaveStage writes every
 * value back. isValid and updateNotifications compare the chosen outputs with the input and log
 * files captured in enterStage, so enterStage must run first.
 */
package com.beldetia.alchemist.structurechecker.workflow;

import com.beldetia.alchemist.components.FilePickerComponent;
import com.beldetia.alchemist.framework.features.filesupport.FileSupport;
import com.beldetia.alchemist.framework.features.workflow.AbstractStage;
import com.beldetia.alchemist.framework.notifications.Notification;
import com.beldetia.alchemist.util.marvin.FileFilterFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileNameExtensionFilter;

public class OutputStage extends AbstractStage<StructureCheckerState> {

    /**
     * Property names passed to firePropertyChange by the setters for the mode, the error flag and
     * the three output files; the format setters fire nothing.
     */
    public static final String IGNORE_ERRORS = "ignoreErrors";
    public static final String OUTPUT_MODE = "outputMode";
    public static final String DEFAULT_OUTPUT_FILE = "defaultOutputFile";
    public static final String ACCEPTED_OUTPUT_FILE = "acceptedOutputFile";
    public static final String DISCARDED_OUTPUT_FILE = "discardedOutputFile";

    /**
     * Simple uses only the default output file, Separated uses the accepted and discarded files.
     * The constant names also serve as the radio buttons' action commands, which the mode action
     * turns back into values with valueOf.
     */
    public static enum OutputMode {
        Simple, Separated
    }

    private static final String SIMPLE_OUTPUT_TEXT = "<html><b>Single output</b><br>Both fixed and unfixed structures will be saved to a single output file.</html>";
    private static final String SEPARATED_OUTPUT_TEXT = "<html><b>Separated output</b><br>Fixed and unfixed structures will be saved to different output files.</html>";
    private static final String IGNORE_ERRORS_TEXT = "Ignore errors and continue with next structure";
    private static final String DEFAULT_OUTPUT_TEXT = "Output file";
    private static final String ACCEPTED_OUTPUT_TEXT = "Accepted";
    private static final String DISCARDED_OUTPUT_TEXT = "Discarded";

    /**
     * Each widget stays null until its getter first builds it, so code in this class reaches
     * widgets through the getters rather than the fields.
     */
    private JPanel component = null;
    private JRadioButton simpleOutputRadio = null;
    private JRadioButton separatedOutputRadio = null;
    private JCheckBox ignoreErrorsCheck = null;
    private JLabel defaultOutputLabel = null;
    private JLabel acceptedOutputLabel = null;
    private JLabel discardedOutputLabel = null;
    private FilePickerComponent defaultOutputPicker = null;
    private FilePickerComponent acceptedOutputPicker = null;
    private FilePickerComponent discardedOutputPicker = null;
    private JFileChooser fileChooser = null;

    /**
     * Holds both mode radios so selecting one clears the other; each radio getter adds its button
     * once, when it creates it.
     */
    private final ButtonGroup outputButtonGroup = new ButtonGroup();

    /**
     * Defaults match the initial widgets: the simple radio is built already selected, and the
     * checkbox copies this flag when it is created.
     */
    private boolean ignoreErrors = true;
    private OutputMode outputMode = OutputMode.Simple;

    /**
     * Shared by both radios. It parses the clicked radio's action command into a mode and calls
     * setOutputMode only when the mode actually changes, so clicking the radio that is already
     * selected fires no event and leaves the notifications alone.
     */
    private final Action outputModeAction = new AbstractAction() {

        private static final long serialVersionUID = -7870821596533870632L;

        @Override
        public void actionPerformed(ActionEvent e) {
            final OutputMode mode = OutputMode.valueOf(e.getActionCommand());
            if (!getOutputMode().equals(mode)) {
                setOutputMode(mode);
            }
        }
    };

    /**
     * Null means no file is chosen yet; isValid treats null as invalid and updateNotifications
     * reports it as missing.
     */
    private File defaultFile = null;
    private File acceptedFile = null;
    private File discardedFile = null;

    /**
     * Set from the first extension of the chooser's filter when a file is picked, or restored from
     * state; never validated.
     */
    private String defaultFormat = null;
    private String acceptedFormat = null;
    private String discardedFormat = null;

    /**
     * Captured in enterStage. logFile stays null unless the log mode is File, so checks against it
     * can only match when a report file is in use.
     */
    private File[] inputFiles = null;
    private File logFile = null;

    /**
     * True while enterStage restores values, so each setter's updateNotifications call returns at
     * once and one refresh runs at the end.
     */
    private boolean blockNotifications = false;

    /**
     * Built already selected, to match the Simple default.
     */
    protected JRadioButton getSimpleOutputRadio() {
        if (simpleOutputRadio == null) {
            simpleOutputRadio = new JRadioButton(outputModeAction);
            simpleOutputRadio.setText(SIMPLE_OUTPUT_TEXT);
            simpleOutputRadio.setActionCommand(OutputMode.Simple.toString());
            simpleOutputRadio.setName("singleoutputradio");
            simpleOutputRadio.setSelected(true);
            outputButtonGroup.add(simpleOutputRadio);
        }
        return simpleOutputRadio;
    }

    protected JRadioButton getSeparatedOutputRadio() {
        if (separatedOutputRadio == null) {
            separatedOutputRadio = new JRadioButton(outputModeAction);
            separatedOutputRadio.setText(SEPARATED_OUTPUT_TEXT);
            separatedOutputRadio.setActionCommand(OutputMode.Separated.toString());
            separatedOutputRadio.setName("separatedoutputradio");
            outputButtonGroup.add(separatedOutputRadio);
        }
        return separatedOutputRadio;
    }

    /**
     * The checkbox's action runs the setter only when the box and the field disagree. The setter
     * also sets the checkbox, so this guard keeps the two in step without a redundant property
     * change.
     */
    protected JCheckBox getIgnoreErrorsCheck() {
        if (ignoreErrorsCheck == null) {
            ignoreErrorsCheck = new JCheckBox(new AbstractAction(IGNORE_ERRORS_TEXT) {

                private static final long serialVersionUID = 8769897989472895164L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (isIgnoreErrors() != getIgnoreErrorsCheck().isSelected()) {
                        setIgnoreErrors(getIgnoreErrorsCheck().isSelected());
                    }
                }
            });
            ignoreErrorsCheck.setName("ignoreerrorscheck");
            ignoreErrorsCheck.setSelected(isIgnoreErrors());
        }
        return ignoreErrorsCheck;
    }

    /**
     * All three pickers share the single chooser from getFileChooser, so the filter the listener
     * reads is whichever one was last selected in any picker's dialog. The listener watches only
     * the selectedFile property.
     */
    protected FilePickerComponent getDefaultOutputPicker() {
        if (defaultOutputPicker == null) {
            defaultOutputPicker = new FilePickerComponent(getFileChooser());
            defaultOutputPicker.addPropertyChangeListener("selectedFile", filePickerListener);
            defaultOutputPicker.setName("defaultoutputpicker");
        }
        return defaultOutputPicker;
    }

    /**
     * Starts hidden because the initial mode is Simple; setOutputMode toggles it.
     */
    protected FilePickerComponent getAcceptedOutputPicker() {
        if (acceptedOutputPicker == null) {
            acceptedOutputPicker = new FilePickerComponent(getFileChooser());
            acceptedOutputPicker.addPropertyChangeListener("selectedFile", filePickerListener);
            acceptedOutputPicker.setName("acceptedoutputpicker");
            acceptedOutputPicker.setVisible(false);
        }
        return acceptedOutputPicker;
    }

    /**
     * Starts hidden like the accepted picker and becomes visible only in Separated mode.
     */
    protected FilePickerComponent getDiscardedOutputPicker() {
        if (discardedOutputPicker == null) {
            discardedOutputPicker = new FilePickerComponent(getFileChooser());
            discardedOutputPicker.addPropertyChangeListener("selectedFile", filePickerListener);
            discardedOutputPicker.setName("discardedoutputpicker");
            discardedOutputPicker.setVisible(false);
        }
        return discardedOutputPicker;
    }

    /**
     * Finds the picker that fired by comparing the event source with each picker, then stores its
     * file through the matching setter. It also takes the first extension of the chooser's current
     * filter as that output's format, so a filter with extensions {"mrv"} gives the format "mrv".
     * If the filter is not a FileNameExtensionFilter or has no extensions, the format keeps its
     * previous value.
     */
    private final PropertyChangeListener filePickerListener = evt -> {
        if (OutputStage.this.getDefaultOutputPicker().equals(evt.getSource())) {
            setDefaultOutputFile(getDefaultOutputPicker().getSelectedFile());
            // The chooser is shared, so this reads the filter last chosen in whichever dialog was
            // opened.
            if (getDefaultOutputPicker().getFileChooser().getFileFilter() instanceof FileNameExtensionFilter) {
                final FileNameExtensionFilter filter = (FileNameExtensionFilter)getDefaultOutputPicker().getFileChooser().getFileFilter();
                final String[] extensions = filter.getExtensions();
                if (extensions != null && extensions.length > 0) {
                    setDefaultFormat(extensions[0]);
                }
            }
        } else if (OutputStage.this.getAcceptedOutputPicker().equals(evt.getSource())) {
            setAcceptedOutputFile(getAcceptedOutputPicker().getSelectedFile());
            if (getAcceptedOutputPicker().getFileChooser().getFileFilter() instanceof FileNameExtensionFilter) {
                final FileNameExtensionFilter filter = (FileNameExtensionFilter)getAcceptedOutputPicker().getFileChooser().getFileFilter();
                final String[] extensions = filter.getExtensions();
                if (extensions != null && extensions.length > 0) {
                    setAcceptedFormat(extensions[0]);
                }
            }
        } else if (OutputStage.this.getDiscardedOutputPicker().equals(evt.getSource())) {
            setDiscardedOutputFile(getDiscardedOutputPicker().getSelectedFile());
            if (getDiscardedOutputPicker().getFileChooser().getFileFilter() instanceof FileNameExtensionFilter) {
                final FileNameExtensionFilter filter = (FileNameExtensionFilter)getDiscardedOutputPicker().getFileChooser().getFileFilter();
                final String[] extensions = filter.getExtensions();
                if (extensions != null && extensions.length > 0) {
                    setDiscardedFormat(extensions[0]);
                }
            }
        }
    };

    protected JLabel getDefaultOutputLabel() {
        if (defaultOutputLabel == null) {
            defaultOutputLabel = new JLabel(DEFAULT_OUTPUT_TEXT);
            defaultOutputLabel.setName("defaultoutputlabel");
        }
        return defaultOutputLabel;
    }

    /**
     * Hidden at first; shown together with its picker in Separated mode.
     */
    protected JLabel getAcceptedOutputLabel() {
        if (acceptedOutputLabel == null) {
            acceptedOutputLabel = new JLabel(ACCEPTED_OUTPUT_TEXT);
            acceptedOutputLabel.setName("acceptedoutputlabel");
            acceptedOutputLabel.setVisible(false);
        }
        return acceptedOutputLabel;
    }

    protected JLabel getDiscardedOutputLabel() {
        if (discardedOutputLabel == null) {
            discardedOutputLabel = new JLabel(DISCARDED_OUTPUT_TEXT);
            discardedOutputLabel.setName("discardedoutputlabel");
            discardedOutputLabel.setVisible(false);
        }
        return discardedOutputLabel;
    }

    /**
     * Gets the status of error handling
     * @return {@code true} in case of error handling is enabled (processing error should not cause termination)
     */
    public boolean isIgnoreErrors() {
        return ignoreErrors;
    }

    /**
     * Sets the status of error handling
     * @param ignoreErrors {@code true} in case of error handling is enabled (processing error should not cause termination)
     */
    public void setIgnoreErrors(final boolean ignoreErrors) {
        final boolean oldValue = isIgnoreErrors();
        this.ignoreErrors = ignoreErrors;
        getIgnoreErrorsCheck().setSelected(ignoreErrors);
        firePropertyChange(IGNORE_ERRORS, oldValue, ignoreErrors);
    }

    /**
     * Gets the current output mode
     * @return the output mode
     */
    public OutputMode getOutputMode() {
        return outputMode;
    }

    /**
     * Sets the current output mode
     * @param mode the output mode
     */
    public void setOutputMode(final OutputMode mode) {
        // Mode must not be null, because a switch on a null enum throws NullPointerException. Any
        // mode other than Separated takes the default branch and counts as simple.
        final OutputMode oldValue = getOutputMode();
        this.outputMode = mode;
        final boolean simple;
        switch (mode) {
            case Separated:
                simple = false;
                getSeparatedOutputRadio().setSelected(true);
                break;
            default:
                simple = true;
                getSimpleOutputRadio().setSelected(true);
                break;
        }
        // Shows either the default row or the accepted and discarded rows, never both; files
        // chosen for the hidden mode keep their values.
        getAcceptedOutputLabel().setVisible(!simple);
        getAcceptedOutputPicker().setVisible(!simple);
        getDiscardedOutputLabel().setVisible(!simple);
        getDiscardedOutputPicker().setVisible(!simple);
        getDefaultOutputLabel().setVisible(simple);
        getDefaultOutputPicker().setVisible(simple);

        firePropertyChange(OUTPUT_MODE, oldValue, mode);
        // Notifications depend on the mode, so switching from Simple to Separated with no accepted
        // file chosen brings up the missing-file message.
        updateNotifications();
    }

    /**
     * Gets the default output file
     * @return the default output file
     */
    public File getDefaultOutputFile() {
        return defaultFile;
    }

    /**
     * Sets the default output file
     * @param file the default output file
     */
    public void setDefaultOutputFile(final File file) {
        // Setting a file does not change the format; the format changes only through the picker
        // listener or setDefaultFormat.
        final File oldValue = getDefaultOutputFile();
        this.defaultFile = file;
        // The listener is detached while the picker is updated, so the picker's selectedFile event
        // cannot call back into this setter or overwrite the format with the chooser's current
        // filter.
        getDefaultOutputPicker().removePropertyChangeListener("selectedFile", filePickerListener);
        getDefaultOutputPicker().setSelectedFile(file);
        getDefaultOutputPicker().addPropertyChangeListener("selectedFile", filePickerListener);
        firePropertyChange(DEFAULT_OUTPUT_FILE, oldValue, file);
        updateNotifications();
    }

    /**
     * Gets the accepted output file
     * @return the accepted output file
     */
    public File getAcceptedOutputFile() {
        return acceptedFile;
    }

    /**
     * Sets the accepted output file
     * @param file the accepted output file
     */
    public void setAcceptedOutputFile(final File file) {
        final File oldValue = getAcceptedOutputFile();
        this.acceptedFile = file;
        // Detached for the same reason as in setDefaultOutputFile, so restoring a file from code
        // keeps the format it was restored with.
        getAcceptedOutputPicker().removePropertyChangeListener("selectedFile", filePickerListener);
        getAcceptedOutputPicker().setSelectedFile(file);
        getAcceptedOutputPicker().addPropertyChangeListener("selectedFile", filePickerListener);
        firePropertyChange(ACCEPTED_OUTPUT_FILE, oldValue, file);
        updateNotifications();
    }

    /**
     * Gets the discarded output file
     * @return the discarded output file
     */
    public File getDiscardedOutputFile() {
        return discardedFile;
    }

    /**
     * Sets the discarded output file
     * @param file the discarded output file
     */
    public void setDiscardedOutputFile(final File file) {
        final File oldValue = getDiscardedOutputFile();
        this.discardedFile = file;
        // Same detach-and-reattach step as the other file setters, for the same reason.
        getDiscardedOutputPicker().removePropertyChangeListener("selectedFile", filePickerListener);
        getDiscardedOutputPicker().setSelectedFile(file);
        getDiscardedOutputPicker().addPropertyChangeListener("selectedFile", filePickerListener);
        firePropertyChange(DISCARDED_OUTPUT_FILE, oldValue, file);
        updateNotifications();
    }

    /**
     * Gets the default output format
     * @return the default output format
     */
    public String getDefaultFormat() {
        return defaultFormat;
    }

    /**
     * Sets the default output format
     * @param defaultFormat the default output format
     */
    public void setDefaultFormat(final String defaultFormat) {
        // Unlike the file setters, this fires no property change and does not refresh
        // notifications.
        this.defaultFormat = defaultFormat;
    }

    /**
     * Gets the accepted output format
     * @return the accepted output format
     */
    public String getAcceptedFormat() {
        return acceptedFormat;
    }

    /**
     * Sets the accepted output format
     * @param acceptedFormat the accepted output format
     */
    public void setAcceptedFormat(final String acceptedFormat) {
        this.acceptedFormat = acceptedFormat;
    }

    /**
     * Gets the discarded output format
     * @return the discarded output format
     */
    public String getDiscardedFormat() {
        return discardedFormat;
    }

    /**
     * Sets the discarded output format
     * @param discardedFormat the discarded output format
     */
    public void setDiscardedFormat(final String discardedFormat) {
        this.discardedFormat = discardedFormat;
    }

    @Override
    public void enterStage(final StructureCheckerState state) {
        // Set before any setter runs, so the restore below triggers no notification work until the
        // end.
        blockNotifications = true;
        // Input files are taken first because updateNotifications and isValid loop over them.
        inputFiles = state.getInputFiles();
        // Only a File log mode yields a log file to compare against; every other mode leaves it
        // null.
        logFile = OptionsStage.LogMode.File.equals(state.getLogMode()) ? state.getLogFile() : null;
        // Clears the inherited record of the last notifications sent before this stage is
        // refreshed.
        lastSentNotifications = null;

        // With no saved mode, the current mode and files stay as they are and only the error flag
        // is restored.
        if (state.getOutputMode() != null) {

            // Only the files for the saved mode are restored; for Separated, the default file and
            // format keep whatever the stage held before.
            switch (state.getOutputMode()) {
                case Separated:
                    // Each file is set before its format, and setting a file never touches the
                    // format, so the restored format is kept.
                    setAcceptedOutputFile(state.getAcceptedFile());
                    setAcceptedFormat(state.getAcceptedFormat());
                    setDiscardedOutputFile(state.getDiscardedFile());
                    setDiscardedFormat(state.getDiscardedFormat());
                    break;
                default:
                    setDefaultOutputFile(state.getOutputFile());
                    setDefaultFormat(state.getOutputFormat());
                    break;
            }

            // Runs after the files are set so the rows for this mode become visible, and its
            // notification refresh is still held back.
            setOutputMode(state.getOutputMode());
        }
        setIgnoreErrors(state.isIgnoreErrors());

        // Unblocks and then recomputes the notifications once from the fully restored values.
        blockNotifications = false;
        updateNotifications();
    }

    @Override
    public void leaveStage(final StructureCheckerState state) {
        // Writes files and formats for both modes whatever the current mode is, so the state keeps
        // choices for the inactive mode too.
        state.setOutputMode(getOutputMode());
        state.setOutputFile(getDefaultOutputFile());
        state.setOutputFormat(getDefaultFormat());
        state.setAcceptedFile(getAcceptedOutputFile());
        state.setAcceptedFormat(getAcceptedFormat());
        state.setDiscardedFile(getDiscardedOutputFile());
        state.setDiscardedFormat(getDiscardedFormat());
        state.setIgnoreErrors(isIgnoreErrors());
    }

    /**
     * Returns false when a required file is missing, equals an input file or the log file, or, in
     * Separated mode, when accepted and discarded are the same file. An output file that already
     * exists only raises a notification and still passes. With no log file, equals(null) is false,
     * so the log check passes.
     */
    public boolean isValid() {
        if (OutputMode.Simple.equals(getOutputMode())) {
            if (getDefaultOutputFile() == null) {
                return false;
            }
            // inputFiles must already be set by enterStage for this loop to run.
            for (final File input : inputFiles) {
                if (getDefaultOutputFile().equals(input)) {
                    return false;
                }
            }
            if (getDefaultOutputFile().equals(logFile)) {
                return false;
            }
        } else if (getAcceptedOutputFile() == null || getDiscardedOutputFile() == null) {
            return false;
        } else {
            for (final File input : inputFiles) {
                if (getAcceptedOutputFile().equals(input) || getDiscardedOutputFile().equals(input)) {
                    return false;
                }
            }
            if (getAcceptedOutputFile().equals(logFile) || getDiscardedOutputFile().equals(logFile)) {
                return false;
            }
            // Accepted and discarded must differ; for example, choosing the same file for both
            // makes the stage invalid.
            if (getAcceptedOutputFile().equals(getDiscardedOutputFile())) {
                return false;
            }
        }
        return true;
    }


    public String getName() {
        return "Specify output";
    }

    @Override
    public JPanel getComponent() {
        if (component == null) {
            // The three columns are label, a 2dlu gap and a growing field. Content goes on the odd
            // rows 1 to 11, with 2dlu or 4dlu gap rows between them. The radios and the checkbox
            // span all three columns through xyw.
            component = new JPanel(new FormLayout("default, 2dlu, fill:default:grow", "default, 2dlu, default, 4dlu, default, 2dlu, default, 2dlu, default, 4dlu, default, 2dlu, default"));
            final CellConstraints cc = new CellConstraints();
            component.add(getSimpleOutputRadio(), cc.xyw(1, 1, 3));
            component.add(getDefaultOutputLabel(), cc.xy(1, 3));
            component.add(getDefaultOutputPicker(), cc.xy(3, 3));
            component.add(getSeparatedOutputRadio(), cc.xyw(1, 5, 3));
            component.add(getAcceptedOutputLabel(), cc.xy(1, 7));
            component.add(getAcceptedOutputPicker(), cc.xy(3, 7));
            component.add(getDiscardedOutputLabel(), cc.xy(1, 9));
            component.add(getDiscardedOutputPicker(), cc.xy(3, 9));
            component.add(getIgnoreErrorsCheck(), cc.xyw(1, 11, 3));
            component.setName("outputpanel");
        }
        return component;
    }

    public JFileChooser getFileChooser() {
        if (fileChooser == null) {
            // Built once as a save dialog with the save filters and "mrv" as the default filter,
            // so a user who never changes the filter gets that filter's first extension as the
            // format.
            fileChooser = new FileSupport.FileChooserBuilder()
                    .addFileFilters(FileFilterFactory.createSaveFileFilters())
                    .setDefaultFileFilter("mrv")
                    .setDialogType(JFileChooser.SAVE_DIALOG)
                    .build();
        }
        return fileChooser;
    }

    /**
     * Rebuilds the full list of messages from the current mode and files and passes it to the
     * inherited array overload, which may receive an empty array when nothing needs reporting.
     */
    protected void updateNotifications() {
        if (blockNotifications) {
            return;
        }
        final List<Notification> notifications = new ArrayList<>();

        if (OutputMode.Simple.equals(getOutputMode())) {
            if (getDefaultOutputFile() != null) {
                boolean match = false;
                // The loop does not break, so a file equal to several inputs gives one message
                // each. Inputs are numbered from 1, so matching inputFiles[1] reports Input file
                // 2.
                for (int i = 0; i < inputFiles.length; i++) {
                    if (inputFiles[i].equals(getDefaultOutputFile())) {
                        notifications.add(new Notification("The Output file matches Input file " + (i + 1) + ". Select another Output file."));
                        match = true;
                    }
                }
                if (logFile != null && logFile.equals(getDefaultOutputFile())) {
                    notifications.add(new Notification("The Output file matches the selected Report file. Specify a different Output file."));
                    match = true;
                }
                // The already-exists warning appears only when no conflict was found, so a
                // conflicting file gets just the conflict message.
                if (!match && getDefaultOutputFile().exists()) {
                    notifications.add(new Notification("The selected Output file already exists!"));
                }
            } else {
                notifications.add(new Notification("No Output file specified. Specify an Output file."));
            }
        } else {
            // The accepted file is checked against inputs and the log file in the same way as the
            // default file in Simple mode.
            if (getAcceptedOutputFile() != null) {
                boolean match = false;
                for (int i = 0; i < inputFiles.length; i++) {
                    if (inputFiles[i].equals(getAcceptedOutputFile())) {
                        notifications.add(new Notification("The Accepted file matches Input file " + (i + 1) + ". Select another Accepted file."));
                        match = true;
                    }
                }
                if (logFile != null && logFile.equals(getAcceptedOutputFile())) {
                    notifications.add(new Notification("The Accepted output file matches the selected Report file. Specify a different Accepted output file."));
                    match = true;
                }
                if (!match && getAcceptedOutputFile().exists()) {
                    notifications.add(new Notification("The selected Accepted output already file exists!"));
                }
            } else {
                notifications.add(new Notification("No Accepted file specified. Specify an Accepted file."));
            }

            // The discarded file gets the same checks and, in addition, the
            // accepted-versus-discarded check.
            if (getDiscardedOutputFile() != null) {
                boolean match = false;
                for (int i = 0; i < inputFiles.length; i++) {
                    if (inputFiles[i].equals(getDiscardedOutputFile())) {
                        notifications.add(new Notification("The Discarded file matches Input file " + (i + 1) + ". Select another Discarded file."));
                        match = true;
                    }
                }
                if (logFile != null && logFile.equals(getDiscardedOutputFile())) {
                    notifications.add(new Notification("The Discarded output file matches the selected Report file. Specify a different Discarded output file."));
                    match = true;
                }

                // This equality check is done only on the discarded side, so a shared file
                // produces a single message. A null accepted file never matches here.
                if (getDiscardedOutputFile().equals(getAcceptedOutputFile())) {
                    notifications.add(new Notification("The selected Accepted and Discarded output files match. Specify different files, or select Simple output."));
                    match = true;
                }
                // As for the other files, an existing discarded file is reported only when none of
                // the checks above matched.
                if (!match && getDiscardedOutputFile().exists()) {
                    notifications.add(new Notification("The selected Discarded output file already exists!"));
                }
            } else {
                notifications.add(new Notification("No Discarded file specified. Specify a Discarded file."));
            }
        }

        // The array is sized to the list, so toArray fills it directly in list order.
        updateNotifications(notifications.toArray(new Notification[notifications.size()]));
    }
}
