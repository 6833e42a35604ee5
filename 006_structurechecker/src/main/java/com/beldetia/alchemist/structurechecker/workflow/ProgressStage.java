/*
 * Confirms the structure checker settings, runs the check on a background thread while showing
 * live progress, and then lays out the results in tabs. enterStage keeps a clone of the wizard
 * state and builds an HTML confirmation page whose links jump to earlier stages of the flow.
 * startProgress creates a StructureCheckerTask, follows its property changes to drive the progress
 * label, and when the task ends updateResult fills the summary, text report, filterable report
 * view and output molecule views. cancelProgress asks the task to stop and waits for it before
 * moving to PostProgress. The lazily created Swing components are shared across runs, and
 * closeViews releases the file views before each new state or run.
 */
package com.beldetia.alchemist.structurechecker.workflow;

import beldetia.license.LicenseManager;
import beldetia.marvin.MolPrinter;

import com.beldetia.alchemist.framework.features.workflow.FlowControl;
import com.beldetia.alchemist.util.StreamHelper;
import com.beldetia.alchemist.util.UIHelper;
import com.beldetia.alchemist.util.collections.NullSelectionModel;
import com.beldetia.alchemist.util.marvin.MoleculeFileView;
import com.beldetia.alchemist.wizard.WizardApplication;
import com.beldetia.alchemist.wizard.stages.AbstractProgressStage;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

/**
 * Each getter below creates its component on first call and returns that same instance afterwards,
 * so listeners, filters and settings survive from one run to the next.
 */
public class ProgressStage extends AbstractProgressStage<StructureCheckerState> {

    private static final String RUN_STRUCTURE_CHECKER_TEXT = "Run Structure Checker";
    
    /**
     * These strings are both written as href values by enterStage and compared against in the
     * confirmation page's hyperlink listener, so both places must use the same constants.
     */
    private static final String INPUT_URL = "inputURL";
    private static final String CONFIG_URL = "configURL";
    private static final String OPTIONS_URL = "optionsURL";
    private static final String OUTPUT_URL = "outputURL";
    
    /**
     * Computed once when the class loads: the default display options of a fresh MolPrinter with
     * bit 0x1000 ORed in, later applied to the report view.
     */
    private static final int DEFAULT_FILE_VIEW_DISPLAY_OPTIONS = new MolPrinter().getDispopts() | 0x1000;

    private JPanel logViewContainer = null;
    
    private JPanel postProgressContent = null;
    private JTextPane preProgressContent = null;
    private JTextPane resultTextPane = null;
    
    /**
     * Task of the latest run; replaced by startProgress and read by updateResult, the progress
     * listener and cancelProgress.
     */
    private StructureCheckerTask checkerRunnable = null;
    
    /**
     * Holds what cloneState returned for the last state passed to enterStage, not the passed
     * object itself; equals against it decides whether a re-entry counts as a new state.
     */
    private StructureCheckerState state = null;
    
    private JTabbedPane resultsTab = null;
    private JPanel textReportPanel = null;
    private JTextPane textReportPane = null;
    
    /**
     * A fresh single-thread executor is made for each run and shut down right after the task is
     * submitted, so isTerminated turns true once that task finishes.
     */
    private ExecutorService executor = null;
    
    private MoleculeFileView primaryFileView = null;
    private MoleculeFileView secondaryFileView = null;
    private RuntimeLogViewComponent progressContent = null;
    private StructureCheckerResultFileView logFileView = null;
    
    private JToggleButton noFilterButton = null;
    private JToggleButton fixedFilterButton = null;
    private JToggleButton unfixedFilterButton = null;
    private JToggleButton issuesFilterButton = null;
    
    private final FlowControl<StructureCheckerState> flowControl;
    private final SketchDialogHandler dialogHandler;
    
    /**
     * Makes the four filter toggle buttons mutually exclusive; each button joins the group once,
     * when its getter first creates it.
     */
    private final ButtonGroup filterGroup = new ButtonGroup();
    
