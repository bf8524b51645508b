/*
 * Forwards to ImageUtils.decodeBitmap, so the resource is drawn into a new bitmap of its intrinsic
 * size.
 */
package com.zendelix.framework.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap decoding for callers that already import another ImageUtils.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static Bitmap decodeBitmap(Context context, int drawableId) {
        return ImageUtils.decodeBitmap(context, drawableId);
    }
}
