/*
 * Runs one-time migrations of legacy app data (favorites, planned tours, tracks, offline cache and
 * a track re-import) as a started service that clients may also bind to for callbacks.
 * startConversionIfNeeded decides from preferences, settings and storage permission which steps
 * are due, packs them as boolean extras and starts the service with the APPLY_CONVERSION action.
 * onStartCommand runs the due steps on a ParallelTask while the service is in the foreground, and
 * each step sets its own preference flag so it is not offered again. Afterwards the service stops
 * itself, rechecks what is still pending and, if space is short, warns through the bound listener
 * or a notification.
 */
package de.mirorix.api;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.zendelix.async.ParallelTask;
import com.zendelix.eggental.R;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.MainActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;
import de.mirorix.format.FormatterFactory;
import de.mirorix.framework.NotificationFactory;
import de.mirorix.framework.PermissionUtils;
import de.mirorix.helpers.AppLog;

import java.util.Locale;

public class CompatibilityService extends Service {

    /**
     * Implemented by a bound client. onStorageWarning returns true when the client shows the
     * warning itself, which suppresses the notification; title and message are both null when
     * there is nothing to warn about.
     */
    public interface ConversionListener {
        void onConversionStart();

        boolean onStorageWarning(String title, String message);
    }

    /**
     * Handed to bound clients so they can reach this instance directly and call setListener.
     */
    private final LocalBinder binder = new LocalBinder();
    private ConversionListener listener;
    /**
     * Kept so that isConverting can tell whether a run is in progress.
     */
    private ParallelTask<Boolean, Void, Void> conversionTask;

    public class LocalBinder extends Binder {

        public CompatibilityService getService() {
            return CompatibilityService.this;
        }
    }

    public void setListener(ConversionListener listener) {
        this.listener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Requests with another action, or arriving while a conversion runs, do nothing apart from
        // returning the start mode.
        if (intent.getAction() != null && intent.getAction().equals("de.mirorix.intent.action.APPLY_CONVERSION")
                && !isConverting()) {
            boolean convertFavs = intent.getBooleanExtra("convert_favs", false);
            boolean convertPlannedTours = intent.getBooleanExtra("convert_planned_tours", false);
            boolean convertTracks = intent.getBooleanExtra("convert_tracks", false);
            boolean convertCache = intent.getBooleanExtra("convert_cache", false);
            boolean reImportTracks = intent.getBooleanExtra("re_import_tracks", false);

            if (!convertFavs && !convertPlannedTours && !convertTracks && !convertCache && !reImportTracks) {
                // Nothing to convert, so just finish
                stopSelf();
            } else {
                // The five Boolean params must be passed in the same order in which doInBackground
                // reads them.
                conversionTask = new ParallelTask<Boolean, Void, Void>() {

                    @Override
                    protected Void doInBackground(Boolean... params) {
                        boolean convertFavs = params[0];
                        boolean convertPlannedTours = params[1];
                        boolean convertTracks = params[2];
                        boolean convertCache = params[3];
                        boolean reImportTracks = params[4];

                        if (convertFavs) {
                            LegacyDataMigrator.migrateFavorites(CompatibilityService.this);
                            Services.getFavoritesPreferences().setFavoritesConverted(true);
                        }
                        if (convertPlannedTours) {
                            LegacyDataMigrator.migratePlannedTours(CompatibilityService.this);
                            Services.getFavoritesPreferences().setPlannedToursConverted(true);
                        }
                        // Track steps run only with storage permission; without it their flags
                        // stay unset and the step is offered again on a later start.
                        if (convertTracks && PermissionUtils.hasStoragePermission(CompatibilityService.this)) {
                            // Tracks are marked converted only when the import reports success,
                            // while favorites, planned tours and cache are marked done as soon as
                            // their migration call returns.
                            if (LegacyDataMigrator.importLegacyTours(CompatibilityService.this)) {
                                Services.getFavoritesPreferences().setTracksConverted(true);
                            }
                        }
                        if (convertCache) {
                            LegacyDataMigrator.migrateOfflineSet(CompatibilityService.this);
                            Services.getFavoritesPreferences().setCacheConverted(true);
                        }
                        if (reImportTracks && PermissionUtils.hasStoragePermission(CompatibilityService.this)) {
                            LegacyDataMigrator.reimportTracks(CompatibilityService.this);
                            Services.getFavoritesPreferences().setTracksReImported(true);
                        }

                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                        if (listener != null) {
                            listener.onConversionStart();
                        }

                        // Make the service run foreground
                        Intent launchIntent = new Intent(CompatibilityService.this, MainActivity.class);
                        // The foreground notification opens MainActivity when tapped.
                        PendingIntent contentIntent = PendingIntent.getActivity(CompatibilityService.this, 240512,
                                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationCompat.Builder mBuilder = NotificationFactory.createNotification(CompatibilityService.this,
                                R.drawable.ic_notify_database);
                        mBuilder.setContentTitle(getString(R.string.app_name))
                                .setContentText(getString(R.string.Datenstruktur_wird_optimiert_))
                                .setContentIntent(contentIntent);

                        // The storage warning in onPostExecute reuses this notification id.
                        startForeground(240511, mBuilder.build());
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Stop on full completion
                        stopForeground(true);
                        // stopForeground(true) has just removed the progress notification, so the
                        // warning posted below appears on its own.
                        stopSelf();

                        long sizeNeeded = 0;
                        String warningTitle = null, warningMessage = null;

                        // Maybe there is not enough free space
                        Bundle extras = buildConversionExtras(CompatibilityService.this);

                        // Re-evaluates which steps are still due after this run; only in that case
                        // is the required space computed and compared with the free space.
                        if (extras != null) {
                            sizeNeeded = LegacyDataMigrator.calculateRequiredSpace(CompatibilityService.this);
                            if (!LegacyDataMigrator.hasFreeSpace(sizeNeeded)) {
                                warningTitle = getString(R.string.Zu_wenig_Speicherplatz);
                                // The formatted size is inserted into the hint text using German
                                // locale formatting.
                                warningMessage = String.format(Locale.GERMAN,
                                        getString(R.string.Clear_Storage_Hint),
                                        FormatterFactory.getInstance(CompatibilityService.this).fileSize().of(sizeNeeded).format());
                            }
                        }

                        boolean consumed = false;
                        if (listener != null) {
                            // The listener is called even when there is no warning, with a null
                            // title and message.
                            consumed = listener.onStorageWarning(warningTitle, warningMessage);
                        }

                        // A notification is posted only when no listener consumed the call and a
                        // warning exists.
                        if (!consumed && warningTitle != null && warningMessage != null) {
                            Intent launchIntent = new Intent(CompatibilityService.this, MainActivity.class);
                            PendingIntent contentIntent = PendingIntent.getActivity(CompatibilityService.this, 240512,
                                    launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            // Display the warning as notification
                            NotificationCompat.Builder mBuilder = NotificationFactory.createNotification(getApplicationContext(),
                                    R.drawable.ic_notify_database);
                            mBuilder.setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis())
                                    .setAutoCancel(true).setContentTitle(warningTitle)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(warningMessage))
                                    .setContentIntent(contentIntent);

                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(CompatibilityService.this);
                            notificationManager.notify(240511, mBuilder.build());
                        }
                    }
                };
                conversionTask.executeOnPool(
                        convertFavs, convertPlannedTours, convertTracks, convertCache, reImportTracks);
            }
        }
        // START_NOT_STICKY means a killed service is not restarted; flags left unset make the
        // steps due again on the next startConversionIfNeeded.
        return START_NOT_STICKY;
    }

