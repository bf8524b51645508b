/*
 * Loads drawable resources through AppCompatResources, which also handles vector drawables, and
 * paints them onto new ARGB_8888 bitmaps with the shared render helper. The scaled variant passes
 * its own size to that helper. The colour-filtered one decodes at intrinsic size first, then
 * repaints through a Paint onto a second bitmap.
 */
package com.zendelix.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.widget.ImageView;

/**
 * Bitmaps from drawable resources (bitmap or vector).
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Draws the drawable resource into a new bitmap of its intrinsic size.
     */
    public static Bitmap decodeBitmap(Context context, int drawableId) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
        // A drawable without intrinsic size reports -1, which render turns into a 1 x 1 bitmap.
        return render(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /**
     * Draws the drawable resource into a new bitmap of the given size in pixels.
     */
    public static Bitmap decodeScaledBitmap(Context context, int drawableId, float width, float height) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
        // Sizes are rounded to whole pixels: 47.5 x 20.2 becomes 48 x 20.
        return render(drawable, Math.round(width), Math.round(height));
    }

    /**
     * The drawable resource as a bitmap whose pixels went through the colour filter.
     */
    public static Bitmap decodeWithColorFilter(Context context, int drawableId, ColorFilter colorFilter) {
        Bitmap source = decodeBitmap(context, drawableId);
        // A second bitmap is needed because the filter acts while the source is drawn onto it.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(colorFilter);
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        // The intermediate bitmap is freed at once, and callers only ever get the result.
        source.recycle();
        return result;
    }

    /**
     * Sets the drawable resource on the image view, vector drawables included.
     */
    public static void setImageFromResource(Context context, ImageView imageView, int drawableId) {
        // Loads through AppCompatResources like the decode methods, so the view gets the same
        // drawable they would render.
        imageView.setImageDrawable(AppCompatResources.getDrawable(context, drawableId));
    }

    private static Bitmap render(Drawable drawable, int width, int height) {
        // Bitmap.createBitmap throws for a width or height of zero or less, so each is raised to
        // at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds fill the whole bitmap, stretching the drawable to the requested size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
