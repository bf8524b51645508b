package de.mirorix.helpers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import com.zendelix.eggental.R;
import com.zendelix.framework.util.DisplayUtils;
import com.zendelix.framework.util.DisplayUtils.ScreenMetrics;

import de.mirorix.application.IconDisplayMode;
import de.mirorix.application.MyApplication;

/**
 * Calculates how far the main background image reaches beyond the visible screen area.
 *
 * The percentage calculations assume the image is drawn with a height of 150% of the
 * screen's width.
 */
public class LayoutMetrics {

    /**
     * Calculates the overlap percentage with the status bar and the action bar taken off
     * the screen height.
     *
     * @return The overlap percentage, never negative.
     */
    public static float getUsableHeightPercent(Context context) {
        // Only the action bar height is passed as topMargin, so computePercent subtracts it a
        // second time.
        return computePercent(context, getActionBarHeight(context));
    }

    /**
     * Calculates the overlap percentage with no extra top margin.
     *
     * @return The overlap percentage, never negative.
     */
    public static float getFullHeightPercent(Context context) {
        return computePercent(context, 0);
    }

    /**
     * Calculates the height in pixels of the part of the main background image
     * that reaches below the visible area.
     */
    public static int getFullHeightPixels(Context context) {
        return computePixels(context, 0);
    }

    public static int getUsableHeightPixels(Context context) {
        return computePixels(context, getActionBarHeight(context));
    }

    /**
     * Bounds the icongrid to the screen's width and calculates the
     * percentage of height the button row will require.
     *
     * @return An adjusted picture height percentage value.
     */
    public static float clampToIconGrid(IconDisplayMode iconDisplayMode, float startHeight, float endHeight, Context context) {
        if (iconDisplayMode == IconDisplayMode.ICONGRID || iconDisplayMode == IconDisplayMode.ICONGRIDTRANSPARENT) {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            float w = screenWidth / 3.0f + context.getResources().getDimensionPixelSize(R.dimen.iconnavigation_item_spacing);
            ScreenMetrics metrics = DisplayUtils.getScreenMetrics(context);
            float h = w * 100.0f / metrics.getHeightPixels();
            // Example: a button row needing 25% with endHeight 10 leaves at most 65% for
            // startHeight.
            if (h > (100.0f - startHeight - endHeight)) { // clamp to 100 percent!

                // The items won't fit in the display height range. Correct
                // the given value or the items will be cut off.

                startHeight = 100.0f - h - endHeight;
            }
        }
        return startHeight;
    }

    /**
     * Provides the status bar height for the current API.
     * @return The height in pixels or zero if the information is not available.
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's internal dimen by name; a missing resource yields id 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Provides the action bar height of the context's theme.
     *
     * @return The height in pixels or zero if the attribute cannot be resolved.
     */
    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        // Resolves the support design library's actionBarSize attribute against the context's
        // theme.
        if (context.getTheme().resolveAttribute(android.support.design.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    private static float computePercent(Context context, int topMargin) {
        ScreenMetrics screen = DisplayUtils.getScreenMetrics(context);

        // Status bar and action bar are always subtracted, on top of any extra topMargin.
        int usableHeight = screen.getHeightPixels()
                - getStatusBarHeight(context)
                - getActionBarHeight(context) // action bar
                - topMargin;

        // The image height is taken as 1.5 times the screen width; a ratio above 1 means the
        // usable area is taller than the image.
        float overlapHeight = usableHeight / (1.5f * screen.getWidthPixels());

        // Example: ratio 1.2 gives 20%; ratio 0.8 gives -20%, which is clamped below.
        float percent = 100.0f * (overlapHeight - 1.0f);

        // The overlap percentage cannot be negative, so
        // we bound it to zero.

        percent = Math.max(0.0f, percent);

        return percent;
    }

    private static int computePixels(Context context, int topMargin) {
        BitmapFactory.Options imageOptions = new BitmapFactory.Options();
        // Reads only the image dimensions without allocating the bitmap.
        imageOptions.inJustDecodeBounds = true;

        // Get the source image's dimensions

        BitmapFactory.decodeResource(MyApplication.getAppResources(), R.drawable.mainbackground, imageOptions);

        ScreenMetrics screen = DisplayUtils.getScreenMetrics(context);

        // Calculate the visible height of the image.

        int pictureSpaceUsed = screen.getHeightPixels()
                - getStatusBarHeight(context)
                - topMargin;

        // Height of the image scaled to the screen width, minus its visible part.

        int circumSize = (imageOptions.outHeight * screen.getWidthPixels()) / imageOptions.outWidth;
        // Example: a 1000x1500 image on a 720 wide screen scales to 1080 high; with 900 visible
        // pixels, 180 are clipped.
        int clipSize = circumSize - pictureSpaceUsed;

        // One pixel less than the computed overflow, never negative.
        return Math.max(0, clipSize - 1);
    }
}
