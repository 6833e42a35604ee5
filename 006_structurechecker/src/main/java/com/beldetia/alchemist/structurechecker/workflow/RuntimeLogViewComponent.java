package com.beldetia.alchemist.structurechecker.workflow;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.logger.StructureCheckerLogger;
import beldetia.checkers.result.ExternalStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.marvin.swing.moleculeview.MoleculeViewComponent;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The live view of a run: the structure being checked, in comparing view mode the fixed structure
 * beside it, and per checker the number of problems found and remaining. The logger callbacks
 * come from the worker thread; they only take snapshots, and the view is updated on the event
 * dispatch thread with the latest one.
 */
public class RuntimeLogViewComponent extends JPanel implements StructureCheckerLogger {

    private static final long serialVersionUID = 6153380416474291541L;

    private final MoleculeViewComponent originalView = new MoleculeViewComponent();
    private final MoleculeViewComponent fixedView = new MoleculeViewComponent();
    private final JPanel originalPanel = createTitledPanel("Checked structure", originalView);
    private final JPanel fixedPanel = createTitledPanel("Fixed structure", fixedView);
    /**
     * One row with a 10-pixel gap. setComparingViewMode adds or removes the fixed panel to switch
     * between one and two structures.
     */
    private final JPanel structurePanel = new JPanel(new GridLayout(1, 0, 10, 0));
    private static final Object[] COLUMNS = {"Checker", "Problems found", "Problems remaining"};
    private final DefaultTableModel tableModel = new DefaultTableModel(COLUMNS, 0) {
        private static final long serialVersionUID = -2700117990046008004L;

        @Override
        public boolean isCellEditable(final int row, final int column) {
            return false;
        }
    };

    /**
     * Read by the worker callbacks outside the lock, so volatile makes a change from another
     * thread visible to them.
     */
    private volatile boolean loggingEnabled = true;
    /**
     * The fields from here on are guarded by this object's lock. updateView reads them under that
     * lock too.
     */
    private List<StructureChecker> checkerList = Collections.emptyList();
    private int[] found = new int[0];
    private int[] remaining = new int[0];
    private Molecule original = null;
    private Molecule fixed = null;
    /**
     * True from posting an update until that update starts. Callbacks in between post no other.
     */
    private boolean updatePending = false;

    /**
     * Creates the view in comparing view mode.
     */
    public RuntimeLogViewComponent() {
        super(new BorderLayout(0, 10));
        structurePanel.add(originalPanel);
        structurePanel.add(fixedPanel);
        add(structurePanel, BorderLayout.CENTER);
        final JScrollPane scroll = new JScrollPane(new JTable(tableModel));
        scroll.setPreferredSize(new Dimension(0, 120));
        add(scroll, BorderLayout.SOUTH);
        setName("runtimelogview");
    }

