/*
 * Runs the last step of the standardizer wizard: it shows a confirmation page, runs a
 * StandardizerTask on a background thread, and then shows the results in tabs. enterStage copies
 * the incoming state only when it differs from the copy already held, and then resets the views.
 * startProgress builds a fresh task from that copy, wires its progress events to the progress
 * label and hands it to a single-thread executor. When the task ends, the summary, errors, output
 * and report views are filled on the event dispatch thread. Every view is created lazily by its
 * getter and reused across runs, and closeViews resets them between runs.
 */
package com.beldetia.alchemist.standardizer.workflow;

import beldetia.marvin.MolPrinter;

import com.beldetia.alchemist.framework.features.workflow.FlowControl;
import com.beldetia.alchemist.framework.features.workflow.TransitionVetoException;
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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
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

public class ProgressStage extends AbstractProgressStage<StandardizerState> {

	private static final String RUN_STANDARDIZER_TEXT = "Run Standardizer";

	private static final String INPUT_URL = "inputURL";

	private static final String CONFIG_URL = "configURL";
	
	private static final String OUTPUT_URL = "outputURL";

	/**
	 * Takes the default display options of a new MolPrinter and sets the 0x1000 bit as well; the
	 * report view uses this value.
	 */
	private static final int DEFAULT_FILE_VIEW_DISPLAY_OPTIONS = new MolPrinter().getDispopts() | 0x1000;
	
	/**
	 * A private copy made in enterStage. It is compared with each incoming state to decide whether
	 * the views must be reset, and startProgress and updateResult read from it.
	 */
	private StandardizerState state = null;

	/**
	 * Replaced on every startProgress. The progress listener and updateResult read counts, errors
	 * and the log file from the most recent task.
	 */
	private StandardizerTask runnable = null;

	/**
	 * A new executor is made for each run and shut down right after the task is submitted, so
	 * isTerminated turns true once that task ends.
	 */
	private ExecutorService executor = null;

	private JTextPane preProgressContent = null;

	private JTabbedPane postProgressContent = null;

	private JTextPane postProgressText = null;

	private JTextPane postProgressErrors = null;

	private MoleculeFileView outputFileView = null;
	
	private StandardizerResultFileView resultFileView = null;
			
	private RuntimeLogViewComponent progressContent = null;

	private JPanel logViewContainer = null;

	private JToggleButton noFilterButton = null;

	private JToggleButton changedFilterButton = null;

	private JToggleButton unchangedFilterButton = null;

	private final ButtonGroup filterGroup = new ButtonGroup();

	private final FlowControl<StandardizerState> flowControl;
	
	private final WizardApplication<StandardizerState> app;

