package com.beldetia.alchemist.util.marvin;

import beldetia.marvin.MolPrinter;
import beldetia.struc.MoleculeGraph;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws the cells of a {@link MoleculeGrid}: a molecule is drawn with the grid's display options,
 * a {@link NotDisplayable} shows its message, and the cell's label is written in the top left
 * corner when the grid shows labels.
 */
public class MoleculeTableCellRenderer extends JPanel implements TableCellRenderer {

    private static final long serialVersionUID = -4726931209538311468L;

    /**
     * A cell value that stands in for a molecule that cannot be drawn, such as one that is still
     * loading or could not be read.
     */
    public static class NotDisplayable {

        private final String message;

        /**
         * Creates a value showing a message.
         *
         * @param message the text shown in the cell
         */
        public NotDisplayable(final String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return message;
        }
    }

    private final MoleculeGrid grid;

    /** One printer per molecule shown, so each keeps its drawing between repaints. */
    private final Map<MoleculeGraph, MolPrinter> printers = new WeakHashMap<>();

    private Object value = null;

    private String label = null;

    /**
     * Creates a renderer for the cells of a grid.
     *
     * @param grid the grid giving the labels and display options
     */
    public MoleculeTableCellRenderer(final MoleculeGrid grid) {
        this.grid = grid;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        // Only stores the cell's state; drawing happens later in paintComponent, and this one
        // component is reused for every cell.
        this.value = value;
        // Empty cells never get a label, even when labels are shown.
        this.label = value != null && grid.isLabelVisible() ? grid.getLabelForCell(row, column) : null;
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setFont(table.getFont());
        return this;
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        // Draws on a copy, so the hints and color set here do not reach the caller's graphics; the
        // copy is disposed in finally.
        final Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setColor(getForeground());
            final FontMetrics metrics = g2.getFontMetrics(getFont());
            int top = 0;
            if (label != null && !label.isEmpty()) {
                // The label's baseline is one pixel below its ascent, 3 pixels from the left; top
                // then moves the molecule below it.
                g2.drawString(label, 3, metrics.getAscent() + 1);
                top = metrics.getHeight();
            }
            if (value instanceof MoleculeGraph) {
                // A printer is made and given its molecule only on first use; later paints reuse
                // it.
                final MolPrinter printer = printers.computeIfAbsent((MoleculeGraph) value, molecule -> {
                    final MolPrinter p = new MolPrinter();
                    p.setMol(molecule);
                    return p;
                });
                // Set on every paint, so a change to the grid's options shows on the next repaint.
                printer.setDispopts(grid.getDispOpts());
                // Keeps a 2 pixel margin: a 100 x 80 cell with a 15 pixel label draws into a 96 x
                // 61 area at (2, 17).
                printer.paint(g2, new Rectangle(2, top + 2, getWidth() - 4, getHeight() - top - 4));
            } else if (value != null) {
                final String text = value.toString();
                // Centers the message both ways, with the baseline placed so the whole text line
                // sits in the middle.
                g2.drawString(text, (getWidth() - metrics.stringWidth(text)) / 2,
                        (getHeight() - metrics.getHeight()) / 2 + metrics.getAscent());
            }
        } finally {
            g2.dispose();
        }
    }
}
