/*
 * Applies one subclass test per parameter and passes an item only when all of them succeed. The
 * parameters are checked in list order, and checking stops at the first failure.
 */
package com.zendelix.framework.filter;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes an item that matches every parameter; an empty list lets every item pass.
 */
public abstract class ParameterAndFilter<P, T> implements Filter<T> {

    private final List<P> params;

    public ParameterAndFilter(List<P> params) {
        // The list is copied, so later changes to the caller's list do not alter this filter.
        this.params = new ArrayList<>(params);
    }

    protected abstract boolean matchesWithParam(@NonNull T item, @NonNull P param);

    @Override
    public boolean matches(T item) {
        for (P param : params) {
            if (!matchesWithParam(item, param)) {
                return false;
            }
        }
        return true;
    }
}
