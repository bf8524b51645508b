/*
 * Produces Google Maps BitmapDescriptors for category, audio and video category, routing, weather
 * and cluster markers. Public lookups build a key such as "cluster_12" and ask the shared static
 * IconCache, whose create method dispatches on the prefix to the matching draw method. Pin-shaped
 * icons start from newMarkerCanvas, which draws the empty pin and returns its canvas for further
 * drawing. A category image comes from the local cache file, then ApiCacheFacade, then the
 * network. A download started on the main thread runs asynchronously and, when it finishes, evicts
 * the three category entries so the next lookup rebuilds them.
 */
package de.mirorix.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.support.v4.util.Pair;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zendelix.eggental.R;
import com.zendelix.framework.util.DisplayUtils;

import de.mirorix.apicache.ApiCacheFacade;
import de.mirorix.application.MyApplication;
import de.mirorix.helpers.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds map marker icons on demand and keeps them in an LRU cache keyed by a prefix and a value.
 * Access to the cache is synchronized on iconCache, except for the category icons: building one
 * may download it, and the cache builds it outside its lock, so other lookups do not wait.
 */
public class MarkerIcons {

    /**
     * URLs of category icons currently being downloaded asynchronously; an entry stops
     * loadCategoryBitmap from starting a second download for the same URL and is removed when the
     * download ends or the icon cache is cleared.
     */
    private static Set<String> pendingIcons = new HashSet<>();
    private static IconCache iconCache = new IconCache();

    public static BitmapDescriptor categoryIcon(String categoryKey) {
        // A null or empty key becomes "default", which createCategoryBitmap draws as the bare pin
        // without trying to load any image.
        categoryKey = categoryKey == null || categoryKey.isEmpty() ? "default" : categoryKey;

        return iconCache.get("category_" + categoryKey);
    }

    public static BitmapDescriptor categoryAudioIcon(String categoryKey) {
        categoryKey = categoryKey == null || categoryKey.isEmpty() ? "default" : categoryKey;

        // Keys look like "category_audio_hotel"; createIcon tests this prefix before the plain
        // "category_" prefix that it also matches.
        return iconCache.get("category_audio_" + categoryKey);
    }

    public static BitmapDescriptor categoryVideoIcon(String categoryKey) {
        categoryKey = categoryKey == null || categoryKey.isEmpty() ? "default" : categoryKey;

        return iconCache.get("category_video_" + categoryKey);
    }

    public static BitmapDescriptor routingIcon(String number) {
        synchronized (iconCache) {
            // The number is drawn as text, so any string works as a key, e.g. "routing_3".
            return iconCache.get("routing_" + number);
        }
    }

    public static BitmapDescriptor weatherIcon(int daytime) {
        synchronized (iconCache) {
            // The int becomes part of the key and createWeatherIcon parses it back and uses it as
            // a drawable resource id, so callers pass a resource id here.
            return iconCache.get("weather_" + daytime);
        }
    }

    public static BitmapDescriptor clusterIcon(String number) {
        synchronized (iconCache) {
            return iconCache.get("cluster_" + number);
        }
    }

    private static BitmapDescriptor createCategoryIcon(String categoryKey) {
        return BitmapDescriptorFactory.fromBitmap(createCategoryBitmap(categoryKey));
    }

