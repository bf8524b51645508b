package de.mirorix.framework;

/**
 * Adds start and finish notifications around the result callbacks.
 */
public interface ExtendedCallback<TData> extends DataCallback<TData> {

    void onStarted();
    void onFinished();

}
