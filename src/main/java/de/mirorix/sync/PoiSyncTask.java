/*
 * Sync task without a local pass; its remote pass hands the task itself to
 * ConditionSyncTask.syncConditions.
 */
package de.mirorix.sync;

import android.content.Context;

import java.io.SyncFailedException;

public class PoiSyncTask extends SyncAdapterBase {
    private final ConditionSyncTask worker;

    public PoiSyncTask(Context context, boolean cancelled) {
        super(context, cancelled);

        worker = new ConditionSyncTask(context);
    }

    @Override
    protected void syncLocalChanges() {
        // nothing to do
    }

    @Override
    protected void syncRemoteChanges() throws SyncFailedException {
        worker.syncConditions(this);
    }
}