    private static Bitmap createCategoryBitmap(String categoryKey) {
        Bitmap bitmap;

        // "default" never loads anything, which ends the recursion in the fallback branch below.
        if (categoryKey.equals("default")) {
            bitmap = newMarkerCanvas().second;
        } else {
            Bitmap iconBitmap = loadCategoryBitmap(categoryKey);

            if (iconBitmap == null) {
                // icon not available, fall back to the default marker
                bitmap = createCategoryBitmap("default");
            } else {
                Pair<Canvas, Bitmap> bitmapPair = newMarkerCanvas();
                Canvas canvas = bitmapPair.first;

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

                // Both ratios divide by the canvas width because the pin head is a circle of
                // diameter width at the top; e.g. width 72 px and a 200×100 icon give min(0.36,
                // 0.72)×0.65 = 0.234, so the icon is drawn at 46.8×23.4 px.
                float scale = Math.min((float) canvas.getWidth() / iconBitmap.getWidth(), (float) canvas.getWidth() / iconBitmap.getHeight()) * 0.65f;
                // Centres the scaled icon in the head: with the numbers above, x = (72 − 46.8)/2 =
                // 12.6 and y = (72 − 23.4)/2 = 24.3.
                float scaledX = (canvas.getWidth() - (iconBitmap.getWidth() * scale)) / 2;
                float scaledY = (canvas.getWidth() - (iconBitmap.getHeight() * scale)) / 2;

                Matrix matrix = new Matrix();
                matrix.postTranslate(scaledX, scaledY);
                // preScale puts the scale before the translation, so the icon is first shrunk and
                // then moved to the centring offset.
                matrix.preScale(scale, scale);

                canvas.drawBitmap(iconBitmap, matrix, paint);

                // The source image is no longer needed once drawn; only the pin bitmap is kept.
                iconBitmap.recycle();

                bitmap = bitmapPair.second;
            }
        }
        return bitmap;
    }

