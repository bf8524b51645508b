/*
 * Sync task without a local pass; its remote pass hands the task itself to
 * PurchasesSync.syncPurchases, which does the purchase sync.
 */
package de.mirorix.sync;

import android.content.Context;

import java.io.SyncFailedException;

public class MediaSyncTask extends SyncAdapterBase {
    private final PurchasesSync worker;

    public MediaSyncTask(Context context, boolean cancelled) {
        super(context, cancelled);
        this.worker = new PurchasesSync(context);
    }

    @Override
    protected void syncLocalChanges() {
        // nothing to do
    }

    @Override
    protected void syncRemoteChanges() throws SyncFailedException {
        this.worker.syncPurchases(this);
    }
}
