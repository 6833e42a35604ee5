package com.beldetia.alchemist.components;

import static org.junit.Assert.assertEquals;

import javax.swing.SwingConstants;

import org.junit.Test;

public class DataGridTest {

    /** A grid switched to horizontal scrolling after it is shown scrolls horizontally. */
    @Test
    public void setScrollBarOrientationTurnsTheScrollBar() {
        final DataGrid grid = new DataGrid(2, 3);
        // Builds the grid's component first, so the orientation changes on a grid already shown.
        grid.getComponent();
        grid.setScrollBarOrientation(SwingConstants.HORIZONTAL);
        assertEquals(SwingConstants.HORIZONTAL, grid.getScrollBar().getOrientation());
    }
}
