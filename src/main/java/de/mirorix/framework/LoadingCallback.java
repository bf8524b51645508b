/*
 * Receives true when loading starts and false when it ends or is cancelled.
 */
package de.mirorix.framework;

public interface LoadingCallback {

    void onLoadingChanged(boolean started);
}
