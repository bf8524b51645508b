/*
 * A single-method receiver for one value of type T.
 */
package com.zendelix.framework.filter;

/**
 * Receives a value, such as the settings a filter dialog produced.
 */
public interface Callback<T> {

    void accept(T value);
}
