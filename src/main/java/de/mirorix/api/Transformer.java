package de.mirorix.api;

/**
 * Performs an action and returns its result.
 *
 */
public interface Transformer<T> {

    /**
     * Start the transformation that it represents.
     *
     * @return the result of the transformation
     */
    public T transform ();
}
