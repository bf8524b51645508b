package de.mirorix.links;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zendelix.async.ThreadUtils;
import com.zendelix.eggental.R;
import com.zendelix.framework.util.StringUtils;

/**
 * Helper class to pass the page header to intents.
 */
public class IntentHeaderHelper {

    /**
     * Uses the header passed in the intent, else the given string resource.
     */
    public static String headerTextOrResource(Activity activity, int resId) {
        String fallback = activity.getString(resId);
        return headerTextOrFallback(activity, fallback);
    }

    private static String headerTextOrFallback(Activity activity, String fallback) {
        String text = headerText(activity);
        return StringUtils.isNotBlank(text) ? text : fallback;
    }

    /**
     * A "headerText" extra wins over "headerTextResId"; a resource id of 0 or less yields no
     * header. Returns null when nothing is set or the activity is null.
     */
    public static String headerText(Activity activity) {
        String headerText = null;
        if (activity != null
                && activity.getIntent() != null) {
            Intent intent = activity.getIntent();
            if(intent.hasExtra("headerText")) {
                headerText = intent.getStringExtra("headerText");
            }else {
                int headerResId = intent.getIntExtra("headerTextResId", 0);
                if(headerResId > 0){
                    headerText = activity.getString(headerResId);
                }
            }
        }
        return headerText;
    }

    public static void putHeaderText(Intent intent, String headerText) {
        intent.putExtra("headerText", headerText);
    }

    public static void putHeaderTextResId(Intent intent, int resId) {
        intent.putExtra("headerTextResId", resId);
    }

    /**
     * Start the activity for the specified intent from a fragment. Send an error message to the user
     * if no app can be found to handle the specified intent.  The user never
     * sees a crash.
     * @param fragment The fragment from which the specified intent is started
     * @param intent The intent to be started
     */
    public static void startActivityFromFragment(Fragment fragment, Intent intent) {
        // A null fragment does nothing; a missing handler app shows a toast instead of crashing.
        if (fragment != null) {
            try {
                fragment.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ThreadUtils.showToastResource(fragment.getContext(), R.string.Es_ist_keine_geeignete_Anwendung_installiert_);
            }
        }
    }

    /**
     * Start the activity for the specified intent from an activity.  Send an error message to
     * the user
     * if no app can be found to handle the specified intent.  The user never
     * sees a crash.
     * @param activity The activity from which the specified intent is started
     * @param intent The intent to be started
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        if (activity != null) {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ThreadUtils.showToastResource(activity, R.string.Es_ist_keine_geeignete_Anwendung_installiert_);
            }
        }
    }
}
