package com.beldetia.alchemist.util.filtering;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps data index to filtered index.
 *
 * @param <T> type of input data that needs to filtered and mapped to a filtered index.
 */
public class FilteredIndexMap<T> {

    /**
     * Frequency of index mapping is needed to persist.
     */
    private final int stepToLog;

    /**
     * Length of the iterated data.
     */
    private int dataCount;

    /**
     * Filtered index of data.
     */
    private final long[] filteredIndexes;

    /**
     * Map of filtered index that stores {@link #filteredIndexes} on pre-defined frequency.
     */
    private final Map<Filter<T>, List<Long>> filteredMap;

    /**
     * Map of filtered data points that stores the length of accepted data for each filter.
     */
    private final Map<Filter<T>, Long> filteredDataCount;

    /**
     * Array of filters the length of {@link #filteredIndexes} and {@link #filteredMap}.
     **/
    private final Filter<T>[] filters;

    /**
     * Initializes index mapped. Sets persistence frequency and filters.
     *
     * @param stepToLog Frequency of index mapping is needed to persist.
     * @param filters The filters to set up. Their number is the size of {@link #filteredIndexes} and
     * {@link #filteredMap}.
     */
    @SafeVarargs
    public FilteredIndexMap(int stepToLog, Filter<T>... filters) {
        this.stepToLog = stepToLog;
        // The counters follow the order of the filters array, so index-based getters must use the
        // same order given here.
        this.filteredIndexes = new long[filters.length];
        this.filters = filters;
        this.filteredMap = new HashMap<>();
        this.filteredDataCount = new HashMap<>();
        // Filters are also map keys, so passing the same filter twice shares one list and one
        // count between both positions.
        for (Filter<T> filter : filters) {
            this.filteredMap.put(filter, new ArrayList<>());
            this.filteredDataCount.put(filter, 0L);
        }
    }

    /**
     * Maps a data with the filters and updates index maps on a fix frequency.
     *
     * @param data the input data to map on.
     */
    public void map(T data) {
        int index = 0;
        for (Filter<T> filter : this.filters) {
            // A checkpoint is recorded before the current item is checked, so entry k holds the
            // accepted count over the first k * stepToLog items. With stepToLog 10, entry 2 is the
            // count after items 0 to 19.
            if (this.dataCount % this.stepToLog == 0) {
                this.filteredMap.get(filter).add(this.filteredIndexes[index]);
            }
            if (filter.check(data)) {
                this.filteredIndexes[index]++;
                this.filteredDataCount.put(filter, this.filteredDataCount.get(filter) + 1);
            }
            index++;
        }
        this.dataCount++;
    }

    public long getFilteredDataCount(int filterIndex) {
        return this.filteredDataCount.get(this.filters[filterIndex]);
    }

    public long getFilteredDataCount(Filter<T> filter) {
        return this.filteredDataCount.get(filter);
    }

    /**
     * Gives back the closes data index to filter out more accepted data.
     *
     * @param filterIndex Index of the filter,
     * @param acceptedData the filtered index to search for.
     * @return Array of 2 elements. First one is the closest so far data index and second one is the number of accepted
     * data to that point.
     */
    public long[] getStartPointForSearch(int filterIndex, long acceptedData) {
        return getStartPointForSearch(this.filters[filterIndex], acceptedData);
    }

    /**
     * Gives back the closes data index to filter out more accepted data.
     *
     * @param filter The filter to use.
     * @param acceptedData the filtered index to search for.
     * @return Array of 2 elements. First one is the closest so far data index and second one is the number of accepted
     * data to that point.
     */
    public long[] getStartPointForSearch(Filter<T> filter, long acceptedData) {
        List<Long> indexList = this.filteredMap.get(filter);
        long startPoint = 0;
        long alreadyFound = 0;
        // At least one map call must have happened, or the empty list makes this lookup fail.
        // Targets at or past the last checkpoint resume from that checkpoint.
        if (acceptedData < indexList.get(indexList.size() - 1)) {
            // Entry i never exceeds i * stepToLog, so no entry before acceptedData / stepToLog can
            // pass acceptedData. Starting one entry earlier is a margin for that bound.
            int beginAt = Math.max((int) (acceptedData / this.stepToLog) - 1, 0);
            for (int i = beginAt; i < indexList.size(); i++) {
                // The first checkpoint whose count reaches acceptedData + 1 comes after the wanted
                // item, so the previous checkpoint is the last safe restart point. If it is entry
                // 0, the search restarts at the start with nothing found.
                if (indexList.get(i) >= acceptedData + 1) {
                    if (i > 0) {
                        startPoint = (long) this.stepToLog * (i - 1);
                        alreadyFound = indexList.get(i - 1);
                    }
                    break;
                }
            }
        } else {
            startPoint = (long) this.stepToLog * (indexList.size() - 1);
            alreadyFound = indexList.get(indexList.size() - 1);
        }
        return new long[]{startPoint, alreadyFound};
    }


}
