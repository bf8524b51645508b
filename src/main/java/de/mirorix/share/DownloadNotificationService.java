/*
 * Waits in the background for one DownloadManager download to finish and reports how it ended. A
 * starting intent supplies the download id, a string resource id for the notification title and an
 * optional MIME type. onStartCommand stores these in fields and registers a fresh completion
 * receiver. When a completion broadcast arrives, the receiver queries the tracked download's
 * status. Success posts a notification that opens the file or the downloads list, failure shows a
 * toast, and both stop the service; any other status leaves it running until the next broadcast.
 */
package de.mirorix.share;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.zendelix.eggental.R;

import de.mirorix.framework.NotificationFactory;

public class DownloadNotificationService extends Service
{
    private DownloadManager downloadManager;
    private BroadcastReceiver receiver;
    /**
     * These three fields are overwritten by each start command, so only the most recently started
     * download is tracked.
     */
    private long downloadId;
    private int messageId;
    private String mimeType;

    @Override
    public IBinder onBind(Intent intent)
    {
        // The service is only started, never bound; returning null refuses any bind request.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        int result = super.onStartCommand(intent, flags, startId);
        if (intent != null)
        {
            // Missing extras read as 0 and null. MESSAGE_ID must name a string resource, because
            // showCompletedNotification passes it to getString.
            downloadId = intent.getLongExtra("ENQUEUE", 0);
            messageId = intent.getIntExtra("MESSAGE_ID", 0);
            mimeType = intent.getStringExtra("MIMETYPE");
            registerDownloadReceiver();
        }
        return result;
    }

    @Override
    public void onDestroy()
    {
        // A receiver exists only if some start command carried an intent, and unregistering a
        // receiver that was never registered would throw.
        if (receiver != null)
        {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private void registerDownloadReceiver()
    {
        // Drops the receiver from an earlier start so that only one listens at a time.
        if (receiver != null)
        {
            unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()))
                {
                    // Look up the status of the finished download
                    DownloadManager.Query query = new DownloadManager.Query();
                    // The broadcast's own download id extra is not read. Whichever download
                    // finished, this checks the stored downloadId, and only a final success or
                    // failure status leads to any action.
                    query.setFilterById(downloadId);
                    Cursor cursor = downloadManager.query(query);
                    // When there is no row, for example because the download was removed, nothing
                    // happens.
                    if (cursor.moveToFirst())
                    {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // Pending, running and paused statuses match no case, so the service stays
                        // alive for a later broadcast.
                        switch(status)
                        {
                            case DownloadManager.STATUS_SUCCESSFUL:
                                showCompletedNotification();
                                break;
                            case DownloadManager.STATUS_FAILED:
                                showFailedToast();
                                break;
                        }
                    }
                }
            }
        };
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void showCompletedNotification()
    {
        NotificationCompat.Builder builder = NotificationFactory.createNotification(this, R.drawable.ic_notify_download);
        builder.setContentTitle(getString(messageId))
            .setContentText(getString(R.string.Zum_Oeffnen_beruehren))
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true);
        // A typed VIEW intent needs a MIME type, so without one the system downloads list is
        // opened instead.
        Intent resultIntent = (mimeType != null) ? createOpenFileIntent() : createDownloadsListIntent();
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 999 makes each completed download replace the previous notification.
        manager.notify(999, builder.build());
        // Stopping the service leads to onDestroy, which unregisters the receiver.
        stopSelf();
    }

    private Intent createOpenFileIntent()
    {
        // Show the download when the user touches the notification
        Uri data = downloadManager.getUriForDownloadedFile(downloadId);
        // ACTION_VIEW with the downloaded file's URI and the caller's MIME type lets a matching
        // viewer app open the file.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, mimeType);
        return intent;
    }

    private Intent createDownloadsListIntent()
    {
        return new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
    }

    private void showFailedToast()
    {
        Toast.makeText(this, R.string.Download_fehlgeschlagen_, Toast.LENGTH_LONG).show();
        stopSelf();
    }
}
