/*
 * Routes log output to Android's Log under the tag "Debug-" plus the caller's simple class name,
 * but only when a boolean resource switches it on. initialize must run first, because until then
 * the flag stays false and every level method drops its text.
 */
package de.mirorix.helpers;

import android.content.Context;
import android.util.Log;

import com.zendelix.eggental.R;

/**
 * Application logger
 */
public class AppLog {

    /**
     * Read once from the write_log resource in initialize and shared by all four level methods.
     */
    private static boolean writeLog = false;

    /**
     * Initializes the logger with the build configuration
     *
     * @param context Context
     */
    public static void initialize(Context context) {
        writeLog = context.getResources().getBoolean(R.bool.write_log);
    }

    public static void verbose(Class<?> type, String text) {
        if (writeLog) {
            Log.v("Debug-" + type.getSimpleName(), text);
        }
    }

    public static void error(Class<?> type, String text) {
        if (writeLog) {
            Log.e("Debug-" + type.getSimpleName(), text);
        }
    }

    public static void debug(Class<?> type, String text) {
        if (writeLog) {
            Log.d("Debug-" + type.getSimpleName(), text);
        }
    }

    public static void info(Class<?> type, String text) {
        if (writeLog) {
            Log.i("Debug-" + type.getSimpleName(), text);
        }
    }
}
