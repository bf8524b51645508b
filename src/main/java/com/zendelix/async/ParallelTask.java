/*
 * Lets any AsyncTask subclass run on the shared thread pool, so tasks can run concurrently.
 */
package com.zendelix.async;

import android.os.AsyncTask;

public abstract class ParallelTask<TParams, TProgress, TResult> extends AsyncTask<TParams, TProgress, TResult> {
    public void executeOnPool(TParams... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
