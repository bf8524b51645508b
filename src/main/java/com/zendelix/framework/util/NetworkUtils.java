/*
 * Answers connectivity questions from the active network reported by ConnectivityManager and picks
 * a connect timeout from the answers. Each public method looks up the network again, so results
 * describe the moment of the call; nothing here listens for changes.
 */
package com.zendelix.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Connectivity state of the device.
 */
public final class NetworkUtils {

    /**
     * Timeouts for normal connections and for those that isSlowConnection reports as slow.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    private static final int SLOW_TIMEOUT_MILLIS = 30000;

    private NetworkUtils() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is unavailable or there is no active network; every caller treats
        // null as not connected.
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    /**
     * Whether the device has a network connection, or is just making one.
     */
    public static boolean isConnected2(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Also true while a connection is still being set up, so a request made now may still
        // fail.
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Requires a fully established connection, unlike isConnected2.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Whether the connection is a mobile one of 2G or early 3G speed.
     */
    public static boolean isSlowConnection(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Wi-Fi, other network types and mobile links not yet connected are never reported as
        // slow.
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // Only these subtypes count; faster ones such as HSPA or LTE, and unknown subtypes, fall
        // through to default.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            default:
                return false;
        }
    }

    /**
     * A connect timeout suited to the current connection: longer on a slow one.
     */
    public static int getTimeoutMillis(Context context) {
        // 30 seconds on a slow mobile link, 15 seconds otherwise, including when offline.
        return isSlowConnection(context) ? SLOW_TIMEOUT_MILLIS : TIMEOUT_MILLIS;
    }
}
