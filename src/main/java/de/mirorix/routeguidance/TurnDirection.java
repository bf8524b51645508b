/*
 * Maps turn angles to direction values, each pairing a drawable icon with a text resource; the
 * service uses both for the guidance notification and passes the values to the view.
 */
package de.mirorix.routeguidance;

import android.content.Context;

import com.zendelix.eggental.R;

public enum TurnDirection {
    STRAIGHT(R.drawable.routeguidance_straight, R.string.routeguidance_straight),
    HALF_LEFT(R.drawable.routeguidance_half_left, R.string.routeguidance_half_left),
    LEFT(R.drawable.routeguidance_left, R.string.routeguidance_left),
    FULL_LEFT(R.drawable.routeguidance_full_left, R.string.routeguidance_full_left),
    HALF_RIGHT(R.drawable.routeguidance_half_right, R.string.routeguidance_half_right),
    RIGHT(R.drawable.routeguidance_right, R.string.routeguidance_right),
    FULL_RIGHT(R.drawable.routeguidance_full_right, R.string.routeguidance_full_right),
    TARGET(R.drawable.routeguidance_target, R.string.routeguidance_target);

    private int icon;
    private int textRes;

    TurnDirection(int iconRes, int textRes) {
        icon = iconRes;
        this.textRes = textRes;
    }

    public int getIconRes() {
        return icon;
    }

    public String getText(Context context) {
        return context.getString(textRes);
    }

    /**
     * Thresholds are exclusive upper bounds on a signed angle, where negative means left: 30 gives
     * HALF_RIGHT, -90 gives LEFT, exactly 12.5 gives HALF_RIGHT, and anything from 112.5 up gives
     * FULL_RIGHT. TARGET is never returned here.
     */
    public static TurnDirection fromBearing(float bearing) {
        return (bearing < -112.5 ? FULL_LEFT :
                (bearing < -57.5 ? LEFT :
                        (bearing < -12.5 ? HALF_LEFT :
                                (bearing < 12.5 ? STRAIGHT :
                                        (bearing < 57.5 ? HALF_RIGHT :
                                                (bearing < 112.5 ? RIGHT :
                                                        FULL_RIGHT))))));
    }
}
