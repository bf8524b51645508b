/*
 * Applies one subclass test per parameter and passes an item when any of them succeeds, stopping
 * at the first match. The list is copied at construction.
 */
package com.zendelix.framework.filter;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes an item that matches at least one parameter. An empty list selects nothing to filter
 * by, so every item passes.
 */
public abstract class ParameterOrFilter<P, T> implements Filter<T> {

    private final List<P> params;

    public ParameterOrFilter(List<P> params) {
        this.params = new ArrayList<>(params);
    }

    protected abstract boolean matchesWithParam(@NonNull T item, @NonNull P param);

    @Override
    public boolean matches(T item) {
        // Without this check, an empty list would let the loop fall through to false and reject
        // everything. With parameters a and b and an item that matches only b, matches returns
        // true.
        if (params.isEmpty()) {
            return true;
        }
        for (P param : params) {
            if (matchesWithParam(item, param)) {
                return true;
            }
        }
        return false;
    }
}
