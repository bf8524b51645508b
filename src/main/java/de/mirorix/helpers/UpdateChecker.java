/*
 * Checks on Wi-Fi whether the server offers a newer version code than the installed one and, if it
 * does, shows an update dialog with id 7. handleRatingResult reacts to that dialog. The positive
 * button opens the store app, or a web view of the store page when no store app can be started.
 * Both buttons store the checkbox answer in the show-rating flag, which checkForUpdate requires.
 */
package de.mirorix.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zendelix.async.ParallelTask;
import com.zendelix.eggental.R;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.framework.dialog.DialogResults;
import com.zendelix.framework.util.HtmlUtils;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.WebViewActivity;
import de.mirorix.api.ApiClient;
import de.mirorix.application.Services;
import de.mirorix.objects.ProjectConfiguration;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A helper class for checking whether a newer app version is available
 * and for reacting to the update dialog.
 */
public class UpdateChecker {

    /**
     * Triggers a background task to check for new version of the app.
     */
    public static void checkForUpdate(BaseActivity activity) {
        // All three conditions must hold. Once the user ticks the checkbox, isShowRating turns
        // false and no further checks run.
        if (Services.getAppPreferences().isShowRating() && Services.getAppPreferences().isEnoughLaunches() && NetworkUtils.isWifi()) {
            // The time is stored before the task runs, so it records attempts, not successful
            // checks.
            Services.getAppPreferences().setLastUpdateCheck(System.currentTimeMillis());
            new VersionCheckTask(activity).executeOnPool();
        }
    }

    /**
     * Encapsulation of the background task to check for a the latest available version.
     * If a new version is available, a dialog is displayed to advise the user to update the app.
     */
    private static class VersionCheckTask extends ParallelTask<Integer, Object, ProjectConfiguration.VersionInfo> {

        private BaseActivity activity;

        public VersionCheckTask(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        protected ProjectConfiguration.VersionInfo doInBackground(Integer... params) {
            // Runs in the background; a null result is treated as a failed lookup in
            // onPostExecute.
            return ApiClient.forActivity(activity).getVersionInfo();
        }

        @Override
        protected void onPostExecute(ProjectConfiguration.VersionInfo versionInfo) {

            if (versionInfo == null) {
                AppLog.debug(getClass(), "Getting version info failed.");
                return;
            }

            int updateVersion = versionInfo.getVersionCode();
            int currentVersion = getInstalledVersionCode();
            // The dialog appears only when the server's code is strictly greater; an equal or
            // lower code does nothing.
            if (currentVersion < updateVersion) {
                showUpdateDialog(activity, versionInfo);
            }
        }

        private int getInstalledVersionCode() {
            int currentVersionCode = 0;
            try {
                // If the package is not found, the error is printed and 0 is returned.
                currentVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            AppLog.info(UpdateChecker.class, "current version code: " + currentVersionCode);
            return currentVersionCode;
        }
    }

    private static void showUpdateDialog(BaseActivity activity, ProjectConfiguration.VersionInfo versionInfo) {

        String dialogMessage = activity.getString(R.string.Neue_Version_verfuegbar);
        if (versionInfo.hasChangeLog()) {
            // The change log is appended as HTML after a bold heading, and the whole message is
            // converted with fromHtml.
            dialogMessage += "<br/><br/><b>" + activity.getString(R.string.Neue_Funktionen) + "</b><br/>" + versionInfo.getChangeLog();
        }

        // Must match case 7 in handleRatingResult, which is how this dialog's result is
        // recognised.
        int updateDialogId = 7;

        activity.showDialog(updateDialogId, AlertDialogFragment.newBuilder()
                .setTitle(R.string.Update_verfügbar)
                .setMessage(HtmlUtils.fromHtml(dialogMessage))
                .setShowCheckbox(true)
                .setCheckboxText(R.string.Diesen_Hinweis_nicht_mehr_zeigen)
                .setPositiveButton(R.string.Jetzt_aktualisieren)
                .setNegativeButton(R.string.Spaeter)
                .setCancelable(true));
    }

    /**
     * Handling of the update dialog actions.
     *
     * @param activity the current activity
     * @param requestCode the id of the dialog
     * @param action the button that was pressed
     * @param result the dialog result holding the checkbox state
     * @return true if the request code belongs to the update dialog
     */
    public static boolean handleRatingResult(Activity activity, int requestCode, DialogResults.ButtonAction action, Intent result) {
        boolean handled = false;
        switch (requestCode) {
            case 7:
                // Any result with code 7 is reported as handled, even for actions that neither
                // case below covers.
                handled = true;

                boolean dontShowAgain = DialogResults.isCheckboxChecked(result);

                switch (action) {
                    case POSITIVE:
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName()));
                            AppLog.info(UpdateChecker.class, "trying to start market activity");

                            activity.startActivity(intent);

                        } catch (ActivityNotFoundException e) {
                            // no store app available, try the WebView
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            try {
                                // The store page opens inside WebViewActivity through the "url"
                                // extra.
                                intent.putExtra("url", URLDecoder.decode("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), "UTF-8"));
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }

                            try {
                                AppLog.info(UpdateChecker.class, "trying to start web view activity");
                                activity.startActivity(intent);
                            } catch (Exception f) {
                                f.printStackTrace();
                            }


                        }
                        // A ticked checkbox stores false, which stops checkForUpdate from running
                        // again; an unticked one stores true.
                        Services.getAppPreferences().setShowRating(!dontShowAgain);
                        break;

                    case NEGATIVE:
                        Services.getAppPreferences().setShowRating(!dontShowAgain);
                        break;
                }
        }
        return handled;
    }
}
