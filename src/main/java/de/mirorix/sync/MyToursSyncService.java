package de.mirorix.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps one TourSynchronizer per process and returns its sync adapter binder to clients that bind
 * to this service.
 */
public class MyToursSyncService extends Service {
    // keep a singleton instance of the synchronizer around
    private static TourSynchronizer syncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The field is static, so a service instance created later keeps the existing synchronizer
        // rather than making a new one.
        if (syncAdapter == null)
            syncAdapter = new TourSynchronizer(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
