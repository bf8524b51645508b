package de.mirorix.framework;

/**
 * Receives progress updates for a running operation.
 */
public interface ProgressCallback {

    /**
     * @param progressPercent progress for the current operation
     */
    void onProgress(int progressPercent);
}
