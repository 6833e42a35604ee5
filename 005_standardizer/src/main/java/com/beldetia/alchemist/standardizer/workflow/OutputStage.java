/*
 * Workflow stage for choosing where the standardizer writes its results: the output file, its
 * format and whether errors are ignored. These three values live in fields, are copied in from
 * StandardizerState by enterStage and back out by leaveStage, and each setter fires a property
 * change under the matching public constant. A FilePickerComponent backed by a save dialog feeds
 * filePickerListener, which sets the file and takes the format from the chosen filter's first
 * extension. Validity and notifications compare the output file with the input files stored by
 * enterStage, so enterStage must run before either is used.
 */
package com.beldetia.alchemist.standardizer.workflow;

import com.beldetia.alchemist.components.FilePickerComponent;
import com.beldetia.alchemist.framework.features.filesupport.FileSupport;
import com.beldetia.alchemist.framework.features.workflow.AbstractStage;
import com.beldetia.alchemist.framework.features.workflow.TransitionVetoException;
import com.beldetia.alchemist.framework.notifications.Notification;
import com.beldetia.alchemist.standardizer.StandardizerWizard;
import com.beldetia.alchemist.util.UIHelper;
import com.beldetia.alchemist.util.marvin.FileFilterFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Output Stage. Manages component workflow and properties of the output stage of
 * the Standardizer application.
 */
public class OutputStage extends AbstractStage<StandardizerState> {

    /**
     * Property name of ignore errors.
     */
    public static final String IGNORE_ERRORS = "ignoreErrors";

    /**
     * Property name of Output file.
     */
    public static final String OUTPUT_FILE = "outputFile";

    /**
     * Property name of Output format.
     */
    public static final String OUTPUT_FORMAT = "outputFormat";
    /**
     * Fallback title used when the application has no "outputstage.title" message.
     */
    private static final String DEFAULT_OUTPUT_FILE_TEXT = "Select output file";
    private static final String DEFAULT_HELP_TEXT = "Press the 'Browse' button to select an output file. " +
            "The file will be generated if not exists, or overwritten if already exists. When you have your file, click 'Next'.";
    /**
     * File Picker Component for selecting Output file.
     */
    private FilePickerComponent outputPicker = null;
    /**
     * Output File to write resulting structures.
     */
    private File outputFile = null;
    /**
     * Holds the Output format.
     */
    private String outputFormat = null;
    /**
     * File chooser dialog for the Output file selection.
     */
    private JFileChooser fileChooser = null;
    /**
     * Starts as true until enterStage copies the value from the state.
     */
    private boolean ignoringErrors = true;
    private JCheckBox ignoreErrorsCheck = null;
    /**
     * Input files copied from the state on entry; they are used only to reject an output file
     * equal to one of them, or to warn about it.
     */
    private File[] inputFiles = null;
    /**
     * Set while enterStage calls several setters, so that only one notification update follows.
     */
    private boolean blockNotifications = false;
    private JComponent component = null;
    private final StandardizerWizard application;

    public OutputStage(final StandardizerWizard application) {
        this.application = application;
    }

    /**
     * Created lazily and cached, so the "selectedFile" listener is attached only once.
     */
    protected FilePickerComponent getOutputPicker() {
        if (this.outputPicker == null) {
            this.outputPicker = new FilePickerComponent(getFileChooser());
            this.outputPicker.addPropertyChangeListener(
                    "selectedFile", this.filePickerListener);
            this.outputPicker.setName("outputpicker");
        }
        return this.outputPicker;
    }

    public File getOutputFile() {
        return this.outputFile;
    }

    public void setOutputFile(File file) {
        File oldValue = getOutputFile();
        this.outputFile = file;
        // The listener is detached while the picker is updated from code. Otherwise
        // setSelectedFile would fire "selectedFile", the listener would call setOutputFile again,
        // and the format would be overwritten from the current filter.
        getOutputPicker().removePropertyChangeListener("selectedFile", this.filePickerListener);
        getOutputPicker().setSelectedFile(file);
        getOutputPicker().addPropertyChangeListener("selectedFile", this.filePickerListener);
        firePropertyChange(OUTPUT_FILE, oldValue, file);
        // Refreshes notifications unless enterStage is blocking them.
        updateNotifications();
    }

    public String getOutputFormat() {
        return this.outputFormat;
    }

    public void setOutputFormat(String outputFormat) {
        String oldValue = getOutputFormat();
        this.outputFormat = outputFormat;
        firePropertyChange(OUTPUT_FORMAT, oldValue, outputFormat);
    }

    public boolean isIgnoringErrors() {
        return this.ignoringErrors;
    }

    public void setIgnoringErrors(boolean ignoringErrors) {
        boolean oldValue = isIgnoringErrors();
        this.ignoringErrors = ignoringErrors;
        getIgnoreErrorsCheck().setSelected(ignoringErrors);
        firePropertyChange(IGNORE_ERRORS, oldValue, ignoringErrors);
    }

    public JFileChooser getFileChooser() {
        if (this.fileChooser == null) {
            // Built lazily as a save dialog with the save filters, and with the "mrv" filter
            // selected by default.
            this.fileChooser = new FileSupport.FileChooserBuilder()
                    .addFileFilters(FileFilterFactory.createSaveFileFilters())
                    .setDefaultFileFilter("mrv")
                    .setDialogType(JFileChooser.SAVE_DIALOG)
                    .build();
        }
        return this.fileChooser;
    }

