/*
 * Works out whether the device's unrotated screen is landscape or portrait, locks an activity to
 * the orientation it shows now, and can release that lock later. getOrientationType compares the
 * configuration orientation with the display rotation. applyOrientation combines that natural type
 * with the current rotation to choose a fixed ActivityInfo orientation and requests it.
 * unlockOrientationDelayed posts a delayed task that restores the unspecified orientation.
 */
package de.mirorix.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

import com.zendelix.async.ThreadUtils;

import de.mirorix.activities.BaseActivity;

public class OrientationUtils {

    public static int getOrientationType(final Context context) {
        int deviceOrientation = getDeviceOrientation(context);
        int screenDiplayRotation = getDisplayRotation(context);

        // Example: a tablet at rotation 0 reports landscape, and the same tablet at rotation 90
        // reports portrait. Both cases mean its unrotated screen is landscape.
        if (((screenDiplayRotation == Surface.ROTATION_0 || screenDiplayRotation == Surface.ROTATION_180) && deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) ||
                ((screenDiplayRotation == Surface.ROTATION_90 || screenDiplayRotation == Surface.ROTATION_270) && deviceOrientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }

        return Configuration.ORIENTATION_PORTRAIT;
    }

    public static void applyOrientation(final Activity activity) {
        int orientationType = getOrientationType(activity);

        int screenDiplayRotation = getDisplayRotation(activity);
        int newOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

        // Each branch picks the orientation that matches what the screen shows at this rotation.
        // At rotation 90 a portrait-natural phone gets landscape, while a landscape-natural device
        // gets reverse portrait.
        if (screenDiplayRotation == Surface.ROTATION_90) {
            if (orientationType == Configuration.ORIENTATION_LANDSCAPE) {
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            } else {
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        } else if (screenDiplayRotation == Surface.ROTATION_180) {
            if (orientationType == Configuration.ORIENTATION_LANDSCAPE) {
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else {
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
        } else if (screenDiplayRotation == Surface.ROTATION_270) {
            if (orientationType == Configuration.ORIENTATION_LANDSCAPE) {
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        } else {
            if (orientationType == Configuration.ORIENTATION_LANDSCAPE) {
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }

        activity.setRequestedOrientation(newOrientation);
    }

    public static void unlockOrientationDelayed(final BaseActivity activity, long delayMillis) {
        ThreadUtils.postDelayed2(delayMillis, new Runnable() {
            @Override
            public void run() {
                // The delay can outlive the activity, so the lock is released only while the
                // activity still reports itself active.
                if (activity.isActive()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        });
    }

    private static int getDeviceOrientation(final Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    private static int getDisplayRotation(final Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }
}
