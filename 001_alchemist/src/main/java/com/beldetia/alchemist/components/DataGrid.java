package com.beldetia.alchemist.components;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.SwingPropertyChangeSupport;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Data framework. This class is able to display large amount of data in a
 * scrollable grid and support live update. It also supports the usage of
 * components in the grid.
 * 
 */
public class DataGrid {
    /**
     * This property controls the number of visible rows on the screen.
     */
    public static final String VISIBLE_ROWS_COUNT = "visibleRowsCount";
    /**
     * This property controls the number of visible columns on the screen.
     */
    public static final String VISIBLE_COLUMNS_COUNT = "visibleColumnsCount";
    /**
     * This property controls the scrollbar orientation.
     */
    public static final String SCROLL_BAR_ORIENTATION = "scrollBarOrientation";

    /**
     * Message to describe the invalid scrollbar orientation value.
     */
    private static final String INVALID_ORIENTATION = "Invalid scroll mode. One of SwingConstants.HORIZONTAL or SwingConstants.VERTICAL is required.";

    /**
     * The constraint used when the grid layout is used.
     */
    protected static final String TABLE_CONSTRAINT = "tableConstraint";
    /**
     * The constraint used when the 'Please wait' panel is shown layout is used.
     */
    protected static final String WAIT_CONSTRAINT = "waitConstraint";

    /**
     * This interface is used to update the content of the grid.
     * 
     */
    public interface UpdateStrategy {
        /**
         * This method should fill the grid with values based on the current
         * status of the scroll bar and the set limits.
         */
        void updateGrid();

        /**
         * This method should update the scroll bar based on the available
         * data(for live update for example).
         */
        void updateScrollBar();

        /**
         * This method is called when the value of the scroll bar changes. This
         * method is called after the scroll bar update and before the grid
         * update.
         * @param evt
         *            the adjustment event
         */
        void scrollBarValueChanged(AdjustmentEvent evt);
    }