    /**
     * Shared by all four filter buttons. The action command is read back as a Filter constant
     * name; an unknown name makes valueOf throw, which is logged and leaves the current filter as
     * it was, while a null command falls back to the None filter.
     */
    private final Action toggleLogFilterAction = new AbstractAction() {
        private static final long serialVersionUID = -7925553613793928540L;
    
        @Override
        public void actionPerformed(final ActionEvent e) {
            if (e.getActionCommand() != null) {
                try {
                    StructureCheckerResultFileView.Filter filter = StructureCheckerResultFileView.Filter.valueOf(e.getActionCommand());
                    getLogFileView().setFilter(filter);
                } catch (IllegalArgumentException ex) {
                    Logger.getLogger(ProgressStage.class.getName()).log(Level.WARNING, "Invalid filter: " + e.getActionCommand(), ex);
                }
            } else {
                getLogFileView().setFilter(StructureCheckerResultFileView.Filter.None);
            }
        }
    };
    
    /**
     * Both molecule views are created here, before any results exist, and their labels are
     * switched on once for all later runs.
     */
    public ProgressStage(final WizardApplication<StructureCheckerState> application) {
        super(application);
        this.dialogHandler = new SketchDialogHandler(application.getApplicationFrame());
        this.flowControl = application.getFlowControl();
        getPrimaryFileView().setLabelVisible(true);
        getSecondaryFileView().setLabelVisible(true);
    }
    
    public String getName() {
        return RUN_STRUCTURE_CHECKER_TEXT;
    }
    
    /**
     * Logging in the runtime log view follows its visibility, so a hidden view does not keep
     * collecting log lines.
     */
    @Override
    protected void previewChanged(final boolean enabled) {
        super.previewChanged(enabled);
        getProgressContent().setLoggingEnabled(enabled);
        getProgressContent().setVisible(enabled);
    }
    
