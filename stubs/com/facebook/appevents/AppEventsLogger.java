// Stand-in for the Facebook SDK's AppEventsLogger (not served: the SDK does not resolve).
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

/** App events go to Facebook's analytics; there is none here, so activating the app is only logged. */
public class AppEventsLogger {
    private AppEventsLogger() {
    }

    /** Activates the app for app events. */
    public static void activateApp(Application application) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The Facebook sdk must be initialized before calling activateApp");
        }
        Log.d("AppEventsLogger", "app activated: " + application.getPackageName());
    }
}