    private JCheckBox getIgnoreErrorsCheck() {
        if (this.ignoreErrorsCheck == null) {
            this.ignoreErrorsCheck = new JCheckBox(new AbstractAction("Ignore Errors and continue with next molecule") {

                private static final long serialVersionUID = 8769897989472895164L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The setter is called only when the box and the field disagree, because
                    // setIgnoringErrors itself sets the box and fires a change.
                    if (OutputStage.this.isIgnoringErrors() != OutputStage.this.getIgnoreErrorsCheck().isSelected()) {
                        OutputStage.this.setIgnoringErrors(
                                OutputStage.this.getIgnoreErrorsCheck().isSelected());
                    }
                }
            });
            this.ignoreErrorsCheck.setName("ignoreerrorscheck");
            // The initial box state mirrors the field, so the box is correct even before
            // enterStage runs.
            this.ignoreErrorsCheck.setSelected(isIgnoringErrors());
        }
        return this.ignoreErrorsCheck;
    }

    public String getName() {
        return "Specify Output";
    }

    public JComponent getComponent() {
        if (this.component == null) {
            // Built once: one growing column and three rows separated by 2dlu gaps, with the help
            // text in row 1, the picker in row 3 and the checkbox in row 5.
            this.component = new JPanel(new FormLayout(
                    "fill:default:grow", "default, 2dlu, default, 2dlu, default"));
            final CellConstraints cc = new CellConstraints();
            final JTextPane help = UIHelper.getHelpArea(
                    this.application.getMessage("outputstage.title", DEFAULT_OUTPUT_FILE_TEXT),
                    this.application.getMessage("outputstage.help", DEFAULT_HELP_TEXT));
            help.setName("outputhelp");
            this.component.add(help, cc.xy(1, 1));
            this.component.add(getOutputPicker(), cc.xy(1, 3));
            this.component.add(getIgnoreErrorsCheck(), cc.xy(1, 5));
            this.component.setName("outputpanel");
        }
        return this.component;
    }

    @Override
    public void enterStage(StandardizerState context) throws TransitionVetoException {
        blockNotifications = true;
        // The inputs are stored before the output file is set, so the later validity and
        // notification checks compare against this state's inputs.
        inputFiles = context.getInputFiles();
        lastSentNotifications = null;
        // These setters run with notifications blocked; the single updateNotifications call
        // afterwards reflects the final values.
        setOutputFile(context.getOutputFile());
        setOutputFormat(context.getOutputFormat());
        setIgnoringErrors(context.isIgnoringErrors());
        blockNotifications = false;
        updateNotifications();
    }

    @Override
    public void leaveStage(StandardizerState context) throws TransitionVetoException {
        context.setOutputFile(getOutputFile());
        context.setOutputFormat(getOutputFormat());
        context.setIgnoringErrors(isIgnoringErrors());
    }

    /**
     * Invalid when no file is chosen or the file equals any input file; File.equals compares
     * abstract pathnames, so "a.mrv" and its absolute form do not count as equal.
     */
    public boolean isValid() {
        if (getOutputFile() == null) {
            return false;
        }
        for (final File input : inputFiles) {
            if (getOutputFile().equals(input)) {
                return false;
            }
        }
        return true;
    }

    protected void updateNotifications() {
        if (blockNotifications) {
            return;
        }
        final List<Notification> notifications = new ArrayList<>();
        if (getOutputFile() != null) {
            boolean match = false;
            // Each matching input adds its own notification, numbered from 1; an output equal to
            // the second input yields "Input file 2".
            for (int i = 0; i < inputFiles.length; i++) {
                if (inputFiles[i].equals(getOutputFile())) {
                    notifications.add(new Notification("The Output file matches " +
                            "Input file " + (i + 1) + ". Select another Output file."));
                    match = true;
                }
            }
            // The existence warning appears only when no input matched, so an output equal to an
            // input shows only the match message.
            if (!match && getOutputFile().exists()) {
                notifications.add(new Notification("The selected Output file " +
                        "already exists!"));
            }
        } else {
            notifications.add(new Notification("No Output file specified. " +
                    "Specify an Output file."));
        }
        updateNotifications(notifications.toArray(new Notification[notifications.size()]));
    }

    /**
     * Runs when a file is picked in the component: it stores the file, then derives the format
     * from the active filter.
     */
    private final PropertyChangeListener filePickerListener = event -> {
        setOutputFile(getOutputPicker().getSelectedFile());
        // The format changes only when the active filter is a FileNameExtensionFilter with at
        // least one extension; a filter with extensions {"mrv", "mrvz"} sets "mrv". Any other
        // filter leaves the previous format.
        if (getOutputPicker().getFileChooser().getFileFilter() instanceof FileNameExtensionFilter) {
            final String[] extensions = ((FileNameExtensionFilter) getOutputPicker().getFileChooser().getFileFilter()).getExtensions();
            if (extensions != null && extensions.length > 0) {
                setOutputFormat(extensions[0]);
            }
        }
    };
}
