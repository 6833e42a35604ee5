// Stand-in for the outside chemistry library (no registry serves it): an iterator that must be closed.
package com.beldetia.util.concurrent;

import java.util.Iterator;

/**
 * An iterator holding resources that {@code close()} releases.
 * @param <T> the element type
 */
public interface CloseableIterator<T> extends Iterator<T>, AutoCloseable {

    /**
     * Releases the resources of the iterator.
     */
    @Override
    void close();
}
