// Stand-in for Google Play services' PendingResult (not served: Play services live on a device).
package com.google.android.gms.common.api;

/** The answer of a call; the stand-in's calls finish at once, so await() returns it without waiting. */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
