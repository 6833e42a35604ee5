package com.beldetia.alchemist.util.collections;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * A list model that keeps every element added to it, but shows only those that pass
 * {@link #check(Object)}. The shown elements keep the order in which they were added. All methods
 * are synchronized.
 *
 * @param <E> the type of the elements
 */
public abstract class SynchronizedFilteringListModel<E> extends AbstractListModel<E> {

    private static final long serialVersionUID = -1480915932463515711L;

    /** All elements, in the order added. */
    private final List<E> unfiltered = new ArrayList<>();

    /** The elements that passed the filter when last checked. */
    private final List<E> filtered = new ArrayList<>();

    /**
     * Returns true if the element is to be shown.
     *
     * @param element the element to check
     * @return true if the element passes the filter
     */
    public abstract boolean check(E element);

    /**
     * Checks every element again and shows those that pass.
     */
    public synchronized void filter() {
        // The old range is cleared and reported as removed before refilling, so views never ask
        // for an index past the new size.
        final int oldSize = filtered.size();
        filtered.clear();
        if (oldSize > 0) {
            fireIntervalRemoved(this, 0, oldSize - 1);
        }
        // Runs check on every element while the lock is held.
        for (E element : unfiltered) {
            if (check(element)) {
                filtered.add(element);
            }
        }
        if (!filtered.isEmpty()) {
            // Reports the whole new range, 0 to size - 1, as added in one event.
            fireIntervalAdded(this, 0, filtered.size() - 1);
        }
    }

    /**
     * Adds an element at the end; it is shown only if it passes the filter.
     *
     * @param element the element to add
     */
    public synchronized void addElement(final E element) {
        unfiltered.add(element);
        if (check(element)) {
            filtered.add(element);
            // Elements are appended to both lists, so a new shown element is always last and its
            // index is size - 1.
            fireIntervalAdded(this, filtered.size() - 1, filtered.size() - 1);
        }
    }

    /**
     * Removes the first occurrence of an element, whether it is shown or not.
     *
     * @param element the element to remove
     */
    public synchronized void removeElement(final E element) {
        // An element that was never added is ignored and nothing is fired.
        if (unfiltered.remove(element)) {
            removeFiltered(element);
        }
    }

    /**
     * Removes the element at the given position among all elements.
     *
     * @param index the position among all elements
     */
    public synchronized void removeUnfilteredElement(final int index) {
        // An index out of range throws from the list before anything shown changes.
        removeFiltered(unfiltered.remove(index));
    }

    /**
     * Returns the number of all elements, shown or not.
     *
     * @return the number of all elements
     */
    public synchronized int getUnfilteredSize() {
        return unfiltered.size();
    }

    /**
     * Returns the element at the given position among all elements.
     *
     * @param index the position among all elements
     * @return the element
     */
    public synchronized E getUnfilteredElementAt(final int index) {
        return unfiltered.get(index);
    }

    @Override
    public synchronized int getSize() {
        return filtered.size();
    }

    @Override
    public synchronized E getElementAt(final int index) {
        return filtered.get(index);
    }

    /**
     * Called only with the lock already held by the public methods.
     */
    private void removeFiltered(final E element) {
        // Matches by equals; among equal shown elements, the first one is removed.
        final int index = filtered.indexOf(element);
        if (index >= 0) {
            filtered.remove(index);
            fireIntervalRemoved(this, index, index);
        }
    }
}
