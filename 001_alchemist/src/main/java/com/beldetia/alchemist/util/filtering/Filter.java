package com.beldetia.alchemist.util.filtering;

/**
 * Generic filter to filter data on a simple level.
 *
 * @param <T> type of data that should be filtered.
 */
public interface Filter<T> {

    /**
     * The check function should return with true if the data passes the filter and false otherwise.
     *
     * @param t Data that needed to be check.
     * @return True if the data passes the check and false otherwise.
     */
    boolean check(T t);
}
