/*
 * Combines filters with a logical AND, testing them in the order they were added and stopping at
 * the first one that fails.
 */
package com.zendelix.framework.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes an item only if every added filter does; with no filters every item passes.
 */
public class AndFilter<T> implements Filter<T> {

    private final List<Filter<T>> filters = new ArrayList<>();

    /**
     * Duplicates are kept and tested again.
     */
    public void addFilter(Filter<T> filter) {
        filters.add(filter);
    }

    @Override
    public boolean matches(T item) {
        for (Filter<T> filter : filters) {
            if (!filter.matches(item)) {
                return false;
            }
        }
        return true;
    }
}
