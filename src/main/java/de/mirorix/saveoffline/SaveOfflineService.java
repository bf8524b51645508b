package de.mirorix.saveoffline;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcelable;
import android.widget.Toast;

import com.google.android.gms.maps.model.CameraPosition;
import com.zendelix.eggental.R;

import de.mirorix.objects.Ooi;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Handles the saving of OOIs and maps.
 */
public class SaveOfflineService extends Service {

    /**
     * The binder returned to clients binding to this service
     */
    private final IBinder                   binder = new LocalBinder();

    /**
     * The current task
     */
    private OfflineTask<?>                  currentTask;

    /**
     * Listeners notified about the download state
     */
    private List<DownloadListener>          listeners;

    public static enum DownloadMode {
        DOWNLOAD_MAP, DOWNLOAD_CONTENT
    }

    public class LocalBinder extends Binder {
        public SaveOfflineService getService() {
            return SaveOfflineService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.listeners = new ArrayList<DownloadListener>();
    }

    /**
     * @return <code>true</code> if a download is running, <code>false</code> otherwise.
     */
    protected boolean isDownloading() {
        // A task that has finished or been cancelled counts as not downloading, so a new download
        // may be started while an old task object is still referenced.
        return this.currentTask == null || this.currentTask.getStatus() != AsyncTask.Status.RUNNING ? false : true;
    }

    /**
     * @return the ids of all OOIs currently being downloaded, or <code>null</code> if no download is running
     */
    public Set<String> getOoiIds() {
        // Returns null rather than an empty set whenever no task is running, so callers must check
        // for null.
        return this.isDownloading() ? this.currentTask.getFileNames() : null;
    }

    /**
     * Cancel the current task and notify all listeners
     */
    protected void cancelDownload() {
        // cancel all
        if (this.currentTask != null) {
            // Passing false lets the running task reach its next cancellation check instead of
            // interrupting its thread.
            this.currentTask.cancel(false);
        }
        // The foreground state is dropped and the task reference cleared even when no task
        // existed, so a cancel intent always leaves the service idle.
        this.stopForeground(true);
        this.currentTask = null;
        
        if (this.listeners.size() > 0) {
            // The message is only loaded when at least one listener will receive it.
            String message = this.getString(R.string.Download_abgebrochen_);

            for (DownloadListener listener : this.listeners) {
                if (listener != null) {
                    listener.onCancelled(message);
                }
            }
        }
    }

    /**
     * @return the title of the current task or <code>null</code> if no task is running.
     */
    protected String getCurrentTitle() {
        return this.currentTask != null ? this.currentTask.getTitle() : null;
    }

    /**
     * @return the detailed message of the current task or <code>null</code> if no task is running.
     */
    protected String getCurrentMessage() {
        return this.currentTask != null ? this.currentTask.getDetail() : null;
    }

    /**
     * @return the current size of the download
     */
    protected long getCurrentSize() {
        return this.currentTask != null ? this.currentTask.getCurrentBytes() : 0;
    }

    /**
     * @return the current progress in percent (50% == 0.5f)
     */
    protected float getCurrentProgress() {
        return this.currentTask != null ? this.currentTask.getPercent() : 0;
    }

    public void addListener(DownloadListener downloadListener) {
        // Duplicate registrations are ignored, so each listener is notified once per event.
        if (!this.listeners.contains(downloadListener)) {
            this.listeners.add(downloadListener);
        }
    }

    public void removeListener(DownloadListener downloadListener) {
        this.listeners.remove(downloadListener);
    }
    
    /**
     * Callback interface for the download state
     */
    public interface DownloadListener {
        /**
         * Called by the running task when new data is available for display
         * 
         * @param title The current op
         * @param message The message which should be displayed with the progress of the current op
         * @param size The size of the current op in bytes
         * @param percent the progress of the current op in percent
         */
        void onProgress(String title, String message, long size, float percent);

        /**
         * Called when the current operation has been cancelled
         * 
         * @param message The message which should be displayed as feedback
         */
        void onCancelled(String message);
    }

    // -------------------- start service --------------------

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A cancel extra takes precedence over a download mode in the same intent.
        if (intent.getBooleanExtra("cancel", false)) {
            // cancel download
            this.cancelDownload();
        } else if (intent.hasExtra("download_mode")) {
            if (this.isDownloading()) {
                // Only one download runs at a time; a second request is rejected with a message
                // instead of being queued.
                Toast.makeText(this, R.string.Es_laeuft_bereits_ein_Download_bitte__, Toast.LENGTH_LONG).show();
            } else {
                DownloadMode mode = (DownloadMode) intent.getSerializableExtra("download_mode");

                // The mode extra is assumed to be present and of this enum type; a null value
                // would fail in the switch.
                switch (mode) {
                    case DOWNLOAD_MAP:
                        // saveOffline map
                        String zoomLevel = intent.getStringExtra("id");
                        CameraPosition mapCameraPosition = intent.getParcelableExtra("map_camera_position");
                        String mapSnapshot = intent.getStringExtra("snapshot");
                        // Missing bounds arrive as NaN, not zero, so the map task can tell an
                        // absent edge from the equator or prime meridian.
                        double offlineMapNorth = intent.getDoubleExtra("north", Double.NaN);
                        double offlineMapWest = intent.getDoubleExtra("west", Double.NaN);
                        double offlineMapEast = intent.getDoubleExtra("east", Double.NaN);
                        double offlineMapSouth = intent.getDoubleExtra("south", Double.NaN);

                        // The task receives the live listener list, so listeners added later
                        // during the download are notified too.
                        this.currentTask = new MapDownloadTask(this, this.listeners);
                        ((MapDownloadTask) this.currentTask).downloadMap(zoomLevel, mapCameraPosition, mapSnapshot, offlineMapNorth, offlineMapWest, offlineMapEast, offlineMapSouth);
                        break;
                    case DOWNLOAD_CONTENT:
                        // saveOffline Ooi
                        Parcelable[] extras = intent.getParcelableArrayExtra("ooi_array");
                        // Assumes the array extra is present; a missing extra fails here.
                        Ooi[] oois = new Ooi[extras.length];

                        for (int i = 0; i < extras.length; i++) {
                            oois[i] = (Ooi) extras[i];
                        }

                        this.currentTask = new OfflineDownloadTask(this, this.listeners, intent.getBooleanExtra("consider_user_map_selection", false));
                        ((OfflineDownloadTask) this.currentTask).downloadOois(oois);

                        break;
                }
            }
        }

        // A killed service is not restarted, so an interrupted download is not resumed
        // automatically.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }
}
