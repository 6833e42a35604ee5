package com.beldetia.alchemist.standardizer.workflow;

import beldetia.standardizer.concurrent.StandardizerResult;

import java.awt.BorderLayout;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The live list of results during a run: one line per molecule, telling which actions changed it
 * or why it failed. Only the last {@link #MAXIMUM_LINES} lines are kept.
 */
public class RuntimeLogViewComponent extends JPanel {

    private static final long serialVersionUID = -2871606325043716311L;

    /**
     * Lines beyond this count drop off the top.
     */
    private static final int MAXIMUM_LINES = 500;

    private final DefaultListModel<String> model = new DefaultListModel<>();

    private final JList<String> list = new JList<>(model);

    /**
     * Lines logged but not shown yet, and whether the event dispatch thread is already asked to
     * show them; lines are shown in batches, so a fast run does not flood that thread.
     */
    private final Queue<String> pending = new ConcurrentLinkedQueue<>();

    private final AtomicBoolean showScheduled = new AtomicBoolean(false);

    /**
     * volatile, because log may run on a different thread from the one that sets this flag.
     */
    private volatile boolean loggingEnabled = true;

    /**
     * Count of the results logged, numbering the lines.
     */
    private long count = 0;

    /**
     * Creates an empty log view.
     */
    public RuntimeLogViewComponent() {
        super(new BorderLayout());
        add(new JScrollPane(list), BorderLayout.CENTER);
        list.setName("runtimelog");
    }

    /**
     * Sets whether results are shown; while disabled, they are only counted.
     *
     * @param loggingEnabled true to show results
     */
    public void setLoggingEnabled(final boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    /**
     * Adds a line for the result. May be called from any thread; the list changes on the event
     * dispatch thread.
     *
     * @param result the result
     */
    public void log(final StandardizerResult result) {
        // Results are counted even while logging is disabled, so line numbers stay the result
        // positions after logging is turned back on.
        count++;
        if (!loggingEnabled) {
            return;
        }
        final StringBuilder line = new StringBuilder().append(count).append(". ");
        if (result.isExceptionOccurred()) {
            line.append("Error: ").append(result.getOccurredException().getMessage());
        } else if (result.getAppliedActions().isEmpty()) {
            line.append("Unchanged");
        } else {
            line.append("Changed by ").append(StandardizerResultLoggerImpl.getActionNames(result));
        }
        pending.add(line.toString());
        // Only the first line after a drain schedules a task; later lines join the queue that this
        // task empties.
        if (!showScheduled.getAndSet(true)) {
            SwingUtilities.invokeLater(() -> {
                // Cleared before draining, so a line added during the drain schedules a new task
                // instead of staying in the queue.
                showScheduled.set(false);
                for (String next = pending.poll(); next != null; next = pending.poll()) {
                    model.addElement(next);
                }
                if (model.size() > MAXIMUM_LINES) {
                    // removeRange is inclusive. With 510 lines, indexes 0 to 9 are removed,
                    // leaving the last 500.
                    model.removeRange(0, model.size() - MAXIMUM_LINES - 1);
                }
                list.ensureIndexIsVisible(model.size() - 1);
            });
        }
    }
}