    public boolean isConverting() {
        // Only a task in RUNNING state counts, so a finished task allows a new conversion.
        return (conversionTask != null && conversionTask.getStatus() == AsyncTask.Status.RUNNING);
    }

    /**
     * Build extras for service start to optimize data
     */
    private static Bundle buildConversionExtras(Context context) {
        // Both callers treat a null result as nothing to do. Each flag combines a feature setting
        // with the step's not-yet-done preference, and the track steps also require storage
        // permission. Example: with favorites already converted and the tour planner disabled,
        // both of those keys are false.
        Bundle extras = null;
        boolean convertFavs = !Services.getFavoritesPreferences().isFavoritesConverted();
        boolean convertPlannedTours = AppSettings.isTourPlannerEnabled()
                && !Services.getFavoritesPreferences().isPlannedToursConverted();
        boolean convertTracks = AppSettings.hasPdfExtendedLayout()
                && !Services.getFavoritesPreferences().isTracksConverted()
                && PermissionUtils.hasStoragePermission(context);
        boolean convertCache = AppSettings.getFlags().isOfflineCacheEnabled()
                && Services.getCachePreferences().useSeparateTileDatabase()
                && !Services.getFavoritesPreferences().isCacheConverted();
        boolean reImportTracks = AppSettings.hasPdfExtendedLayout()
                && !Services.getFavoritesPreferences().isTracksReImported()
                && PermissionUtils.hasStoragePermission(context);

        AppLog.debug(LegacyDataMigrator.class, "Compatibility: shouldConvertFavs==" + convertFavs
                + ", shouldConvertPlannedTours==" + convertPlannedTours + ", shouldConvertTracks==" + convertTracks
                + ", shouldConvertCache==" + convertCache + ", shouldReImportTracks==" + reImportTracks);

        // These keys match the extras that onStartCommand reads.
        if (convertFavs || convertPlannedTours || convertTracks || convertCache || reImportTracks) {
            extras = new Bundle();
            extras.putBoolean("convert_favs", convertFavs);
            extras.putBoolean("convert_planned_tours", convertPlannedTours);
            extras.putBoolean("convert_tracks", convertTracks);
            extras.putBoolean("convert_cache", convertCache);
            extras.putBoolean("re_import_tracks", reImportTracks);
        }

        return extras;
    }

    /**
     * True only when a track step is due but cannot run because storage permission is missing; a
     * set forceVirgin always yields false.
     */
    public static boolean needsConversion(Context context, boolean forceVirgin) {
        return !forceVirgin
                && AppSettings.hasPdfExtendedLayout()
                && (!Services.getFavoritesPreferences().isTracksConverted() || !Services.getFavoritesPreferences().isTracksReImported())
                && !PermissionUtils.hasStoragePermission(context);
    }

    public static void startConversionIfNeeded(BaseActivity activity, boolean forceVirgin) {
        // When forceVirgin is set, all five steps are marked done without running any migration,
        // so none is offered later.
        if (forceVirgin) {
            // Virgin, so don't do conversions
            Services.getFavoritesPreferences().setFavoritesConverted(true);
            Services.getFavoritesPreferences().setPlannedToursConverted(true);
            Services.getFavoritesPreferences().setTracksConverted(true);
            Services.getFavoritesPreferences().setCacheConverted(true);
            Services.getFavoritesPreferences().setTracksReImported(true);

            AppLog.debug(LegacyDataMigrator.class, "Compatibility: app is virgin -> skip conversion");
        } else {
            Bundle extras = buildConversionExtras(activity);
            // The service starts only when at least one step is due, and the extras carry exactly
            // the flags computed above.
            if (extras != null) {
                Intent conversionIntent = new Intent(activity, CompatibilityService.class);
                conversionIntent.setAction("de.mirorix.intent.action.APPLY_CONVERSION");
                conversionIntent.putExtras(extras);
                activity.startService(conversionIntent);
            }
        }
    }

}
