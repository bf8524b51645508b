/*
 * Static helpers that start one-shot CommunityTasks to delete conditions and tours, ask for
 * confirmation before deleting a condition, and log in silently. None of these tasks is stored, so
 * nothing reattaches them when the activity is recreated. Results go to a DeleteCallback, to a
 * result dialog or only to the log. performDeleteCondition is reached only through
 * confirmDeleteCondition, and showDeleteResult only through performDeleteCondition.
 */
package de.mirorix.community;

import android.app.Activity;
import android.content.Intent;

import com.zendelix.eggental.R;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.framework.dialog.DialogResults;
import com.zendelix.framework.result.ActivityResults;

import de.mirorix.activities.BaseActivity;
import de.mirorix.api.ApiResult;
import de.mirorix.api.ApiTask;
import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;
import de.mirorix.helpers.AppLog;
import de.mirorix.model.Waypoint;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.views.DialogListeners;

public class CommunityActions {

    /**
     * onSuccess is called from the task's onStarted, and onError receives the string resource id
     * of the mapped CommunityError.
     */
    public interface DeleteCallback {
        void onSuccess();
        void onError(int errorMessage);
    }

    /**
     * callback may be null; the task still runs and its outcome is simply not reported.
     */
    public static void deleteCondition(final String conditionId, final Activity activity, final DeleteCallback callback) {
        final CommunityUrls urls = new CommunityUrls(activity);

        final CommunityTask task = new CommunityTask(activity, urls, new ApiTask.ApiTaskListener() {

            @Override
            public void onStarted() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(ApiResult result) {
                final CommunityError error = ErrorFactory.create(ErrorFactory.ErrorAction.DELETE_CONDITION, result);
                if (callback != null) {
                    callback.onError(error.getMessageResId());
                }
            }
        });
        task.setProgressMessage(R.string._Wird_geloescht___);
        task.deleteCondition(conditionId);
    }


    /**
     * Maps errors with the DELETE_TOUR action and passes poi.getId() to deleteConditionLocal.
     */
    public static void deleteTour(final TourOrPoi poi, final Activity activity, final DeleteCallback callback) {
        final CommunityUrls urls = new CommunityUrls(activity);

        final CommunityTask task = new CommunityTask(activity, urls, new ApiTask.ApiTaskListener() {
            @Override
            public void onStarted() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(ApiResult result) {
                final CommunityError error = ErrorFactory.create(ErrorFactory.ErrorAction.DELETE_TOUR, result);
                if (callback != null) {
                    callback.onError(error.getMessageResId());
                }
            }
        });
        task.setProgressMessage(R.string._Wird_geloescht___);
        task.deleteConditionLocal(poi.getId());
    }


    /**
     * Only the positive button starts the deletion; the handler returns true for every button.
     */
    public static void confirmDeleteCondition(final String conditionId, final BaseActivity activity) {
        activity.showDialog(AlertDialogFragment.newBuilder()
                .setTitle(R.string.Aktuelle_Bedingung)
                .setMessage(R.string.Soll_die_aktuelle_Bedingung_wirklich_geloescht_werden_)
                .setPositiveButton(R.string.yes)
                .setNegativeButton(R.string.no),
            DialogListeners.forResults(new DialogResults.ResultHandler() {

                @Override
                public boolean onResult(int requestCode, DialogResults.ButtonAction buttonAction, Intent data) {
                    if (buttonAction == DialogResults.ButtonAction.POSITIVE) {
                        performDeleteCondition(conditionId, activity);
                    }
                    return true;
                }
            })
        );
    }

    /**
     * onStarted shows the success text and onError shows the message mapped with DELETE_CONDITION,
     * both through the same result dialog.
     */
    private static void performDeleteCondition(final String conditionId, final BaseActivity activity) {
        final CommunityUrls urls = new CommunityUrls(activity);

        final CommunityTask task = new CommunityTask(activity, urls, new ApiTask.ApiTaskListener() {
            @Override
            public void onStarted() {
                showDeleteResult(true, R.string.Die_aktuelle_Bedingung_wurde_erfolgreich_geloescht_, activity);
            }

            @Override
            public void onError(ApiResult result) {
                final CommunityError error = ErrorFactory.create(ErrorFactory.ErrorAction.DELETE_CONDITION, result);
                showDeleteResult(false, error.getMessageResId(), activity);
            }
        });
        task.setProgressMessage(R.string._Wird_geloescht___);
        task.deleteCondition(conditionId);
    }

    /**
     * When success is true, closing the dialog sets a home intent with FLAG_ACTIVITY_CLEAR_TOP as
     * the activity result and finishes the activity; after a failure the activity stays open.
     */
    private static void showDeleteResult(final boolean success, final int messageResId, final BaseActivity activity) {
        activity.showDialog(AlertDialogFragment.newBuilder()
                .setMessage(messageResId)
                .setPositiveButton(R.string.ok),
            DialogListeners.forResults(new DialogResults.ResultHandler() {

                @Override
                public boolean onResult(int requestCode, DialogResults.ButtonAction buttonAction, Intent data) {
                    if (success) {
                        final Intent intent = ActivityResults.createHomeIntent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityResults.setResult(activity, intent);
                        activity.finish();
                    }
                    return true;
                }
            })
        );
    }

    /**
     * Returns at once when the app has no community. Otherwise it marks the session logged out
     * first, so unless something changes that state in between, only isUsable decides whether
     * signUp runs.
     */
    public static void autoLogin(final Activity activity) {
        if (!AppSettings.hasCommunity()) {
            return;
        }
        Services.getCommunityManager().setLoggedIn(false);

        // A new LoginState loads the stored credentials from the community preferences on this
        // call.
        final Waypoint loginData = new LoginState().getLoginData();
        if (loginData.isUsable() && !Services.getCommunityManager().isLoggedIn()) {
            final CommunityUrls urls = new CommunityUrls(activity);

            final CommunityTask task = new CommunityTask(activity, urls, new ApiTask.ApiTaskListener() {

                @Override
                public void onStarted() {
                    AppLog.info(getClass(), "community login succeeded");
                }

                @Override
                public void onError(ApiResult result) {
                    final CommunityError error = ErrorFactory.create(ErrorFactory.ErrorAction.LOGIN, result);
                    AppLog.info(getClass(), "community login failed: " + error.getMessage());
                }
            });

            // No progress message is set, and the outcome is only written to the log.
            task.signUp(loginData.getLabel(), loginData.getNote());
        }
    }

}
