package com.beldetia.alchemist.standardizer.workflow;

import beldetia.marvin.io.MPropHandler;
import beldetia.struc.MoleculeGraph;

import com.beldetia.alchemist.util.filtering.FilteredIndexMap;
import com.beldetia.alchemist.util.marvin.MoleculeFileView;

import java.awt.event.AdjustmentEvent;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Shows the result log of a run: one standardized structure per row with the actions that changed
 * it, filtered to all, changed or unchanged structures.
 */
class StandardizerResultFileView extends MoleculeFileView {

    /**
     * Property naming the actions that changed a logged molecule; absent when none did.
     */
    static final String APPLIED_ACTIONS = "Applied Actions";

    /**
     * The filters of the report.
     */
    enum Filter implements com.beldetia.alchemist.util.filtering.Filter<MoleculeGraph> {
        None, Changed, Unchanged;

        @Override
        public boolean check(final MoleculeGraph molecule) {
            // null molecules, which are empty rows, pass every filter.
            if (this == None || molecule == null) {
                return true;
            }
            // Changed passes molecules that have actions, and Unchanged passes those without.
            return (getAppliedActions(molecule) != null) == (this == Changed);
        }
    }

    private final DefaultTableCellRenderer textRenderer = new DefaultTableCellRenderer();

    private FilteredIndexMap<MoleculeGraph> filteredIndexMap = null;

    private Filter filter = Filter.None;

    /**
     * Data positions of the molecules in the rows (-1 for an empty row), for the row labels.
     */
    private final int[] rowPositions;

    /**
     * Fills one row per molecule: the structure and its applied actions. With a filter, row r shows
     * the (index + r)-th matching molecule, searched from the nearest checkpoint of the map.
     */
    private final class ResultUpdateStrategy extends DefaultUpdateStrategy {

        @Override
        protected void updateCell(final MoleculeGraph molecule, final int row, final int col) {
            // Column 0 gets the structure. Column 1 shows "Unchanged", one action per line through
            // HTML, or stays blank for an empty row.
            super.updateCell(molecule, row, 0);
            final String actions = molecule == null ? null : getAppliedActions(molecule);
            setValueAt(molecule == null ? null : actions == null ? "Unchanged" : "<html>" + actions.replace(", ", "<br>") + "</html>", row, 1);
        }

        @Override
        protected void updateCell(final int position, final int row, final int col) {
            // Only column 0 is handled here; the molecule's cell update fills both columns.
            if (col != 0) {
                return;
            }
            final int shown = index + row;
            // Without a filter, the shown row maps straight to its data position.
            if (filter == Filter.None) {
                rowPositions[row] = shown;
                super.updateCell(shown, row, col);
                return;
            }
            // start holds a data position and the count of matching molecules before it. Without a
            // map or data, the scan starts at the top. For example, for shown 7 from {40, 5}, the
            // third match at or after position 40 fills the row.
            final long[] start = filteredIndexMap != null && dataCount > 0
                    ? filteredIndexMap.getStartPointForSearch(filter, shown) : new long[] {0, 0};
            long found = start[1];
            for (long p = start[0]; p < dataCount; p++) {
                final MoleculeGraph molecule = getMolecule((int) p);
                if (filter.check(molecule)) {
                    if (found == shown) {
                        rowPositions[row] = (int) p;
                        updateCell(molecule, row, col);
                        return;
                    }
                    found++;
                }
            }
            // When nothing matches, the row is empty and has no label.
            rowPositions[row] = -1;
            updateCell(null, row, col);
        }

        @Override
        public void scrollBarValueChanged(final AdjustmentEvent e) {
            // Keeps the first shown row from going negative.
            index = Math.max(e.getValue(), 0);
        }

        @Override
        public void updateScrollBar() {
            // While loading, only the cached molecules count; with a filter, the count is the
            // number of matches from the map.
            final int count = loading ? moleculeCache.size() : filter == Filter.None || filteredIndexMap == null
                    ? dataCount : (int) filteredIndexMap.getFilteredDataCount(filter);
            // For example, with 100 molecules and 10 visible rows, max is 91, so values run from 0
            // to 90 and the last value shows rows 90 to 99. max never drops below 1.
            final int max = Math.max(count - getVisibleRowsCount() + 1, 1);
            getScrollBar().setVisible(count > getVisibleRowsCount());
            // The current value is clamped into the new range, with an extent of 1.
            getScrollBar().getModel().setRangeProperties(Math.max(Math.min(getScrollBar().getValue(), max - 1), 0), 1, 0, max, true);
            getScrollBar().setValueIsAdjusting(false);
        }
    }

    /**
     * Creates the view.
     *
     * @param rows the visible rows
     */
    StandardizerResultFileView(final int rows) {
        super(rows, 2, SwingConstants.VERTICAL);
        // One entry per visible row, set to -1 until the row is filled.
        rowPositions = new int[rows];
        Arrays.fill(rowPositions, -1);
        setUpdateStrategy(new ResultUpdateStrategy());
        setLabelVisible(true);
        ((DefaultTableModel) getTable().getModel()).setColumnIdentifiers(new Object[] {"Standardized Structure", "Applied Actions"});
    }

    /**
     * Returns the applied actions property of the molecule, or null when no action changed it.
     */
    private static String getAppliedActions(final MoleculeGraph molecule) {
        final String actions = MPropHandler.getPropertyString(molecule, APPLIED_ACTIONS);
        // A blank property counts as no actions.
        return actions == null || actions.trim().isEmpty() ? null : actions;
    }

    @Override
    protected TableCellRenderer getCellRenderer(final int row, final int column) {
        // The actions column uses a plain text renderer; column 0 keeps the structure renderer.
        return column == 0 ? super.getCellRenderer(row, column) : textRenderer;
    }

    /**
     * Labels are the 1-based positions of the molecules in the log.
     */
    @Override
    protected String getLabelForCell(final int row, final int column) {
        return column == 0 && row < rowPositions.length && rowPositions[row] >= 0 ? String.valueOf(rowPositions[row] + 1) : "";
    }

    @Override
    protected JTable getTable() {
        return super.getTable();
    }

    /**
     * Shows only the molecules passing the filter.
     *
     * @param filter the filter
     */
    void setFilter(final Filter filter) {
        this.filter = filter;
        // Scrolls back to the top, since the old index counted rows of the previous filter.
        getScrollBar().setValue(0);
        updateScrollBar();
        updateView();
    }

    /**
     * Sets the map of the log's molecules to the filters.
     *
     * @param map the map, or null
     */
    void setFilteredIndexMap(final FilteredIndexMap<MoleculeGraph> map) {
        this.filteredIndexMap = map;
    }
}