    private static JPanel createTitledPanel(final String title, final MoleculeViewComponent view) {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(title));
        panel.add(view, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Sets whether the callbacks update the view; while false they do nothing.
     */
    public void setLoggingEnabled(final boolean enabled) {
        this.loggingEnabled = enabled;
    }

    /**
     * Shows the fixed structure beside the checked one, and the remaining problems, when true.
     */
    public void setComparingViewMode(final boolean comparing) {
        // The two-column header hides the remaining counts; updateView fills only the columns the
        // model has.
        tableModel.setColumnIdentifiers(comparing ? COLUMNS : new Object[] {COLUMNS[0], COLUMNS[1]});
        structurePanel.removeAll();
        structurePanel.add(originalPanel);
        if (comparing) {
            structurePanel.add(fixedPanel);
        }
        structurePanel.revalidate();
        structurePanel.repaint();
    }

    /**
     * Sets the checkers of the run, whose problems are counted; the counts start again from zero.
     */
    public synchronized void setCheckerList(final List<StructureChecker> checkers) {
        // A null list counts as empty. found and remaining are indexed by position in this list,
        // so they are resized with it.
        checkerList = checkers == null ? Collections.<StructureChecker>emptyList() : checkers;
        found = new int[checkerList.size()];
        remaining = new int[checkerList.size()];
        scheduleUpdate();
    }

    /**
     * Clears the structures and the counts.
     */
    public synchronized void resetView() {
        found = new int[checkerList.size()];
        remaining = new int[checkerList.size()];
        original = null;
        fixed = null;
        scheduleUpdate();
    }

    @Override
    public void onFirstCheck(final Molecule originalStructure, final List<StructureCheckerResult> resultList) {
        if (loggingEnabled) {
            synchronized (this) {
                original = originalStructure == null ? null : originalStructure.clone();
                // Cleared for each new structure, so the fixed view stays empty until the last
                // check of this structure.
                fixed = null;
                // Counts add up over all structures of the run; only setCheckerList and resetView
                // set them back to zero.
                count(found, resultList);
                scheduleUpdate();
            }
        }
    }

    /**
     * Single fixes are not shown; the fixed structure comes with the last check.
     */
    @Override
    public void onFix(final Molecule originalStructure, final Molecule modifiedStructure, final StructureCheckerResult result, final StructureFixer fixer, final boolean fixSuccessful) {
    }

    @Override
    public void onLastCheck(final Molecule fixedStructure, final List<StructureCheckerResult> resultList) {
        if (loggingEnabled) {
            synchronized (this) {
                fixed = fixedStructure == null ? null : fixedStructure.clone();
                count(remaining, resultList);
                scheduleUpdate();
            }
        }
    }

    /**
     * Counts each result for the first checker of its error type (and error code, for external
     * checkers).
     */
    private void count(final int[] counts, final List<StructureCheckerResult> resultList) {
        // A null result list counts nothing.
        if (resultList == null) {
            return;
        }
        for (final StructureCheckerResult result : resultList) {
            for (int i = 0; i < checkerList.size(); i++) {
                final StructureChecker checker = checkerList.get(i);
                // Example: with two checkers of the same non-external error type, every result
                // counts for the first and the second stays at 0. External checkers also need
                // String.valueOf of the checker's code, say 5, to equal the result's code "5".
                if (result.getErrorType() != null && result.getErrorType().equals(checker.getErrorType())
                        && (!StructureCheckerErrorType.EXTERNAL.equals(checker.getErrorType())
                        || result instanceof ExternalStructureCheckerResult
                        && String.valueOf(checker.getErrorCode()).equals(((ExternalStructureCheckerResult) result).getErrorCode()))) {
                    counts[i]++;
                    // A result is counted at most once.
                    break;
                }
            }
        }
    }

    /**
     * Posts one view update at a time; it shows whatever is the latest snapshot when it runs.
     */
    private synchronized void scheduleUpdate() {
        // Coalesces updates: many callbacks between two runs on the event thread produce one
        // update, which shows the last snapshot.
        if (!updatePending) {
            updatePending = true;
            SwingUtilities.invokeLater(this::updateView);
        }
    }

    private void updateView() {
        final Molecule originalMolecule;
        final Molecule fixedMolecule;
        final Object[][] rows;
        synchronized (this) {
            // Cleared under the lock before the snapshot, so a callback arriving after it posts a
            // new update.
            updatePending = false;
            originalMolecule = original;
            fixedMolecule = fixed;
            // Copies the data into rows under the lock; the Swing calls below run outside it, so
            // the worker does not wait on painting.
            rows = new Object[checkerList.size()][];
            for (int i = 0; i < rows.length; i++) {
                final StructureChecker checker = checkerList.get(i);
                final String name = checker.getDescriptor().getCustomName() == null ? checker.getDescriptor().getName() : checker.getDescriptor().getCustomName();
                rows[i] = new Object[] {name, found[i], remaining[i]};
            }
        }
        // A null structure is shown as an empty molecule.
        originalView.setMolecule(originalMolecule == null ? new Molecule() : originalMolecule);
        fixedView.setMolecule(fixedMolecule == null ? new Molecule() : fixedMolecule);
        // Sets the row count first; setValueAt then writes into existing rows.
        tableModel.setRowCount(rows.length);
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < tableModel.getColumnCount(); j++) {
                tableModel.setValueAt(rows[i][j], i, j);
            }
        }
    }
}
