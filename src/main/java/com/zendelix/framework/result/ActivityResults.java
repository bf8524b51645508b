/*
 * Static helpers that set or test an activity's result code. Every setter reports RESULT_OK, with
 * or without an Intent of data.
 */
package com.zendelix.framework.result;

import android.app.Activity;
import android.content.Intent;

/**
 * Results an activity hands back to the one that started it.
 */
public final class ActivityResults {

    private ActivityResults() {
    }

    /**
     * Tells the caller that data shown there has changed and needs reloading.
     */
    public static void markChanged(Activity activity) {
        // Has the same effect as setResultOk; the name tells the caller that it should reload.
        activity.setResult(Activity.RESULT_OK);
    }

    public static void setResult(Activity activity, Intent data) {
        activity.setResult(Activity.RESULT_OK, data);
    }

    public static void setResultOk(Activity activity) {
        activity.setResult(Activity.RESULT_OK);
    }

    public static boolean isResultOk(int resultCode) {
        return resultCode == Activity.RESULT_OK;
    }

    /**
     * OK and with data to read.
     */
    public static boolean isResultOk(int resultCode, Intent data) {
        return isResultOk(resultCode) && data != null;
    }

    /**
     * When the activity was started for a result, reports OK so the caller refreshes its access
     * state, and returns true: the activity should then finish. Otherwise returns false.
     */
    public static boolean refreshAccess(Activity activity) {
        // getCallingActivity is null when the activity was not started with
        // startActivityForResult, so there is nobody to receive a result.
        if (activity.getCallingActivity() == null) {
            return false;
        }
        setResultOk(activity);
        return true;
    }

    /**
     * An intent for the app's start screen.
     */
    public static Intent createHomeIntent() {
        // ACTION_MAIN with CATEGORY_LAUNCHER is the pair used to start an app's main activity.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }
}
