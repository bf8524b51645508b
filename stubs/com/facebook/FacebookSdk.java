// Stand-in for the Facebook SDK's FacebookSdk (not served: the SDK does not resolve; Facebook is a sign-in and sharing service).
package com.facebook;

import android.content.Context;

/** The SDK's set-up. */
public final class FacebookSdk {
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    /** Whether the SDK was initialized. */
    public static boolean isInitialized() {
        return applicationContext != null;
    }

    /** Initializes the SDK for the application of the context. */
    public static synchronized void sdkInitialize(Context context) {
        if (applicationContext == null) {
            // Only the context is kept; the real SDK also loads the app id and other settings from
            // the manifest.
            applicationContext = context.getApplicationContext();
        }
    }
}
