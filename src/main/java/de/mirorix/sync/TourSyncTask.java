/*
 * Sync task without a local pass; its remote pass hands the task itself to
 * CommentSyncTask.syncComments.
 */
package de.mirorix.sync;

import android.content.Context;

import java.io.SyncFailedException;

public class TourSyncTask extends SyncAdapterBase {
    private final CommentSyncTask worker;

    public TourSyncTask(Context context, boolean cancelled) {
        super(context, cancelled);

        worker = new CommentSyncTask(context);
    }

    @Override
    protected void syncLocalChanges() {
        // nothing to do
    }

    @Override
    protected void syncRemoteChanges() throws SyncFailedException {
        worker.syncComments(this);
    }
}