    private static BitmapDescriptor createAudioCategoryIcon(String categoryKey, int audioIconRes) {
        float strokeWidth = DisplayUtils.dpToPx(MyApplication.getAppContext(), 1.5f);

        // The canvas is a little larger than the plain pin so the media badge can sit in its top
        // right corner beside the pin.
        Bitmap bitmap = createBitmap(36f + strokeWidth, 48.600002f + (strokeWidth / 2));

        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        Bitmap categoryBitmap = createCategoryBitmap(categoryKey);
        Matrix matrix = new Matrix();
        // Places the pin horizontally centred and flush with the bottom edge of the larger canvas.
        matrix.postTranslate((bitmap.getWidth() - categoryBitmap.getWidth()) / 2.f, bitmap.getHeight() - categoryBitmap.getHeight());

        canvas.drawBitmap(categoryBitmap, matrix, p);
        // The pin bitmap was built only for this icon and is not cached, so it can be recycled
        // after drawing.
        categoryBitmap.recycle();

        Bitmap mediaBitmap = BitmapFactory.decodeResource(MyApplication.getAppResources(), audioIconRes);
        matrix.reset();
        // Aligns the badge's right edge with the canvas's right edge at the top.
        matrix.postTranslate(bitmap.getWidth() - mediaBitmap.getWidth(), 0);

        canvas.drawBitmap(mediaBitmap, matrix, p);
        mediaBitmap.recycle();

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private static BitmapDescriptor createRoutingIcon(String number) {
        Pair<Canvas, Bitmap> bitmapPair = newMarkerCanvas();
        Canvas canvas = bitmapPair.first;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(DisplayUtils.dpToPx(MyApplication.getAppContext(), 18));

        Rect bounds = new Rect();
        paint.getTextBounds(number, 0, number.length(), bounds);
        // The height of the actual glyphs of this number, used to centre the text vertically.
        int height = bounds.bottom - bounds.top;

        // The baseline sits half the glyph height below the head's centre (width/2, since the head
        // is width×width), e.g. width 72 and height 25 give a baseline at 36 + 12 = 48; height/2
        // is integer division.
        canvas.drawText(number, canvas.getWidth() / 2f, canvas.getWidth() / 2f + height / 2, paint);

        return BitmapDescriptorFactory.fromBitmap(bitmapPair.second);
    }

    private static BitmapDescriptor createWeatherIcon(String res) {
        Bitmap bitmap = createBitmap(40f, 40f);
        float scaledStrokeWidth = DisplayUtils.dpToPx(MyApplication.getAppContext(), 0.5f);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Canvas canvas = new Canvas(bitmap);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(scaledStrokeWidth);

        // The outline circle is inset by one stroke width and the filled disc below by two, so the
        // fill sits inside the black ring.
        canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, canvas.getWidth() / 2f - scaledStrokeWidth, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.oa_white));
        canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, canvas.getWidth() / 2f - scaledStrokeWidth * 2, paint);

        Bitmap iconBitmap = null;

        try {
            // A non-numeric value is printed and leaves iconBitmap null, so the circle is returned
            // without an image and an error is logged.
            int resId = Integer.parseInt(res);
            iconBitmap = BitmapFactory.decodeResource(MyApplication.getAppResources(), resId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (iconBitmap != null) {
            // Fits the image into the circle at 75% of the smaller ratio and centres it with the
            // same translate-after-scale matrix as the category icon.
            float scale = Math.min((float) canvas.getWidth() / iconBitmap.getWidth(), (float) canvas.getHeight() / iconBitmap.getHeight()) * 0.75f;
            float scaledX = (canvas.getWidth() - (iconBitmap.getWidth() * scale)) / 2;
            float scaledY = (canvas.getHeight() - (iconBitmap.getHeight() * scale)) / 2;

            Matrix matrix = new Matrix();
            matrix.postTranslate(scaledX, scaledY);
            matrix.preScale(scale, scale);

            canvas.drawBitmap(iconBitmap, matrix, paint);
            iconBitmap.recycle();
        } else {
            AppLog.error(MarkerIcons.class, "failed to load weather icon");
        }
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private static BitmapDescriptor createClusterIcon(String number) {
        Bitmap bitmap = createBitmap(40f, 40f);
        float scaledStrokeWidth = DisplayUtils.dpToPx(MyApplication.getAppContext(), 0.5f);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Canvas canvas = new Canvas(bitmap);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(scaledStrokeWidth);

        canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, canvas.getWidth() / 2f - scaledStrokeWidth, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, canvas.getWidth() / 2f - scaledStrokeWidth * 2, paint);

        // A third disc, inset by 3.5 dp, leaves a white ring between the outline and the coloured
        // centre.
        paint.setColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.customer_color));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, canvas.getWidth() / 2f - DisplayUtils.dpToPx(MyApplication.getAppContext(), 3.5f), paint);

        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setStyle(Paint.Style.FILL);

        // Longer numbers get smaller text: "12345" uses 9 dp, "1234" uses 11 dp and "999" uses 13
        // dp.
        if (number.length() > 4) {
            paint.setTextSize(DisplayUtils.dpToPx(MyApplication.getAppContext(), 9));
        } else if (number.length() > 3) {
            paint.setTextSize(DisplayUtils.dpToPx(MyApplication.getAppContext(), 11));
        } else {
            paint.setTextSize(DisplayUtils.dpToPx(MyApplication.getAppContext(), 13));
        }

        Rect bounds = new Rect();
        paint.getTextBounds(number, 0, number.length(), bounds);
        int height = bounds.bottom - bounds.top;

        // Centred both ways in the round 40 dp bitmap, using the glyph height as in
        // createRoutingIcon.
        canvas.drawText(number, canvas.getWidth() / 2f, canvas.getHeight() / 2f + height / 2, paint);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private static Pair<Canvas, Bitmap> newMarkerCanvas() {
        Bitmap bitmap = createBitmap(36, 48.600002f);
        float scaledStrokeWidth = DisplayUtils.dpToPx(MyApplication.getAppContext(), 0.5f);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Canvas canvas = new Canvas(bitmap);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.BLACK);
        p.setStrokeWidth(scaledStrokeWidth);

        // The head is a circle of diameter width centred at (width/2, width/2); the rest of the
        // taller bitmap below it holds the tip.
        canvas.drawCircle(canvas.getWidth() / 2f, canvas.getWidth() / 2f, canvas.getWidth() / 2f - scaledStrokeWidth, p);

        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.WHITE);

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        // The triangle runs from inside the head on the left, down to the tip one stroke above the
        // bottom, and back up on the right, making the pin's point.
        path.moveTo((canvas.getWidth() / 8f) + scaledStrokeWidth, canvas.getWidth() / 2f);
        path.lineTo(canvas.getWidth() / 2, canvas.getHeight() - scaledStrokeWidth);
        path.lineTo(canvas.getWidth() - scaledStrokeWidth - (canvas.getWidth() / 8f), canvas.getWidth() / 2);
        path.close();
        canvas.drawPath(path, p);

        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.BLACK);
        // The triangle is filled white and then outlined black; the white disc drawn next covers
        // the part of that outline inside the head, so only the tip's sides remain visible.
        canvas.drawPath(path, p);

        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.WHITE);
        canvas.drawCircle(canvas.getWidth() / 2f, canvas.getWidth() / 2f, canvas.getWidth() / 2f - scaledStrokeWidth * 2, p);

        p.setColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.customer_color));
        p.setStyle(Paint.Style.FILL);
        canvas.drawCircle(canvas.getWidth() / 2f, canvas.getWidth() / 2f, canvas.getWidth() / 2f - DisplayUtils.dpToPx(MyApplication.getAppContext(), 3.5f), p);

        // The canvas is returned with the bitmap so callers can keep drawing on it; the bitmap
        // holds the result.
        return new Pair<>(canvas, bitmap);
    }

    private static BitmapDescriptor createDefaultIcon() {
        // Used by createIcon for any key whose prefix it does not recognise.
        return BitmapDescriptorFactory.fromBitmap(newMarkerCanvas().second);
    }

    private static Bitmap createBitmap(float wDp, float hDp) {
        // Sizes are given in dp and converted by DisplayUtils.dpToPxRounded; ARGB_8888 keeps the
        // area around the pin transparent.
        return Bitmap.createBitmap(
                DisplayUtils.dpToPxRounded(MyApplication.getAppContext(), wDp),
                DisplayUtils.dpToPxRounded(MyApplication.getAppContext(), hDp),
                Bitmap.Config.ARGB_8888);
    }

    private static Bitmap readCachedBitmap(String cacheKey) throws IOException {
        File cacheDir = ImageDisplay.getCacheDir(MyApplication.getAppContext());
        if (cacheDir != null) {

            // The file is named by the request's cache key, the same name writeCachedBitmap uses.
            File localCopy = new File(cacheDir, cacheKey);

            // A missing file throws FileNotFoundException, an IOException, which makes
            // loadCategoryBitmap try the next source; a file that exists but does not decode
            // yields null, which is returned without trying other sources.
            FileInputStream inputStream = new FileInputStream(localCopy);

            return BitmapFactory.decodeStream(inputStream);
        }

        throw new IOException("ImageLoader cacheDir is null");
    }

    private static void writeCachedBitmap(Bitmap bitmap, String cacheKey) {
        if (bitmap != null) {
            try {
                File cacheDir = ImageDisplay.getCacheDir(MyApplication.getAppContext());
                File localCopy = new File(cacheDir, cacheKey);

                FileOutputStream fileOutputStream = new FileOutputStream(localCopy);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                // Stored as PNG so the next readCachedBitmap for this key finds it; write errors
                // are printed and otherwise ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.write(stream.toByteArray());
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when nothing is available yet; createCategoryBitmap then draws the default pin.
     */
    public static Bitmap loadCategoryBitmap(final String categoryIconKey) {
        ImageRequest request = new ImageRequest(categoryIconKey);
        String cacheKey = request.getCacheKey();

        Bitmap result = null;

        try {
            result = readCachedBitmap(cacheKey);
        } catch (IOException e) {
            e.printStackTrace();

            try {
                // The bundled image is looked up under "icon-hires-" plus the key, e.g.
                // "icon-hires-hotel", and copied into the local cache file on success.
                InputStream inputStream = ApiCacheFacade.open(MyApplication.getAppContext(), String.format("icon-hires-%s", categoryIconKey));

                result = BitmapFactory.decodeStream(inputStream);

                writeCachedBitmap(result, cacheKey);

            } catch (IOException e1) {
                e1.printStackTrace();
                final String url = request.getUrl();

                // The main thread must not block on a download, so there the image loads
                // asynchronously and this call returns null; any other thread loads it
                // synchronously and returns it.
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    if (!pendingIcons.contains(url)) {
                        pendingIcons.add(url);

                        ImageDisplay.loadBitmapForSize(request.getUrl(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // Logs an empty reason when the loader gives no cause.
                                String reason = failReason == null || failReason.getCause() == null ? "" : failReason.getCause().getMessage();
                                AppLog.error(MarkerIcons.class, "Loading categoryIcon with imageLoader failed: " + reason);
                                pendingIcons.remove(url);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage != null) {
                                    // The bitmap itself is not used here, so it is recycled right
                                    // away.
                                    loadedImage.recycle();
                                }
                                pendingIcons.remove(url);

                                // Evicting all three variants makes the next lookup call create
                                // again and rebuild them from the sources; only the plain entry's
                                // removal result is logged.
                                BitmapDescriptor removeIcon = iconCache.remove("category_" + categoryIconKey);
                                iconCache.remove("category_audio_" + categoryIconKey);
                                iconCache.remove("category_video_" + categoryIconKey);
                                AppLog.error(getClass(), "MARKERICONCACHE: remove: category_" + categoryIconKey + " ->" + (removeIcon != null));
                            }
                        });
                    }
                } else {
                    // The synchronously loaded bitmap is returned but not written to the local
                    // cache file here.
                    result = ImageDisplay.loadBitmapForSize(request.getUrl());
                }
            }
        }
        return result;
    }

    public static float markerIconSize() {
        // 40 dp in pixels, the same size as the round weather and cluster bitmaps.
        return DisplayUtils.dpToPx(MyApplication.getAppContext(), 40f);
    }

    public static void clearIconCache() {
        synchronized (iconCache) {
            iconCache.evictAll();
            // Clearing pendingIcons as well lets a later lookup start a new download for a URL
            // whose earlier one is still running.
            pendingIcons.clear();
        }
    }

    /**
     * Holds at most 128 descriptors, since LruCache counts each entry as one by default, and
     * evicts the least recently used.
     */
    private static class IconCache extends LruCache<String, BitmapDescriptor> {

        public IconCache() {
            super(128);
        }

        /**
         * LruCache calls this on a miss outside its lock; if another value was stored for the key
         * meanwhile, that value is kept and this one is discarded.
         */
        @Override
        public BitmapDescriptor create(String key) {
            return createIcon(key);
        }

        public BitmapDescriptor createIcon(String key) {
            // The audio and video prefixes are tested before the plain "category_" branch because
            // they also start with "category_".
            if (key.startsWith("category_")) {
                if (key.startsWith("category_audio_")) {
                    return MarkerIcons.createAudioCategoryIcon(key.replace("category_audio_", ""), R.drawable.marker_audio);
                } else if (key.startsWith("category_video_")) {
                    return MarkerIcons.createAudioCategoryIcon(key.replace("category_video_", ""), R.drawable.marker_video);
                } else {
                    return MarkerIcons.createCategoryIcon(key.replace("category_", ""));
                }
            } else if (key.startsWith("cluster_")) {
                return MarkerIcons.createClusterIcon(key.replace("cluster_", ""));
            } else if (key.startsWith("routing_")) {
                return MarkerIcons.createRoutingIcon(key.replace("routing_", ""));
            } else if (key.startsWith("weather_")) {
                return MarkerIcons.createWeatherIcon(key.replace("weather_", ""));
            } else {
                return MarkerIcons.createDefaultIcon();
            }
        }
    }
}