    @Override
    protected JTextPane getPreProgressContent() {
        if (preProgressContent == null) {
            preProgressContent = UIHelper.getHelpArea("");
            // When an href cannot be turned into a URL, getURL is null and the raw href text from
            // getDescription is compared instead. Targets are chosen by position in the flow's
            // stage list (0 to 3), so this relies on that list's order, and an index past its end
            // would throw.
            preProgressContent.addHyperlinkListener(e -> {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    String url = e.getURL() == null ? e.getDescription() : e.getURL().toString();
                    if (INPUT_URL.equals(url)) {
                        flowControl.setCurrentStage(flowControl.getAllStages().get(0));
                    } else if (CONFIG_URL.equals(url)) {
                        flowControl.setCurrentStage(flowControl.getAllStages().get(1));
                    } else if (OPTIONS_URL.equals(url)) {
                        flowControl.setCurrentStage(flowControl.getAllStages().get(2));
                    } else if (OUTPUT_URL.equals(url)) {
                        flowControl.setCurrentStage(flowControl.getAllStages().get(3));
                    }
                }
            });
            preProgressContent.setName("preprogresscontent");
        }
        return preProgressContent;
    }
    
    @Override
    protected JPanel getPostProgressContent() {
        if (postProgressContent == null) {
            postProgressContent = new JPanel(new BorderLayout());
            postProgressContent.add(getResultsComponent(), BorderLayout.CENTER);
            postProgressContent.setName("postprogresscontent");
            postProgressContent.setOpaque(false);
        }
        return postProgressContent;
    }
    
    protected JTextPane getResultsComponent() {
        if (resultTextPane == null) {
            resultTextPane = UIHelper.getHelpArea("");
            resultTextPane.setName("postprogresstextpane");
            resultTextPane.setOpaque(false);
            // The summary links select the tab that holds the matching file view. "output" also
            // selects the primary view, because updateResult loads the single output file into
            // that view.
            resultTextPane.addHyperlinkListener(e -> {
                if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    if ("accepted".equals(e.getDescription())) {
                        getPostProgressComponent().setSelectedComponent(getPrimaryFileView().getComponent());
                    } else if ("discarded".equals(e.getDescription())) {
                        getPostProgressComponent().setSelectedComponent(getSecondaryFileView().getComponent());
                    } else if ("output".equals(e.getDescription())) {
                        getPostProgressComponent().setSelectedComponent(getPrimaryFileView().getComponent());                    }
                }
            });
        }
        return resultTextPane;
    }
    
    protected JTextPane getTextReportPane() {
        if (textReportPane == null) {
            // Read-only plain text pane; updateResult fills it with the text report file when the
            // log mode is File.
            textReportPane = new JTextPane();
            textReportPane.setEditable(false);
        }
        return textReportPane;
    }
    
    protected JPanel getTextReportPanel() {
        if (textReportPanel ==  null) {
            textReportPanel = new JPanel(new BorderLayout());
            textReportPanel.add(new JScrollPane(getTextReportPane(),
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
        }
        return textReportPanel;
    }
    
    @Override
    protected JTabbedPane getPostProgressComponent() {
        if (resultsTab == null) {
            // Tabs sit at the bottom; updateResult removes them all and adds them again after each
            // run.
            resultsTab = new JTabbedPane(JTabbedPane.BOTTOM);
            resultsTab.setName("postprogresscomponent");
        }
        return resultsTab;
    }

    @Override
    public void enterStage(final StructureCheckerState state) {
        // On the first entry this.state is still null, so the check fails and the branch runs. A
        // new or changed state releases the old result files, returns to PreProgress and resets
        // the report filter to All.
        if (!state.equals(this.state)) {
            closeViews();
            this.state = state.cloneState();
            setProgressState(ProgressState.PreProgress);
            getLogFileView().setFilter(StructureCheckerResultFileView.Filter.None);
            getNoFilterButton().setSelected(true);
        } else {
            // Sets PreProgress again only when it is already the current state, which shows the
            // confirmation view again and resends its notice. Post-progress results stay untouched.
            if (ProgressState.PreProgress.equals(getProgressState())) {
                setProgressState(ProgressState.PreProgress);
            }
        }
        // The Fixed and Unfixed filters are hidden when the checker mode is NoFix and shown again
        // for any other mode.
        getFixedFilterButton().setVisible(!OptionsStage.CheckerMode.NoFix.equals(state.getCheckerMode()));
        getUnfixedFilterButton().setVisible(!OptionsStage.CheckerMode.NoFix.equals(state.getCheckerMode()));

        // Every section ends the previous paragraph and opens a link. The first use therefore
        // leaves an empty leading paragraph.
        final String separator = "</p><p><a href=\"";
        
        StringBuilder preText = new StringBuilder("<html><h1>Confirmation</h1>" + separator);
        preText.append(INPUT_URL);
        preText.append("\"><b>Input files:</b></a> <ul>");
        
        // Each input path is followed by a line break inside the list; with no input files the
        // list stays empty.
        for (File inputFile : state.getInputFiles()) {
            preText.append(inputFile.getAbsolutePath());
            preText.append("<br>");
        }
        preText.append("</ul>");
        // Operation mode and Report both link back to the options stage, while Output and Ignore
        // errors link to the output stage.
        preText.append(separator);
        preText.append(OPTIONS_URL);
        preText.append("\"><b>Operation mode:</b></a> ");
        switch (state.getCheckerMode()) {
            case Automatic:
                preText.append("Automatic");
                break;
            case FixAndAsk:
                preText.append("Fix and ask");
                break;
            case Manual:
                preText.append("Manual");
                break;
            default:
                preText.append("Check only");
        }
        preText.append(separator);
        preText.append(OPTIONS_URL);
        preText.append("\"><b>Report:</b></a> ");
        switch (state.getLogMode()) {
            case Field:
                // Field mode names the three fields in the order original results, applied fixers,
                // final results.
                preText.append("Save to fields '");
                preText.append(state.getOriginalResultsFieldName());
                preText.append("', '");
                preText.append(state.getAppliedFixersFieldName());
                preText.append("', '");
                preText.append(state.getFinalResultsFieldName());
                preText.append('\'');
                break;
            case File:
                preText.append("Save to file '");
                preText.append(state.getLogFile().getAbsolutePath());
                preText.append('\'');
                break;
            default:
                preText.append("No report");
        }
        preText.append(separator);
        preText.append(OUTPUT_URL);
        preText.append("\"><b>Output:</b></a> ");
        switch (state.getOutputMode()) {
            case Separated:
                preText.append("<ul>Accepted structures: ");
                preText.append(state.getAcceptedFile().getAbsolutePath());
                preText.append("<br>Discarded structures: ");
                preText.append(state.getDiscardedFile().getAbsolutePath());
                preText.append("</ul>");
                break;
            default:
                // Uses getPath, so a file given by a relative path is shown relative here, while
                // every other path on this page uses getAbsolutePath.
                preText.append(state.getOutputFile().getPath());
                break;
        }
        preText.append(separator);
        preText.append(OUTPUT_URL);
        preText.append("\"><b>Ignore errors:</b></a> ");
        preText.append(state.isIgnoreErrors() ? "yes" : "no");
        preText.append("</p>");
        preText.append("</html>");
        
        // Replaces the whole page on each entry, so the text always reflects the state passed to
        // this call.
        getPreProgressContent().setText(preText.toString());
    }
    
    @Override
    protected RuntimeLogViewComponent getProgressContent() {
        if (progressContent == null) {
            progressContent = new RuntimeLogViewComponent();
            // Padding of 10 pixels on every side except the bottom.
            progressContent.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        }
        return progressContent;
    }

    /**
     * Gives the report view, which shows three rows of molecules.
     */
    private StructureCheckerResultFileView getLogFileView() {
        if (logFileView == null) {
            logFileView = new StructureCheckerResultFileView(3);
            logFileView.setDispOpts(DEFAULT_FILE_VIEW_DISPLAY_OPTIONS);
        }
        return logFileView;
    }

    /**
     * The anonymous subclass hooks the first build of the table container: while tableContainer is
     * still null, the table gets a NullSelectionModel and manual key scrolling is enabled before
     * the superclass builds the container. Later calls skip this setup.
     */
    private MoleculeFileView getPrimaryFileView() {
        if (primaryFileView == null) {
            primaryFileView = new MoleculeFileView(4, 4) {
                @Override
                protected JPanel getTableContainer() {
                    if (tableContainer == null) {
                        getTable().setSelectionModel(new NullSelectionModel());
                        getManualScrollKeyAdapter().enable();
                    }
                    return super.getTableContainer();
                }
            };
        }
        return primaryFileView;
    }

    /**
     * Same setup as the primary view; it holds the discarded structures in Separated output mode.
     */
    private MoleculeFileView getSecondaryFileView() {
        if (secondaryFileView == null) {
            secondaryFileView = new MoleculeFileView(4, 4) {
                @Override
                protected JPanel getTableContainer() {
                    if (tableContainer == null) {
                        getTable().setSelectionModel(new NullSelectionModel());
                        getManualScrollKeyAdapter().enable();
                    }
                    return super.getTableContainer();
                }
            };
        }
        return secondaryFileView;
    }
    
    private JToggleButton getNoFilterButton() {
        if (noFilterButton == null) {
            noFilterButton = new JToggleButton(toggleLogFilterAction);
            filterGroup.add(noFilterButton);
            noFilterButton.setText("All");
            // The action command is the enum constant's toString, which the shared filter action
            // reads back with valueOf; this works as long as toString yields the constant name.
            noFilterButton.setActionCommand(StructureCheckerResultFileView.Filter.None.toString());
        }
        return noFilterButton;
    }
    
    private JToggleButton getFixedFilterButton() {
        if (fixedFilterButton == null) {
            fixedFilterButton = new JToggleButton(toggleLogFilterAction);
            filterGroup.add(fixedFilterButton);
            fixedFilterButton.setText("Fixed");
            fixedFilterButton.setActionCommand(StructureCheckerResultFileView.Filter.Fixed.toString());
        }
        return fixedFilterButton;
    }
    
    private JToggleButton getUnfixedFilterButton() {
        if (unfixedFilterButton == null) {
            unfixedFilterButton = new JToggleButton(toggleLogFilterAction);
            filterGroup.add(unfixedFilterButton);
            unfixedFilterButton.setText("Unfixed");
            unfixedFilterButton.setActionCommand(StructureCheckerResultFileView.Filter.Unfixed.toString());
        }
        return unfixedFilterButton;
    }
    
    private JToggleButton getIssuesFilterButton() {
        if (issuesFilterButton == null) {
            issuesFilterButton = new JToggleButton(toggleLogFilterAction);
            filterGroup.add(issuesFilterButton);
            issuesFilterButton.setText("Had Issues");
            issuesFilterButton.setActionCommand(StructureCheckerResultFileView.Filter.HasIssues.toString());
        }
        return issuesFilterButton;
    }

    /**
     * The table header is added on its own at the top, the report table fills the center, and the
     * filter bar goes at the bottom.
     */
    private JPanel getLogViewContainer() {
        if (logViewContainer == null) {
            logViewContainer = new JPanel(new BorderLayout());
            logViewContainer.add(getLogFileView().getTable().getTableHeader(), BorderLayout.NORTH);
            logViewContainer.add(getLogFileView().getComponent(), BorderLayout.CENTER);

            // Column 1 holds the label, columns 3, 5, 7 and 9 hold the buttons with 4dlu gaps
            // between them, and column 10 grows to take any spare width.
            FormLayout layout = new FormLayout(
                    "pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, fill:pref:grow", "pref");

            // Grouping the button columns gives all four buttons the width of the widest.
            layout.setColumnGroups(new int[][] { { 3,5, 7, 9 } });

            JPanel panel = new JPanel(layout);
            panel.setBackground(new Color(242, 242, 189));
            panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            CellConstraints cc = new CellConstraints();
            panel.add(new JLabel("Select a filter to narrow the results: "), cc.xy(1, 1));
            panel.add(getNoFilterButton(), cc.xy(3, 1));
            panel.add(getIssuesFilterButton(), cc.xy(5, 1));
            panel.add(getFixedFilterButton(), cc.xy(7, 1));
            panel.add(getUnfixedFilterButton(), cc.xy(9, 1));
            
            // Replaces the border set a few lines above, leaving 10-pixel side padding.
            panel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

            logViewContainer.add(panel, BorderLayout.SOUTH);
        }
        return logViewContainer;
    }

    /**
     * Builds the results after a run. It runs on the executor thread, so every change to the text
     * pane, the file views and the tab pane is handed to the Swing thread. Tabs are queued in the order Summary, Text Report,
     * Report, then Accepted/Discarded or Output. Because invokeLater runs tasks in the order they
     * were posted, the tabs appear in that same order. The first queued task clears the old tabs.
     */
    protected void updateResult() {
        StringBuilder resultStringBuilder = new StringBuilder(
                "<html><head><style>a{color:black;}</style></head><body><h1>Summary</h1>");

        // Each summary line becomes a paragraph. When a colon appears after the first character,
        // the text up to and including the first colon is bolded: "Checked: 12" becomes
        // "<p><b>Checked:</b> 12</p>". A line with no colon, or one that starts with a colon,
        // stays plain.
        for (String summaryLine : checkerRunnable.getSummaryLog().split("\\n")) {
            resultStringBuilder.append("<p>");
    
            if (summaryLine.indexOf(':') > 0) {
                resultStringBuilder.append("<b>");
                resultStringBuilder.append(summaryLine.replaceFirst(":", ":</b>"));
            } else {
                resultStringBuilder.append(summaryLine);
            }
    
            resultStringBuilder.append("</p>");
        }

        switch (state.getOutputMode()) {
            case Separated:
                resultStringBuilder.append("<p><b>Accepted structures: </b>");
                resultStringBuilder.append(checkerRunnable.getAcceptedMoleculeCount());
                resultStringBuilder.append(",  ");
                resultStringBuilder.append(checkerRunnable.getAcceptedWithErrorsCount());
                resultStringBuilder.append(" accepted manually with error, in file <a href=\"accepted\">");
                resultStringBuilder.append(state.getAcceptedFile().getAbsolutePath());
                resultStringBuilder.append("</a></p>");
                resultStringBuilder.append("<p><b>Discarded structures: </b>");
                resultStringBuilder.append(checkerRunnable.getDiscardedMoleculeCount());
                resultStringBuilder.append(",  in file <a href=\"discarded\">");
                resultStringBuilder.append(state.getDiscardedFile().getAbsolutePath());
                resultStringBuilder.append("</a></p>");
                break;
            default:
                resultStringBuilder.append("<p><b>Output structures: </b>");
                // Outside Separated mode both groups go to one file, so the count shown is their
                // sum: 7 accepted and 3 discarded show as 10.
                resultStringBuilder.append(
                        checkerRunnable.getAcceptedMoleculeCount() + checkerRunnable.getDiscardedMoleculeCount());
                resultStringBuilder.append(",  in file  <a href=\"output\">");
                resultStringBuilder.append(state.getOutputFile().getAbsolutePath());
                resultStringBuilder.append("</a></p>");
                break;
        }
        if (checkerRunnable.isCanceled()) {
            // Structures left unprocessed are the total minus the current index: 100 counted with
            // index 40 reports "60 structures are not checked and not exported". A value of 1 uses
            // the singular, and 0 or less adds no count.
            long skipped = checkerRunnable.getMoleculeCount() - checkerRunnable.getCurrentMoleculeIndex();
            resultStringBuilder.append("<p>Progress has been cancelled. ");
            if (skipped > 0) {
                resultStringBuilder.append(skipped);
                resultStringBuilder.append(skipped > 1 ? " structures" : " structure");
                resultStringBuilder.append(" are not checked and not exported.");
            }
        } else {
            resultStringBuilder.append("<p>Progress completed successfully.</p>");
        }
        resultStringBuilder.append("</body></html>");

        // The page is built off the Swing thread and only handed over at the end; the builder is
        // never changed after this point.
        SwingUtilities.invokeLater(() -> getResultsComponent().setText(resultStringBuilder.toString()));

        SwingUtilities.invokeLater(() -> {
            getPostProgressComponent().removeAll();
            getPostProgressComponent().addTab("Summary", getPostProgressContent());
        });
        
        // The report file is read on the executor thread. If reading fails, the warning is logged,
        // whatever was read so far is kept, and the Text Report tab is still added; the reader is
        // closed in every case.
        if (OptionsStage.LogMode.File.equals(state.getLogMode())) {
            BufferedReader in = null;
            StringBuilder report = new StringBuilder();
            try {
                in = new BufferedReader(new FileReader(state.getLogFile()));
                String line = null;
                while ((line = in.readLine()) != null) {
                    report.append(line).append('\n');
                }
            } catch (IOException e) {
                Logger.getLogger(ProgressStage.class.getName()).log(Level.WARNING, "Can not read report file.", e);
            } finally {
                StreamHelper.close(in);
            }
            
            SwingUtilities.invokeLater(() -> {
                getTextReportPane().setText(report.toString());
                getPostProgressComponent().addTab("Text Report", getTextReportPanel());
            });
        }
        
        final File logFile = checkerRunnable.getLogFile();
        if (logFile != null) {
            // The filtered index map is set right away on the executor thread, ahead of the queued
            // setFile that loads the log into the view.
            getLogFileView().setFilteredIndexMap(checkerRunnable.getFilteredIndexMap());
            SwingUtilities.invokeLater(() -> {
                getLogFileView().setFile(logFile);
                // All three fixing modes show the check-and-fix layout; any other mode shows
                // check-only.
                switch (state.getCheckerMode()) {
                    case Automatic:
                    case FixAndAsk:
                    case Manual:
                        getLogFileView().setViewMode(StructureCheckerResultFileView.ViewMode.CheckAndFix);
                        break;
                    default:
                        getLogFileView().setViewMode(StructureCheckerResultFileView.ViewMode.CheckOnly);
                }
                getPostProgressComponent().addTab("Report", getLogViewContainer());
            });
        }
        
        // Separated mode loads accepted structures into the primary view and discarded ones into
        // the secondary view; otherwise the single output file goes into the primary view.
        if (OutputStage.OutputMode.Separated.equals(state.getOutputMode())) {
            SwingUtilities.invokeLater(() -> {
                getPrimaryFileView().setFile(state.getAcceptedFile());
                getSecondaryFileView().setFile(state.getDiscardedFile());
                getPostProgressComponent().addTab("Accepted", getPrimaryFileView().getComponent());
                getPostProgressComponent().addTab("Discarded", getSecondaryFileView().getComponent());
            });
        } else {
            SwingUtilities.invokeLater(() -> {
                getPrimaryFileView().setFile(state.getOutputFile());
                getPostProgressComponent().addTab("Output", getPrimaryFileView().getComponent());
            });
        }
    }

    /**
     * Synchronized together with cancelProgress, so a start and a cancel never overlap. Without a
     * Structure Checker license it returns at once and nothing changes.
     */
    public synchronized void startProgress() {
        if (!LicenseManager.isLicensed("Structure Checker")) {
            return;
        }
        
        // Blocks with no time limit until the previous run's task has ended; an interrupt ends the
        // wait and is dropped.
        if (executor != null && !executor.isTerminated()) {
            try {
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {}
        }
        
        // Releases the previous run's result files before the views are reused.
        closeViews();
        
        getLogFileView().setFilter(StructureCheckerResultFileView.Filter.None);
        getNoFilterButton().setSelected(true);

        // Every mode except NoFix uses the comparing layout in the live log and check-and-fix in
        // the report view.
        getProgressContent().setComparingViewMode(!OptionsStage.CheckerMode.NoFix.equals(state.getCheckerMode()));
        getLogFileView().setViewMode(OptionsStage.CheckerMode.NoFix.equals(state.getCheckerMode())
                ? StructureCheckerResultFileView.ViewMode.CheckOnly
                : StructureCheckerResultFileView.ViewMode.CheckAndFix);

        // The listener is attached before the task starts, so the first count and index events
        // reach the progress label.
        checkerRunnable = new StructureCheckerTask(state, dialogHandler, getProgressContent());
        checkerRunnable.getPropertyChangeSupport().addPropertyChangeListener(progressListener);

        // Progress is set before the task is submitted, so the running view is in place before any
        // background update.
        setProgressState(ProgressState.Progress);

        executor = Executors.newSingleThreadExecutor();
        // The finally block makes sure results are built and the stage moves to PostProgress even
        // when the task throws. Both steps start on the executor thread; the move to PostProgress
        // is handed to the Swing thread.
        executor.execute(() -> {
            try {
                checkerRunnable.run();
            } catch (Exception e) {
                Logger.getLogger(ProgressStage.class.getName()).log(Level.SEVERE, "Unhandled exception", e);
            } finally {
                updateResult();
                SwingUtilities.invokeLater(() -> setProgressState(ProgressState.PostProgress));
            }
        });

        // shutdown lets the submitted task run to the end but accepts no more tasks; isTerminated
        // becomes true once the task finishes.
        executor.shutdown();
    }

    public synchronized void cancelProgress() {
        if (checkerRunnable != null) {
            checkerRunnable.cancel();
            // Removing the listener stops late progress events from overwriting the
            // "Cancelling..." text.
            checkerRunnable.getPropertyChangeSupport().removePropertyChangeListener(progressListener);
            getProgressLabel().setText("Cancelling...");
        }
        // Blocks the caller until the task has stopped; an interrupt ends the wait and is dropped.
        if (executor != null && !executor.isTerminated()) {
            try {
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {}
        }
        // The task's own finally block also queues a move to PostProgress, so this state is set
        // here and again later on the Swing thread.
        setProgressState(ProgressState.PostProgress);
    }
    
    /**
     * Called on a new or changed state and before each run, so a view never keeps an earlier run's
     * file open once new results are loaded.
     */
    public void closeViews() {
        getPrimaryFileView().close();
        getSecondaryFileView().close();
        getLogFileView().close();
    }

    private final PropertyChangeListener progressListener = evt -> {
        // Only Long values are handled; events with any other new value are ignored.
        if (evt.getNewValue() instanceof Long) {
            if (StructureCheckerTask.MOLECULE_COUNT.equals(evt.getPropertyName())) {
                // The total count becomes the progress maximum, and the label shows the counting
                // text until the first index event arrives.
                getProgressLabel().setMaximum((Long) evt.getNewValue());
                getProgressLabel().setText("Counting input structures: " + evt.getNewValue());
            } else if (StructureCheckerTask.CURRENT_MOLECULE_INDEX.equals(evt.getPropertyName())) {
                getProgressLabel().setValue((Long) evt.getNewValue());

                StringBuilder positionSB = new StringBuilder();

                // Only Automatic and FixAndAsk are described as fixing here; Manual and every
                // other mode fall to "Checking structures".
                switch (state.getCheckerMode()) {
                    case Automatic:
                    case FixAndAsk:
                        positionSB.append("Checking and fixing structures");
                        break;
                    default:
                        positionSB.append("Checking structures");
                        break;
                }

                // With Automatic mode at 40 of 100 this gives "Checking and fixing structures
                // (40/100)", and an estimate is appended only when it is greater than zero.
                positionSB.append(" (");
                positionSB.append(getProgressLabel().getValue());
                positionSB.append('/');
                positionSB.append(getProgressLabel().getMaximum());
                positionSB.append(')');
                
                long estimatedTimeLeft = checkerRunnable.getEstimatedTimeLeft();
                if (estimatedTimeLeft > 0) {
                    positionSB.append(" - Estimated time left: ");
                    positionSB.append(getEstimatedTimeMessage(estimatedTimeLeft));
                }
                
                getProgressLabel().setText(positionSB.toString());
            }
        }
    };
}
