/*
 * Gives a list a selection model under which nothing can be selected: every change is dropped,
 * every query reports an empty selection, and listeners are never stored, so no selection event is
 * ever sent.
 */
package com.beldetia.alchemist.util.collections;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

/**
 * A selection model that accepts no selection: every change is ignored and nothing is ever
 * selected.
 */
public class NullSelectionModel implements ListSelectionModel {

    /**
     * Ignored, so any request to select rows leaves the list unselected.
     */
    @Override
    public void setSelectionInterval(final int index0, final int index1) {
    }

    @Override
    public void addSelectionInterval(final int index0, final int index1) {
    }

    @Override
    public void removeSelectionInterval(final int index0, final int index1) {
    }

    @Override
    public int getMinSelectionIndex() {
        // -1 is the ListSelectionModel value for an empty selection; the max, anchor and lead
        // queries answer the same way.
        return -1;
    }

    @Override
    public int getMaxSelectionIndex() {
        return -1;
    }

    @Override
    public boolean isSelectedIndex(final int index) {
        return false;
    }

    @Override
    public int getAnchorSelectionIndex() {
        return -1;
    }

    @Override
    public void setAnchorSelectionIndex(final int index) {
    }

    @Override
    public int getLeadSelectionIndex() {
        return -1;
    }

    @Override
    public void setLeadSelectionIndex(final int index) {
    }

    /**
     * There is never a selection to clear.
     */
    @Override
    public void clearSelection() {
    }

    @Override
    public boolean isSelectionEmpty() {
        return true;
    }

    /**
     * With no selection there are no indices to shift when rows are inserted or removed, so both
     * interval updates do nothing.
     */
    @Override
    public void insertIndexInterval(final int index, final int length, final boolean before) {
    }

    @Override
    public void removeIndexInterval(final int index0, final int index1) {
    }

    @Override
    public void setValueIsAdjusting(final boolean valueIsAdjusting) {
    }

    @Override
    public boolean getValueIsAdjusting() {
        return false;
    }

    /**
     * The requested mode is dropped; getSelectionMode reports SINGLE_SELECTION whatever was asked.
     */
    @Override
    public void setSelectionMode(final int selectionMode) {
    }

    @Override
    public int getSelectionMode() {
        return SINGLE_SELECTION;
    }

    /**
     * The listener is not kept, so it is never notified; removing one is likewise a no-op.
     */
    @Override
    public void addListSelectionListener(final ListSelectionListener listener) {
    }

    @Override
    public void removeListSelectionListener(final ListSelectionListener listener) {
    }
}
