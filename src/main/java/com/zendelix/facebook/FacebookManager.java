package com.zendelix.facebook;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

/**
 * The Class FacebookManager.
 */
public class FacebookManager {

    /**
     * The instance.
     */
    private static FacebookManager instance = null;

    /**
     * Gets the single instance of FacebookManager.
     *
     * @return single instance of FacebookManager
     */
    public static FacebookManager getInstance() {
        // Lazy creation without synchronization; callers are expected to use it from one thread.
        if (instance == null) {
            instance = new FacebookManager();
        }

        return instance;
    }

    /**
     * Initialize.
     *
     * @param activity the activity
     */
    public void initialize(Activity activity) {
        // Initialize the Facebook SDK.
        if (!FacebookSdk.isInitialized()) {
            // Initialization is skipped when the SDK is already set up, so calling initialize
            // repeatedly is harmless for this step.
            FacebookSdk.sdkInitialize(activity);
        }

        // Hand the application to the app events logger.
        AppEventsLogger.activateApp(activity.getApplication());
    }
}
