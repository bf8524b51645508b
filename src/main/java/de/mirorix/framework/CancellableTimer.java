/*
 * Timer that records whether cancel() was called, so scheduled work can check isCancelled() before
 * acting.
 */
package de.mirorix.framework;

import java.util.Timer;

public class CancellableTimer extends Timer {

    private boolean cancelled = false;

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        super.cancel();
        this.cancelled = true;
    }
}
