/*
 * Application entry point that keeps a static application context for the static helpers below.
 * Startup runs in a fixed order. It first stores that context and initializes logging. When the
 * installed version code is higher than the stored one, it clears cached data files in the
 * background. Last, it sets up the notification channel. Every static helper reads appContext, so
 * none can be used before onCreate has run.
 */
package de.mirorix.application;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.zendelix.eggental.R;

import de.mirorix.helpers.AppLog;
import de.mirorix.saveoffline.FileSet;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class MyApplication extends Application {

    /**
     * Null until onCreate runs. Helpers that dereference it throw if called earlier.
     */
    private static Context      appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first because the steps below, and other classes through getAppContext, may need it.
        appContext = this;

        AppLog.initialize(this);

        // if app was updated, delete old update-data
        clearUpdateDataIfUpdated();

        // initialize notification channel for API >= 26
        initNotificationChannel();
    }

    private void initNotificationChannel() {
        // Notification channels are only needed for Android Oreo and newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.Allgemein);
            NotificationChannel channel = new NotificationChannel(
                    "default_notification_channel_updated",
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Sound is disabled on the new channel.
            channel.setSound(null, null);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                // The channel with the new id is created, and the one with the old id is removed.
                notificationManager.createNotificationChannel(channel);
                // delete the old channel
                notificationManager.deleteNotificationChannel("default_notification_channel");
            }
        }
    }

    private void clearUpdateDataIfUpdated() {
        try {
            final PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);

            final int versionCode = pi.versionCode;
            // An installed version not above the stored one means no update, so nothing is
            // cleared.
            if (versionCode <= Services.getAppPreferences().getVersionCode()) {
                return;
            }

            // The new version code is stored before the background deletion starts. An interrupted
            // deletion is therefore not repeated on the next start.
            Services.getAppPreferences().setAppUpdated(true);
            AspectTracker.getInstance().trackAspect(AspectX.APP_UPDATED);

            Services.getAppPreferences().setLastUpdateTime(0L);
            Services.getAppPreferences().setVersionCode(versionCode);

            Log.d("MyApplication", "app was updated, clearing update-data to use new assets instead");

            // Deletion runs off the main thread. onPostExecute only logs on the main thread
            // afterwards.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Selects files in the internal files directory whose names start with any of
                    // the prefixes below.
                    final FileSet files = new FileSet(getFilesDir());
                    files.addPrefix("poitree-");
                    files.addPrefix("tourtree-");
                    files.addPrefix("toptiptree-");
                    files.addPrefix("skiresortstree-");
                    files.addPrefix("hutstree-");
                    files.addPrefix("offerstree-");
                    files.addPrefix("routingtree-");
                    files.addPrefix("activitiestree-");
                    files.addPrefix("qualificationstree-");
                    files.addPrefix("community-difficulties-");
                    files.addPrefix("community-properties-");
                    files.addPrefix("oids-");
                    files.addPrefix("regiontree-");
                    files.addPrefix("regionsblacklist");

                    files.addPrefix("lastmodified-");
                    files.addPrefix("tilelists-");

                    // The "oids-merkzettel" file is kept until the favorites have been converted,
                    // even though it matches the "oids-" prefix.
                    if (!Services.getFavoritesPreferences().isFavoritesConverted()) {
                        files.addExcludes("oids-merkzettel");
                    }
                    files.deleteMatching();

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Log.d("MyApplication", "cleared update-data and stored new version code: " + versionCode);
                }
            }.execute();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        // True when at least one activity matches the intent with MATCH_DEFAULT_ONLY.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Resources getAppResources() {
        return appContext.getResources();
    }

    public static String getResourceString(int resource) {
        return appContext.getString(resource);
    }

    public static int getResourceInteger(int resource) {
        return appContext.getResources().getInteger(resource);
    }

    public static boolean isMainActivityRunning() {
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares each task's base activity class name against MainActivity.
        for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(Integer.MAX_VALUE)) {
            if ("de.mirorix.activities.MainActivity".equals(task.baseActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    public static String getBasicAuthHeader() {
        String auth = AppSettings.getTestingServerUrl();
        if (auth != null) {
            String[] tmp = auth.split("/");
            // Takes the second and third "/"-separated parts as user and password. "a/b/c" gives
            // "b:c", encoded as "Basic Yjpj". A value with fewer than two slashes throws
            // ArrayIndexOutOfBoundsException.
            String authString = tmp[1] + ":" + tmp[2];

            // StandardCharsets needs API 19. Older devices use the charset name instead, which can
            // throw a checked exception.
            if (Build.VERSION.SDK_INT >= 19) {
                return "Basic " + Base64.encodeToString(authString.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            } else {
                try {
                    return "Basic " + Base64.encodeToString(authString.getBytes("UTF-8"), Base64.NO_WRAP);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when no testing server URL is set or encoding fails.
        return null;
    }
}
