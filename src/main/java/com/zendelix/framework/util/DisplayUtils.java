/*
 * Converts between dp and pixels using the density of the context's display metrics, sizes
 * drawables in dp and snapshots the screen size.
 */
package com.zendelix.framework.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Conversions between dp and pixels and the screen size.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * Unrounded: 16 dp at density 2.625 gives 42.0 px.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Math.round rounds halves up: 10 dp at density 2.625 is 26.25, giving 26.
     */
    public static int dpToPxRounded(Context context, float dp) {
        return Math.round(dpToPx(context, dp));
    }

    /**
     * The dimension resource converted back to dp.
     */
    public static int dimenToDp(Context context, int dimenId) {
        // getDimension already returns pixels, so dividing by density recovers dp: 42 px at
        // density 2.625 gives 16.
        return Math.round(context.getResources().getDimension(dimenId) / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the drawable's bounds to the given width in dp, the height keeping its aspect ratio.
     */
    public static void setDrawableWidthDp(Context context, Drawable drawable, float widthDp) {
        int width = dpToPxRounded(context, widthDp);
        // A drawable without intrinsic width, such as a colour that reports -1, becomes a square
        // of the width. Otherwise 100 x 50 intrinsic at 48 dp and density 2 gives 96 x 48 px.
        int height = drawable.getIntrinsicWidth() > 0
                ? Math.round(width * (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth())
                : width;
        drawable.setBounds(0, 0, width, height);
    }

    public static ScreenMetrics getScreenMetrics(Context context) {
        return new ScreenMetrics(context.getResources().getDisplayMetrics());
    }

    /**
     * Size of the display in pixels and its density.
     */
    public static class ScreenMetrics {

        /**
         * Copied when the object is built, so later rotation or configuration changes do not show
         * here.
         */
        private final int widthPixels;
        private final int heightPixels;
        private final float density;

        ScreenMetrics(DisplayMetrics metrics) {
            this.widthPixels = metrics.widthPixels;
            this.heightPixels = metrics.heightPixels;
            this.density = metrics.density;
        }

        public int getWidthPixels() {
            return widthPixels;
        }

        public int getHeightPixels() {
            return heightPixels;
        }

        public float getDensity() {
            return density;
        }
    }
}
