/*
 * Binds a single parameter to a subclass test, so the result can be used wherever a Filter is
 * expected.
 */
package com.zendelix.framework.filter;

import android.support.annotation.NonNull;

/**
 * Tests an item against one parameter given at construction.
 */
public abstract class ParameterFilter<P, T> implements Filter<T> {

    private final P param;

    public ParameterFilter(P param) {
        // Stored as given. matchesWithParam expects it to be non-null.
        this.param = param;
    }

    protected abstract boolean matchesWithParam(@NonNull T item, @NonNull P param);

    @Override
    public boolean matches(T item) {
        return matchesWithParam(item, param);
    }
}
