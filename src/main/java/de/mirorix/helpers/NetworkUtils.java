package de.mirorix.helpers;

import android.content.Context;

import de.mirorix.application.MyApplication;

/**
 * Convenience class with info about device connectivity status.
 *
 */
public class NetworkUtils {

    /**
     * Every check uses the application context, so these methods need no caller context.
     */
    private static Context appContext() {
        return MyApplication.getAppContext();
    }

    /**
     * Whether the device has network access or not
     *
     * @return <code>true</code> if device is online, <code>false<code> otherwise
     */
    public static boolean isConnected() {
        return com.zendelix.framework.util.NetworkUtils.isConnected2(appContext());
    }

    /**
     * Whether the device has Wi-Fi network access or not
     *
     * @return <code>true</code> if Wi-Fi, <code>false<code> otherwise
     */
    public static boolean isWifi() {
        return com.zendelix.framework.util.NetworkUtils.isWifiConnected(appContext());
    }

    /**
     * Whether the connection, if any, is slow or not (like 2G or 3G)
     *
     * @return <code>true</code> if slow connection, <code>false</code> otherwise
     */
    public static boolean isBadConnection() {
        // Slow means the framework rates the connection as slow, such as 2G or 3G.
        return com.zendelix.framework.util.NetworkUtils.isSlowConnection(appContext());
    }

}