	/**
	 * Shared by the three filter toggle buttons, whose action commands are Filter constant names.
	 * A null command falls back to None; an unknown name is logged and leaves the current filter
	 * in place.
	 */
	private final Action toggleLogFilterAction = new AbstractAction() {

		private static final long serialVersionUID = -2872251768790338843L;

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand() != null) {
				try {
					StandardizerResultFileView.Filter filter = StandardizerResultFileView.Filter.valueOf(e.getActionCommand());
					getResultFileView().setFilter(filter);
				} catch (IllegalArgumentException ex) {
					Logger.getLogger(ProgressStage.class.getName()).log(Level.WARNING, "Invalid filter: " + e.getActionCommand(), ex);
				}
			} else {
				getResultFileView().setFilter(StandardizerResultFileView.Filter.None);
			}

		}

	};

	/**
	 * Ignores events whose new value is not a Long. A MOLECULE_COUNT event sets the label maximum,
	 * and each CURRENT_MOLECULE_INDEX event sets its value, giving for example "Standardizing
	 * structures (5/20)". The time estimate is appended only when it is positive.
	 */
	private final PropertyChangeListener progressListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {			
			if (evt.getNewValue() instanceof Long) {
				if (StandardizerTask.MOLECULE_COUNT.equals(evt.getPropertyName())) {
					getProgressLabel().setMaximum((long) evt.getNewValue());
					getProgressLabel().setText("Counting input structures: " + evt.getNewValue());
				} else if (StandardizerTask.CURRENT_MOLECULE_INDEX.equals(evt.getPropertyName())) {
					getProgressLabel().setValue((long) evt.getNewValue());

					final StringBuilder builder = new StringBuilder("Standardizing structures (");
					builder.append(getProgressLabel().getValue()).append('/').append(getProgressLabel().getMaximum()).append(')');
					final long time = runnable.getEstimatedTimeLeft();
					if (time > 0) {
						builder.append(" - Estimated time left: ").append(getEstimatedTimeMessage(time));
					}
					getProgressLabel().setText(builder.toString());
				}
			}
		}
	};
		
	public ProgressStage(WizardApplication<StandardizerState> app) {
		super(app);
		this.app = app;
		flowControl = app.getFlowControl();
	}	

	public String getName() {
		return RUN_STANDARDIZER_TEXT;
	}
	
	@Override
	public void enterStage(final StandardizerState state) throws TransitionVetoException {
		// On first entry this.state is null, so a state that is not null does not equal it and the
		// reset branch runs. A state equal to the held copy keeps the previous results, and only
		// re-applies the PreProgress state when the stage is already in it.
		if (!state.equals(this.state)) {
			closeViews();
			this.state = new StandardizerState(state);
			setProgressState(ProgressState.PreProgress);
			getResultFileView().setFilter(StandardizerResultFileView.Filter.None);
			getNoFilterButton().setSelected(true);
		} else if (ProgressState.PreProgress.equals(getProgressState())) {
			setProgressState(ProgressState.PreProgress);
		}

		// The anchors use the bare INPUT_URL and OUTPUT_URL keys, which the hyperlink listener in
		// getPreProgressContent turns into jumps to earlier stages. The "Ignore errors" link also
		// uses OUTPUT_URL.
		final StringBuilder builder = new StringBuilder("<html><h1>Confirmation</h1>");
		//Input
		builder.append("<p><a href=\"").append(INPUT_URL).append("\"><b>Input files:</b></a> <ul>");
		for (final File inputFile : state.getInputFiles()) {
			builder.append(inputFile.getAbsolutePath()).append("<br>");
		}
		builder.append("</ul>");
		builder.append("</p><p><a href=\"").append(OUTPUT_URL).append("\"><b>Output:</b></a> ").append(state.getOutputFile().getPath());
		builder.append("</p><p><a href=\"").append(OUTPUT_URL).append("\"><b>Ignore errors:</b></a> ").append(state.isIgnoringErrors() ? "yes" : "no").append("</p>");
		builder.append("</html>");
		
		getPreProgressContent().setText(builder.toString());
	}
		
	/**
	 * Called once per run on the event dispatch thread, after the task has finished. It fills the
	 * Summary tab and points the Output and Report views at the run's files.
	 */
	private void updateResult() {
		//Errors
		List<Throwable> errors = runnable.getErrors();
		// The base tabs are Summary, Output and Report, so three tabs; the Errors tab sits at
		// index 1. When a run has no errors but the pane has four tabs from an earlier run, the
		// Errors tab is removed.
		if (errors.isEmpty()) {
			if (getPostProgressContent().getTabCount() > 3) {
				getPostProgressContent().removeTabAt(1);
			}
		} else {
			StringBuilder errorBuilder = new StringBuilder("<html><body><pre>");
			for (int i = 0; i < errors.size(); i++) {
				StringWriter stringWriter = new StringWriter();
				PrintWriter writer = new PrintWriter(stringWriter);
				errors.get(i).printStackTrace(writer);
				StreamHelper.close(writer);
				// Escapes '<' so that text such as generic types in stack traces is not parsed as
				// HTML tags inside the pre block.
				errorBuilder.append(stringWriter.toString().replaceAll("<", "&lt;"));
				StreamHelper.close(stringWriter);
			}
			errorBuilder.append("</pre></body></html>");
			getPostProgressErrors().setText(errorBuilder.toString());
			// Inserts the Errors tab only when it is not already there, so repeated runs with
			// errors never add a second one.
			if (getPostProgressContent().getTabCount() < 4) {
				getPostProgressContent().insertTab("Errors", null, new JScrollPane(getPostProgressErrors()), "List of errors occurred", 1);
			}
		}

		//Messages
		final StringBuilder builder = new StringBuilder("<html><head><style>a{color:black;}</style></head><body>");
		
		builder.append("<h1>Summary</h1>");
		// The file count decides the plural: one input file prints "file" and two print "files".
		builder.append("<p><b>Input structures: </b>").append(runnable.getMoleculeCount()).append(", in ").append(state.getInputFiles().length).append(" file").append(state.getInputFiles().length > 1 ? "s" : "").append("</p>" );
		builder.append("<p><b>Standardized structures: </b>").append(runnable.getStandardizedMolecules()).append("</p>" );
		// The output count is the task's current molecule index, which is the number of structures
		// reached before the run ended.
		builder.append("<p><b>Output structures: </b>").append(runnable.getCurrentMoleculeIndex()).append(",  in file  <a href=\"").append("output").append("\">").append(state.getOutputFile().getAbsolutePath()).append("</a></p>" );
	
		if (runnable.isCanceled()) {
			// For example, with 100 structures counted and a cancel at index 40, this prints "60
			// structures are not standardized and not exported."
			final long missed = runnable.getMoleculeCount() - runnable.getCurrentMoleculeIndex();
			builder.append("<p>Progress has been cancelled. ");
			if (missed > 0) {
				builder.append(missed).append(missed > 1 ? " structures" : " structure").append(" are not standardized and not exported.");
			}
		} else {
			builder.append("<p>Progress completed successfully.</p>");
		}
		builder.append("</body></html>");
		getPostProgressText().setText(builder.toString());
		// The output view shows the written file, and the report view shows the task's log file
		// through its filtered index map, which the Changed and Unchanged filters use.
		getOutputFileView().setFile(state.getOutputFile());
		getResultFileView().setFile(runnable.getLogFile());
		getResultFileView().setFilteredIndexMap(runnable.getFilteredIndexMap());

	}

	public void startProgress() {
		
		// Without a license the call returns at once, and the stage and its views stay as they
		// were.
		if (!app.isLicensed()) {
			return;
		}
		
		// Blocks until a previous run's thread has ended, so two tasks never write at once. An
		// interrupt ends the wait early and is ignored.
		if (executor != null && !executor.isTerminated()) {
			try {
				executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
			} catch (InterruptedException ex) {
			}
		}

		closeViews();		
		getResultFileView().setFilter(StandardizerResultFileView.Filter.None);
		getNoFilterButton().setSelected(true);
		
		// The task is built from the stage's own state copy. It receives the log view and the
		// listener before it is submitted, so its first progress events are not lost.
		runnable = new StandardizerTask(state);
		runnable.setLogView(getProgressContent());
		runnable.getPropertyChangeSupport().addPropertyChangeListener(progressListener);
		setProgressState(ProgressState.Progress);
		executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> {
			try {
				runnable.run();					
			} catch (Exception ex) {
				Logger.getLogger(ProgressStage.class.getName()).log(Level.SEVERE, "Unhandled exception", ex);
			} finally {
				// Runs in finally so the summary and post-progress view appear whether the task
				// completed, was cancelled or threw; the views change on the event dispatch thread.
				SwingUtilities.invokeLater(() -> {
					updateResult();
					setProgressState(ProgressState.PostProgress);
				});
			}
		});
		// Lets the executor's only thread exit after this one task, so later isTerminated checks
		// can detect that the run has ended.
		executor.shutdown();
	}
	
	public void cancelProgress() {
		if (runnable != null) {
			runnable.cancel();
			// Detaching the listener keeps late progress events from overwriting the
			// "Cancelling..." text.
			runnable.getPropertyChangeSupport().removePropertyChangeListener(progressListener);
			getProgressLabel().setText("Cancelling...");
		}
		// Blocks the calling thread until the task thread has finished; its updateResult call
		// follows on the event dispatch thread.
		if (executor != null && !executor.isTerminated()) {
			try {
				// Blocks the calling thread until the task thread exits. An interrupt is swallowed
				// and processing goes on.
				executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
			} catch (InterruptedException ex) {
			}			
		}
		// Switches to the results view at once; the updateResult call posted by the task thread
		// then fills it and sets the same state again.
		setProgressState(ProgressState.PostProgress);		
	}

	@Override
	protected RuntimeLogViewComponent getProgressContent() {
		if (progressContent == null) {
			progressContent = new RuntimeLogViewComponent();
			progressContent.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		}
		return progressContent;
	}

	@Override
	protected JTextPane getPreProgressContent() {
		if (preProgressContent == null) {
			preProgressContent = UIHelper.getHelpArea("");
			preProgressContent.addHyperlinkListener((HyperlinkEvent e) -> {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					// Uses the description when a bare key such as "inputURL" cannot be parsed
					// into a URL. The keys map by position to the first three stages of the flow,
					// so this depends on the stage order.
					final String url = e.getURL() == null ? e.getDescription() : e.getURL().toString();
					if (INPUT_URL.equals(url)) {
						flowControl.setCurrentStage(flowControl.getAllStages().get(0));
					} else if (CONFIG_URL.equals(url)) {
						flowControl.setCurrentStage(flowControl.getAllStages().get(1));
					} else if (OUTPUT_URL.equals(url)) {
						flowControl.setCurrentStage(flowControl.getAllStages().get(2));
					}
				}
			});
			preProgressContent.setName("preprogresscontent");
		}
		return preProgressContent;
	}

	@Override
	protected JTabbedPane getPostProgressContent() {
		if (postProgressContent == null) {
			postProgressContent = new JTabbedPane(JTabbedPane.BOTTOM);
            postProgressContent.setBorder(null);
			// The tab order Summary, Output, Report is what updateResult's tab-count checks and
			// its Errors insertion at index 1 rely on.
			postProgressContent.addTab("Summary", new JScrollPane(getPostProgressText()));
			postProgressContent.setName("postprogresscontent");
            postProgressContent.addTab("Output", getOutputFileView().getComponent());
			postProgressContent.addTab("Report", getLogViewContainer());
		}
		return postProgressContent;
	}

	private JPanel getLogViewContainer() {
		if (logViewContainer == null) {
			logViewContainer = new JPanel(new BorderLayout());
			// The table header is added to the NORTH region on its own, above the result
			// component.
			logViewContainer.add(getResultFileView().getTable().getTableHeader(), BorderLayout.NORTH);
			logViewContainer.add(getResultFileView().getComponent(), BorderLayout.CENTER);
			final FormLayout layout = new FormLayout("pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, fill:pref:grow", "pref");
			// Groups columns 3, 5 and 7 so that the three filter buttons get the same width.
			layout.setColumnGroups(new int[][]{{3, 5, 7}});
			JPanel panel = new JPanel(layout);
			panel.setBackground(new Color(242, 242, 189));
			panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			final CellConstraints cc = new CellConstraints();
			panel.add(new JLabel("Select a filter to narrow the results: "), cc.xy(1, 1));
			panel.add(getNoFilterButton(), cc.xy(3, 1));
			panel.add(getChangedFilterButton(), cc.xy(5, 1));
			panel.add(getUnchangedFilterButton(), cc.xy(7, 1));
			// This border replaces the one set a few lines above.
			panel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

			logViewContainer.add(panel, BorderLayout.SOUTH);
		}
		return logViewContainer;
	}

	private JToggleButton getNoFilterButton() {
		if (noFilterButton == null) {
			noFilterButton = new JToggleButton(toggleLogFilterAction);
			// Sharing filterGroup keeps exactly one of All, Changed and Unchanged selected;
			// enterStage and startProgress reselect All when they reset the filter.
			filterGroup.add(noFilterButton);
			noFilterButton.setText("All");
			// The command is the enum name, which toggleLogFilterAction turns back into a Filter
			// using valueOf.
			noFilterButton.setActionCommand(StandardizerResultFileView.Filter.None.toString());
		}
		return noFilterButton;
	}

	private JToggleButton getChangedFilterButton() {
		if (changedFilterButton == null) {
			changedFilterButton = new JToggleButton(toggleLogFilterAction);
			filterGroup.add(changedFilterButton);
			changedFilterButton.setText("Changed");
			changedFilterButton.setActionCommand(StandardizerResultFileView.Filter.Changed.toString());
		}
		return changedFilterButton;
	}

	private JToggleButton getUnchangedFilterButton() {
		if (unchangedFilterButton == null) {
			unchangedFilterButton = new JToggleButton(toggleLogFilterAction);
			filterGroup.add(unchangedFilterButton);
			unchangedFilterButton.setText("Unchanged");
			unchangedFilterButton.setActionCommand(StandardizerResultFileView.Filter.Unchanged.toString());
		}
		return unchangedFilterButton;
	}

	private JTextPane getPostProgressErrors() {
		if (postProgressErrors == null) {
			postProgressErrors = new JTextPane();
			postProgressErrors.setContentType("text/html");
			postProgressErrors.setEditable(false);
		}
		return postProgressErrors;
	}

	private JTextPane getPostProgressText() {
		if (postProgressText == null) {
			postProgressText = UIHelper.getHelpArea("");
			postProgressText.setEditable(false);
		}
		return postProgressText;
	}

	private MoleculeFileView getOutputFileView() {
		if (outputFileView == null) {
			outputFileView = new MoleculeFileView(4, 4) {

				@Override
				protected JPanel getTableContainer() {
					// Runs only while the container is still unbuilt. It disables row selection
					// and turns on keyboard scrolling before the superclass lays the table out.
					if (tableContainer == null) {
						getTable().setSelectionModel(new NullSelectionModel());
						getManualScrollKeyAdapter().enable();
					}
					return super.getTableContainer();
				}

			};
			outputFileView.setLabelVisible(true);
		}
		return outputFileView;
	}
	
	private StandardizerResultFileView getResultFileView() {
		if (resultFileView == null) {
			resultFileView = new StandardizerResultFileView(4);
			resultFileView.setDispOpts(DEFAULT_FILE_VIEW_DISPLAY_OPTIONS);
		}
		return resultFileView;
	}
	
	@Override
	protected void previewChanged(boolean preview) {
		super.previewChanged(preview);
		getProgressContent().setLoggingEnabled(preview);
		getProgressContent().setVisible(preview);
	}

	/**
	 * Releases both file views, clears old error text and returns to the first (Summary) tab.
	 * enterStage calls it on a new state, and startProgress calls it before every run.
	 */
	public void closeViews() {
		getResultFileView().close();
		getOutputFileView().close();
        getPostProgressErrors().setText("");
        getPostProgressContent().setSelectedIndex(0);
	}
}
