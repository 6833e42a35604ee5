package com.beldetia.alchemist.util.marvin;

import beldetia.marvin.MolPrinter;

import com.beldetia.alchemist.components.DataGrid;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * A data grid whose cells show molecules, drawn with the display options of the grid. Each cell
 * can also show a label, by default the 1-based position of its molecule.
 */
public class MoleculeGrid extends DataGrid {

    /**
     * One renderer draws every cell; it keeps printers per molecule, not per cell.
     */
    private final MoleculeTableCellRenderer renderer = new MoleculeTableCellRenderer(this);

    private boolean labelVisible = false;

    /**
     * Starts with the display options a fresh MolPrinter uses.
     */
    private int dispOpts = new MolPrinter().getDispopts();

    /**
     * Creates a molecule grid.
     *
     * @param rows the visible rows
     * @param columns the visible columns
     * @param scrollBarOrientation {@link SwingConstants#HORIZONTAL} or {@link SwingConstants#VERTICAL}
     */
    public MoleculeGrid(final int rows, final int columns, final int scrollBarOrientation) {
        super(rows, columns, scrollBarOrientation);
    }

    /**
     * Returns true if every molecule is given new 2D coordinates before it is shown; otherwise
     * only molecules without coordinates are.
     *
     * @return false for this grid
     */
    public boolean isCleanForced() {
        return false;
    }

    /**
     * Returns true if the cells show their labels.
     *
     * @return true if labels are shown
     */
    public boolean isLabelVisible() {
        return labelVisible;
    }

    /**
     * Shows or hides the labels of the cells.
     *
     * @param labelVisible true to show labels
     */
    public void setLabelVisible(final boolean labelVisible) {
        this.labelVisible = labelVisible;
        // Repaints, because the renderer reads this flag only while painting.
        getTable().repaint();
    }

    /**
     * Returns the display options the molecules are drawn with.
     *
     * @return the display option bits
     */
    public int getDispOpts() {
        return dispOpts;
    }

    /**
     * Sets the display options the molecules are drawn with.
     *
     * @param dispOpts the display option bits
     */
    public void setDispOpts(final int dispOpts) {
        this.dispOpts = dispOpts;
        getTable().repaint();
    }

    /**
     * Returns the label of a cell: the 1-based position of the molecule it shows, counting the
     * cells line by line along the scroll direction.
     *
     * @param row the row of the cell
     * @param column the column of the cell
     * @return the label
     */
    protected String getLabelForCell(final int row, final int column) {
        // The scroll value is the first visible line along the scroll direction.
        final int line = getScrollBar().getValue();
        if (getScrollBarOrientation() == SwingConstants.HORIZONTAL) {
            // Lines are columns here. With 2 visible rows, scroll value 3, row 1 and column 0, the
            // label is (3 + 0) * 2 + 1 + 1 = 8.
            return String.valueOf((line + column) * getVisibleRowsCount() + row + 1);
        }
        // Lines are rows here. With 3 visible columns, scroll value 2, row 0 and column 1, the
        // label is (2 + 0) * 3 + 1 + 1 = 8.
        return String.valueOf((line + row) * getVisibleColumnsCount() + column + 1);
    }

    @Override
    protected TableCellRenderer getCellRenderer(final int row, final int column) {
        return renderer;
    }
}
