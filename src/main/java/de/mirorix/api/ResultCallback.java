package de.mirorix.api;

/**
 * Receives the result of a {@link Transformer}.
 *
 */
public interface ResultCallback {
    /**
     * The request comes back with the result, so one callback can serve several transformers.
     */
    void deliver (Transformer<?> request, Object result);
}
