/*
 * A single test that decides whether an item of type T passes.
 */
package com.zendelix.framework.filter;

/**
 * Decides whether an item passes.
 */
public interface Filter<T> {

    boolean matches(T item);
}