    /**
     * This key adapter can be added to a data grid to support manual scrolling.
     * 
     * 
     */
    public class ManualScrollKeyAdapter extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent e) {
            int value = getScrollBar().getValue();
            switch (e.getKeyCode()) {
            case KeyEvent.VK_PAGE_UP:
                // Page keys move by one screen along the scroll axis: visible columns when
                // horizontal, visible rows when vertical. The result is clamped to the scroll bar
                // range.
                value = Math.max(value - (getScrollBarOrientation() == SwingConstants.HORIZONTAL ? getVisibleColumnsCount() : getVisibleRowsCount()),
                        getScrollBar().getMinimum());
                break;
            case KeyEvent.VK_PAGE_DOWN:
                value = Math.min(value + (getScrollBarOrientation() == SwingConstants.HORIZONTAL ? getVisibleColumnsCount() : getVisibleRowsCount()),
                        getScrollBar().getMaximum());
                break;
            case KeyEvent.VK_HOME:
                value = getScrollBar().getMinimum();
                break;
            case KeyEvent.VK_END:
                value = getScrollBar().getMaximum();
                break;
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_UP:
                // Arrow keys only scroll along the scroll axis. Arrows across that axis keep the
                // value unchanged.
                if ((e.getKeyCode() == KeyEvent.VK_LEFT && getScrollBarOrientation() == SwingConstants.HORIZONTAL) || (e.getKeyCode() == KeyEvent.VK_UP && getScrollBarOrientation() == SwingConstants.VERTICAL)) {
                    value = Math.max(value - 1, getScrollBar().getMinimum());
                }
                break;
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_DOWN:
                if ((e.getKeyCode() == KeyEvent.VK_RIGHT && getScrollBarOrientation() == SwingConstants.HORIZONTAL) || (e.getKeyCode() == KeyEvent.VK_DOWN && getScrollBarOrientation() == SwingConstants.VERTICAL)) {
                    value = Math.min(value + 1, getScrollBar().getMaximum());
                }
                break;
            default:
                // Keys this adapter does not handle leave the scroll bar untouched.
                return;
            }
            getScrollBar().setValue(value);
        }
        
        /**
         * Adds this KeyAdapter to the Grid.
         */
        public void enable(){
            // This listener is separate from the edge-scrolling one installed in getTable, so both
            // can be active at once.
            getTable().addKeyListener(this);
        }
        
        /**
         * Removes this KeyAdapter from the Grid.
         */
        public void disable(){
            getTable().removeKeyListener(this);
        }
    }

    /**
     * The default cell renderer. This renderer is used for all cells.
     */
    private static final TableCellRenderer DEFAULT_CELL_RENDERER = new DefaultTableCellRenderer();
    /**
     * The main table that hold the data.
     */
    private JTable table = null;
    /**
     * The scrollbar that is responsible for scrolling through the data.
     */
    private JScrollBar scrollBar = null;
    /**
     * The main panel.
     */
    private JPanel mainPanel = null;
    /**
     * The panel that displays the 'Please wait' message.
     */
    private WaitPanel waitPanel = null;
    /**
     * Table container panel. This panel is only used to switch between the
     * component panel and the 'Please wait' panel.
     */
    protected JPanel tableContainer = null;
    /**
     * The layout used to switch between the grid and the 'Please wait' panel.
     * this layout is used to switch the showed card by name.
     */
    protected final CardLayout tableContainerLayout = new CardLayout();
    /**
     * The progress label to present a determinated or indetermined progress.
     */
    private ProgressLabel progressLabel = null;
    /**
     * The number of rows that are visible at once.
     */
    private int rows = 0;
    /**
     * The number of columns that are visible at once.
     */
    private int columns = 0;
    /**
     * The scrollbar orientation. It should be either SwingConstans.HORIZONTAL
     * or SwingConstants.VERTICAL
     */
    private int scrollBarOrientation;
    /**
     * The property change notifier.
     */
    protected final PropertyChangeSupport propertyChangeSupport = new SwingPropertyChangeSupport(this);
    /**
     * The count for the available data. This property can be used to control
     * e.g. the scrollbar(in the UpdateStrategy or the data grid.
     */
    protected int dataCount = 0;
    /**
     * The update strategy to fill the grid with data.
     */
    protected UpdateStrategy updateStrategy = null;

    /**
     * See {@link DataGrid.ManualScrollKeyAdapter}.
     */
    protected ManualScrollKeyAdapter manualScrollKeyAdapter = null;

    /**
     * Constructor. Creates data grid that supports vertical scrolling.
     * @param rows
     *            The visible rows at once
     * @param columns
     *            The visible columns at once
     */
    public DataGrid(int rows, int columns) {
        this(rows, columns, SwingConstants.VERTICAL);
    }

    /**
     * Constructor. Creates a data grid with the specified scroll orientation.
     * @param rows
     *            The visible rows at once
     * @param columns
     *            THe visible columns at once
     * @param scrollBarOrientation
     *            Scrollbar orientation
     */
    public DataGrid(int rows, int columns, int scrollBarOrientation) {
        this(rows, columns, scrollBarOrientation, null);
    }

    /**
     * Constructor. Creates a data grid that can use a UpdateStrategy.
     * @param rows
     *            The visible rows at once
     * @param columns
     *            The visible columns at once
     * @param scrollBarOrientation
     *            Scrollbar orientation
     * @param updateStrategy
     *            UpdateStrategy to fill and update the grid
     */
    public DataGrid(int rows, int columns, int scrollBarOrientation, UpdateStrategy updateStrategy) {
        // Only the fields are stored here. Components are built lazily on first access, and the
        // orientation is not validated here, unlike setScrollBarOrientation.
        this.rows = rows;
        this.columns = columns;
        this.scrollBarOrientation = scrollBarOrientation;
        this.updateStrategy = updateStrategy;
    }

    /**
     * Returns the grid component to display on the screen.
     * @return The component to display the grid
     */
    public JComponent getComponent() {
        // The first call builds the whole component tree through the lazy getters.
        return getMainPanel();
    }

    // ///////////////////////////////////////////////////////////////////////
    // PROPERTIES
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Gives back the row count set for this grid.
     * @return The row count
     */
    public int getVisibleRowsCount() {
        return rows;
    }

    /**
     * Sets the visible rows count. Property change event is fired when the
     * value is set.
     * @param visibleRowsCount
     *            The visible rows count
     * @see DataGrid#VISIBLE_ROWS_COUNT
     */
    public void setVisibleRowsCount(int visibleRowsCount) {
        int oldValue = getVisibleRowsCount();
        // No range check is made. availableSpaceChanged divides by the row count, so it must stay
        // above zero while the table is visible.
        rows = visibleRowsCount;
        updateLayout();
        // The event is fired after the layout has been rebuilt, so listeners see the new layout.
        // PropertyChangeSupport fires nothing when the old and new values are equal.
        propertyChangeSupport.firePropertyChange(VISIBLE_ROWS_COUNT, oldValue, visibleRowsCount);
    }

    /**
     * Gives back the visible columns count.
     * @return The currentcolumn count
     */
    public int getVisibleColumnsCount() {
        return columns;
    }

    /**
     * Sets the visible column count. Property change event is fired when the
     * value is set
     * @param visibleColumnsCount
     *            The number of columns
     * @see DataGrid#VISIBLE_COLUMNS_COUNT
     */
    public void setVisibleColumnsCount(int visibleColumnsCount) {
        int oldValue = getVisibleColumnsCount();
        columns = visibleColumnsCount;
        updateLayout();
        propertyChangeSupport.firePropertyChange(VISIBLE_COLUMNS_COUNT, oldValue, visibleColumnsCount);
    }

    /**
     * Returns the scroll bar orientation for this grid.
     * @return Scrollbar orientation
     */
    public int getScrollBarOrientation() {
        return scrollBarOrientation;
    }

    /**
     * Sets the new scrollbar orientation. Fires PropertyChangeEvent in the case
     * of modification.
     * @param scrollBarOrientation
     *            The new orientation. It should be SwingConstants.HORIZONTAL or
     *            SwingConstats.VERTICAL
     * @throws IllegalArgumentException
     *             if orientation not valid or not specified
     * @see DataGrid#INVALID_ORIENTATION
     */
    public void setScrollBarOrientation(int scrollBarOrientation) {
        // Only HORIZONTAL and VERTICAL are accepted. The field is left unchanged when the argument
        // is rejected.
        if (SwingConstants.HORIZONTAL != scrollBarOrientation && SwingConstants.VERTICAL != scrollBarOrientation) {
            throw new IllegalArgumentException(INVALID_ORIENTATION);
        }
        int oldValue = getScrollBarOrientation();
        this.scrollBarOrientation = scrollBarOrientation;
        updateLayout();
        propertyChangeSupport.firePropertyChange(SCROLL_BAR_ORIENTATION, oldValue, scrollBarOrientation);
    }

    // ///////////////////////////////////////////////////////////////////////
    // PROPERTY CHANGE SUPPORT
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Adds new PropertyChangeListener to the grid.
     * @param listener
     *            The new listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes the listener from the grid.
     * @param listener
     *            The listener to remove
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Adds listener for the given property.
     * @param propertyName
     *            The property to listen to
     * @param listener
     *            The listener
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Removes listener for the given property.
     * @param propertyName
     *            The property that is observed by the listener
     * @param listener
     *            The listener
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    // ///////////////////////////////////////////////////////////////////////
    // PAINTING & SHOWING
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Sets the background color of selected rows.
     * @param selectionBackground
     *            The color
     */
    public void setSelectionBackground(Color selectionBackground) {
        getTable().setSelectionBackground(selectionBackground);
        // The grid is refilled so that cells render with the new colour.
        updateView();
    }

    /**
     * Returns the selected color in the grid.
     * @return The background color of selected cells
     */
    public Color getSelectionBackground() {
        return getTable().getSelectionBackground();
    }

    /**
     * Sets the foreground color of selected cells.
     * @param selectionForeground
     *            The selection color
     */
    public void setSelectionForeground(Color selectionForeground) {
        getTable().setSelectionForeground(selectionForeground);
        updateView();
    }

    /**
     * Gives back the foreground color of the selected cells.
     * @return The selection color
     */
    public Color getSelectionForeground() {
        return getTable().getSelectionForeground();
    }

    // ///////////////////////////////////////////////////////////////////////
    // USER API
    // ///////////////////////////////////////////////////////////////////////

    /**
     * This method clears the grid. This method iterates through every cell of
     * the grid and sets them to null.
     */
    public void clear() {
        // Each cell is nulled through the model, so the model fires one change per cell. The
        // table's row and column counts are kept.
        for (int i = 0; i < getTable().getModel().getRowCount(); i++) {
            for (int j = 0; j < getTable().getModel().getColumnCount(); j++) {
                getTable().getModel().setValueAt(null, i, j);
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // GUI METHODS
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Returns the WaitPanel assocciated with this grid.
     * @return Wait panel 'Please wait'
     * @see DataGrid#waitPanel
     */
    protected JPanel getWaitPanel() {
        if (waitPanel == null) {
            waitPanel = new WaitPanel();
        }
        return waitPanel;
    }

    /**
     * Returns the table container that contains the table or the 'Please wait'
     * panel.
     * @return The table container
     */
    protected JPanel getTableContainer() {
        if (tableContainer == null) {
            // A CardLayout switches between the table and the wait panel by constraint name. The
            // table card is shown first.
            tableContainer = new JPanel(tableContainerLayout);
            tableContainer.add(getTable(), TABLE_CONSTRAINT);
            tableContainer.add(getWaitPanel(), WAIT_CONSTRAINT);
            tableContainerLayout.show(tableContainer, TABLE_CONSTRAINT);
        }
        return tableContainer;
    }

    /**
     * Returns the main panel. The panel contains a panel for table, progress
     * bar and scrollbar.
     * @return The main panel
     */
    protected JPanel getMainPanel() {
        if (mainPanel == null) {
            mainPanel = new JPanel(new BorderLayout());
            // The scroll bar sits on the edge that matches its direction: below the table when
            // horizontal, to the right when vertical.
            if (getScrollBarOrientation() == SwingConstants.HORIZONTAL) {
                mainPanel.add(getScrollBar(), BorderLayout.SOUTH);
            } else {
                mainPanel.add(getScrollBar(), BorderLayout.EAST);
            }
            mainPanel.add(getTableContainer(), BorderLayout.CENTER);
            mainPanel.add(getProgressLabel(), BorderLayout.NORTH);
        }
        return mainPanel;
    }

    /**
     * Called when the available space is changed to normalize the grid. All
     * components that occupy some place should be checked.
     */
    protected void availableSpaceChanged() {
        // Rows are stretched to fill the height left after insets, the progress label and a
        // horizontal scroll bar are taken off. A hidden table is skipped.
        if (getTable().isVisible()) {
            // / modify row height
            int height = getMainPanel().getHeight();
            height -= getMainPanel().getInsets().top + getMainPanel().getInsets().bottom;
            if (getProgressLabel().isVisible()) {
                height -= getProgressLabel().getHeight();
            }
            if (getScrollBar().isVisible() && SwingConstants.HORIZONTAL == getScrollBarOrientation()) {
                height -= getScrollBar().getHeight();
            }
            // Every row gets height / rows pixels, with at least 1. The last row also takes the
            // remainder so the rows fill the space exactly. Example: 205 px over 10 rows gives 20
            // px each, and 25 px for the last row.
            int rowHeight = Math.max(1, height / rows);
            getTable().setRowHeight(rowHeight);
            // A model with no rows makes this index -1.
            getTable().setRowHeight(getTable().getRowCount() - 1, Math.max(1, rowHeight + height % rows));
            getTable().validate();
            getTable().invalidate();
            getTable().repaint();
        }
    }

    /**
     * Returns the panel that contains the progress component for the grid.
     * This progress component can be used to display progress.
     * 
     * @see ProgressLabel
     * @return The progress panel for the grid
     */
    protected ProgressLabel getProgressLabel() {
        if (progressLabel == null) {
            progressLabel = new ProgressLabel();
            // The label starts hidden. Showing or hiding it changes the free height, so the rows
            // are recomputed on either event.
            progressLabel.setVisible(false);
            progressLabel.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentHidden(ComponentEvent e) {
                    availableSpaceChanged();
                }

                @Override
                public void componentShown(ComponentEvent e) {
                    availableSpaceChanged();
                }
            });
        }
        return progressLabel;
    }

    /**
     * Returns the table that contains the values. The selection mode is based
     * on the scrollbar orientation.
     * @return The table containing the values
     */
    protected JTable getTable() {
        if (table == null) {
            table = new JTable(new DefaultTableModel(rows, columns)) {
                /**
                 * SUID.
                 */
                private static final long serialVersionUID = 4457013252747078776L;

                // Renderer, editability and editor are delegated to the grid's overridable
                // methods, so subclasses can customise them per cell.
                public TableCellRenderer getCellRenderer(int row, int column) {
                    return DataGrid.this.getCellRenderer(row, column);
                }

                public boolean isCellEditable(int row, int column) {
                    return DataGrid.this.isCellEditable(row, column);
                }

                public TableCellEditor getCellEditor(int row, int column) {
                    return DataGrid.this.getCellEditor(row, column);
                }
            };
            // Each wheel event moves the scroll bar by one step, whatever the rotation amount. The
            // scroll bar model clamps the value to its range.
            table.addMouseWheelListener(e -> {
                if (e.getWheelRotation() < 0) {
                    getScrollBar().setValue(getScrollBar().getValue() - 1);
                } else {
                    getScrollBar().setValue(getScrollBar().getValue() + 1);
                }
            });

            table.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    if (SwingConstants.VERTICAL == scrollBarOrientation) {
                        switch (e.getKeyCode()) {
                        case KeyEvent.VK_UP:
                            // At the first visible row, Up scrolls the data back by one instead of
                            // moving the selection out of the table. The scroll bar minimum is
                            // taken to be 0.
                            if (getTable().getSelectedRow() == 0 && getScrollBar().getValue() > 0) {
                                getScrollBar().setValue(getScrollBar().getValue() - 1);
                            }
                            break;
                        case KeyEvent.VK_DOWN:
                            // At the last visible row, Down scrolls the data forward by one.
                            if (getTable().getSelectedRow() == getTable().getRowCount() - 1 && getScrollBar().getValue() < getScrollBar().getMaximum()) {
                                getScrollBar().setValue(getScrollBar().getValue() + 1);
                            }
                            break;
                        default:
                            break;
                        }
                    } else {
                        switch (e.getKeyCode()) {
                        case KeyEvent.VK_LEFT:
                            // The horizontal case repeats the vertical one with columns and
                            // Left/Right.
                            if (getTable().getSelectedColumn() == 0 && getScrollBar().getValue() > 0) {
                                getScrollBar().setValue(getScrollBar().getValue() - 1);
                            }
                            break;
                        case KeyEvent.VK_RIGHT:
                            if (getTable().getSelectedColumn() == getTable().getColumnCount() - 1 && getScrollBar().getValue() < getScrollBar().getMaximum()) {
                                getScrollBar().setValue(getScrollBar().getValue() + 1);
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }
            });
            table.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    availableSpaceChanged();
                }

                @Override
                public void componentShown(ComponentEvent e) {
                    availableSpaceChanged();
                }
            });
        }
        return table;
    }

    /**
     * Returns the JScrollBar instance for the grid.
     * 
     * @return ScrollBar to scroll through the data.
     */
    protected JScrollBar getScrollBar() {
        if (scrollBar == null) {
            scrollBar = new JScrollBar(getScrollBarOrientation());
            // The strategy is notified before the grid is refilled. This matches the
            // UpdateStrategy contract that scrollBarValueChanged runs before updateGrid.
            scrollBar.addAdjustmentListener(e -> {
                if (getUpdateStrategy() != null) {
                    getUpdateStrategy().scrollBarValueChanged(e);
                }
                updateView();
            });
        }
        return scrollBar;
    }

    /**
     * Updates the scrollbar by using the {@link UpdateStrategy}.
     */
    protected void updateScrollBar() {
        if (getUpdateStrategy() != null) {
            getUpdateStrategy().updateScrollBar();
        }
    }

    /**
     * Updates the Layout of the grid and the scrollbar.
     */
    protected void updateLayout() {
        getScrollBar().setOrientation(getScrollBarOrientation());
        if (SwingConstants.HORIZONTAL == getScrollBarOrientation()) {
            // Adding the scroll bar again moves it to the edge for the current orientation.
            // Selection switches to rows or columns to match the scrolling axis.
            getMainPanel().add(getScrollBar(), BorderLayout.SOUTH);
            getTable().setRowSelectionAllowed(false);
            getTable().setColumnSelectionAllowed(true);
        } else {
            getMainPanel().add(getScrollBar(), BorderLayout.EAST);
            getTable().setRowSelectionAllowed(true);
            getTable().setColumnSelectionAllowed(false);
        }
        ((DefaultTableModel) getTable().getModel()).setRowCount(getVisibleRowsCount());
        ((DefaultTableModel) getTable().getModel()).setColumnCount(getVisibleColumnsCount());
        // The model is resized to the visible counts first. Then the scroll bar range is updated,
        // and only after that is the grid refilled.
        updateScrollBar();
        updateView();
    }

    /**
     * Updates the values in the table fetched from the UI logic. If not update
     * strategy is set, then it is logged to the Logger.
     */
    protected void updateView() {
        // Without a strategy the grid keeps its previous contents and only a warning is logged.
        // This happens on every scroll and layout change.
        if (getUpdateStrategy() != null) {
            getUpdateStrategy().updateGrid();
        } else {
            Logger.getLogger(DataGrid.class.getName()).log(Level.WARNING, "No update strategy set.");
        }
    }

    /**
     * Returns the UpdateStrategy used by this grid.
     * @return The update strategy
     */
    protected UpdateStrategy getUpdateStrategy() {
        return updateStrategy;
    }

    /**
     * Sets the update strategy for the grid.
     * @param updateStrategy
     *            The new update strategy
     */
    protected void setUpdateStrategy(UpdateStrategy updateStrategy) {
        this.updateStrategy = updateStrategy;
    }

    // ///////////////////////////////////////////////////////////////////////
    // FOR OVERRIDING
    // ///////////////////////////////////////////////////////////////////////

    /**
     * This method is overriden in child classed to change the cell renderer.
     * @param row
     *            Row of the table
     * @param column
     *            Column of the table
     * @return The cell renderer for the given row and column. Default value is
     *         DefaultTableCellRenderer
     */
    protected TableCellRenderer getCellRenderer(int row, int column) {
        return DEFAULT_CELL_RENDERER;
    }

    /**
     * This method is overridden by child clsses to change the behavior of
     * CellEditors associated with any of the grid.
     * @param row
     *            Row of the table
     * @param column
     *            Column of the table
     * @return True, if the cell is editable. False by default
     */
    protected boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Returns the cell editor for the given cell.
     * @param row
     *            Row of the table
     * @param column
     *            Column of the table
     * @return The cell editor for the given cell or null as default
     */
    protected TableCellEditor getCellEditor(int row, int column) {
        return null;
    }

    /**
     * Sets the cell value in the table.
     * @param value
     *            The new value
     * @param row
     *            Row of the table
     * @param column
     *            Calumn of the table
     */
    public void setValueAt(Object value, int row, int column) {
        getTable().setValueAt(value, row, column);
    }

    /**
     * Returns the cell value in the table.
     * @param row
     *            The row of the table
     * @param column
     *            Column of the table
     * @return The value of the cell
     */
    public Object getValueAt(int row, int column) {
        return getTable().getValueAt(row, column);
    }

	/**
	 * @return the manualScrollKeyAdapter
	 */
    public ManualScrollKeyAdapter getManualScrollKeyAdapter() {
        // The adapter is created once and reused, so enable and disable always act on the same
        // listener instance.
        if (manualScrollKeyAdapter == null) {
            manualScrollKeyAdapter = new ManualScrollKeyAdapter();
        }
        return manualScrollKeyAdapter;
    }
}
