/*
 * Static helpers that load or show images through the shared ImageLoader, which
 * ImageLoaderConfig.getLoader sets up on first use. The synchronous loaders return a Bitmap, or
 * null for a null URL. The asynchronous ones report to a listener. For an ImageInfo,
 * displayImageRequest tries three sources in turn: the image's own URI, a local id shown by the
 * loader, or a URL built by ImageRequest. In the last case the downloaded bitmap is ignored, and
 * the drawable is decoded from the file named by the request's cache key in the loader's cache
 * directory.
 */
package de.mirorix.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zendelix.eggental.R;
import com.zendelix.framework.views.ImageLoaders;

import de.mirorix.application.MyApplication;
import de.mirorix.helpers.FileUtils;
import de.mirorix.model.ImageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class provides synchronous and asynchronous functions to load {@link Bitmap}s
 * and {@link Drawable}s using {@code ImageLoader}.
 * <p/>
 * All functions will use the caches declared in {@link ImageLoaderConfig}.
 *
 */
public class ImageDisplay {

    // Bitmap loading

    public static Bitmap loadBitmap(String imageUrl) {
        // The result stays null when no URL is given. loadImageSync blocks the calling thread
        // until the image is decoded.
        Bitmap result = null;

        if (imageUrl != null) {
            ImageLoader loader = getDefaultLoader();
            // With no options given, the loader uses the defaults from its configuration, which
            // cache in memory and on disk.
            result = loader.loadImageSync(imageUrl);
        }

        return result;
    }

    public static Bitmap loadBitmapForSize(String imageUrl) {
        Bitmap result = null;

        if (imageUrl != null) {
            ImageLoader loader = getDefaultLoader();
            // These options come from the configured defaults but turn off memory caching, so the
            // bitmap is kept on disk only.
            result = loader.loadImageSync(imageUrl, defaultOptions());
        }

        return result;
    }

    public static void preloadImage(String imageUrl) {
        // The null listener means nothing is told when loading ends; the call only fills the
        // caches the default options allow.
        loadBitmap(imageUrl, null);
    }

    public static void loadBitmap(String imageUrl, ImageLoadingListener listener) {
        if (imageUrl != null) {
            ImageLoader loader = getDefaultLoader();
            // For a null URL nothing is started, so the listener is never called.
            loader.loadImage(imageUrl, listener);
        }
    }

    public static void loadBitmapForSize(String imageUrl, ImageLoadingListener listener) {
        if (imageUrl != null) {
            ImageLoader loader = getDefaultLoader();
            loader.loadImage(imageUrl, defaultOptions(), listener);
        }
    }

    // Bitmap and Drawable display

    public static void displayImage(Context context, String imageUrl, ImageView target) {
        // The guard checks the view, not the URL, so a null URL is still handed to the loader.
        if (target != null) {
            ImageLoader loader = getLoader(context);
            loader.displayImage(imageUrl, target);
        }
    }

    public static void displayImage(Context context, String imageUrl, ImageView target, int height) {
        if (imageUrl != null) {
            ImageLoader loader = getLoader(context);
            // The height is used for both sides of the target size. A height of 0 or less passes a
            // null size, which leaves sizing to the loader.
            loader.displayImage(imageUrl, new ImageViewAware(target), sizedOptions(), height > 0 ? new ImageSize(height, height) : null, null, null);
        }
    }

    public static void displaySquareImage(Context context, String imageUrl, ImageView target, int size) {
        if (imageUrl != null) {
            ImageLoader loader = getLoader(context);
            // A size of 0 or less passes a null target size, as in the overload above.
            loader.displayImage(imageUrl, new ImageViewAware(target), sizedOptions(), size > 0 ? new ImageSize(size, size) : null, null, null);
        }
    }

    public static void displayImage(Context context, String imageUrl, ImageView target, String sizeUrl) {
        ImageLoader loader = getLoader(context);
        // sizeUrl goes to the configured downloader as its extra, on top of a copy of the default
        // options.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(ImageLoaderConfig.defaultOptions())
                .extraForDownloader(sizeUrl)
                .build();

        loader.displayImage(imageUrl, target, options);
    }

    public static void displayImage(Context context, ImageView target) {
        ImageLoader loader = getLoader(context);
        // Only cancels a pending display task for this view; no image is loaded or set.
        loader.cancelDisplayTask(target);
    }

    // helper methods

    public static MemoryCache getMemoryCache(Context ctx) {
        ImageLoader loader = getLoader(ctx);
        // Getting the loader first makes sure it is configured before its memory cache is read.
        return loader.getMemoryCache();
    }

    public static DiskCache getDiskCache(Context ctx) {
        ImageLoader loader = getLoader(ctx);
        return loader.getDiskCache();
    }

    public static File getCacheDir(Context context) {
        // The configuration is run first if needed, so this is the directory of the loader's disk
        // cache.
        return ImageLoaderConfig.getCacheDir(context);
    }

    public static void displayFullscreen(Context context, ImageInfo image, ImageView target) {
        // For remote images this asks for the FULLSCREEN size, a URL that is 1024 pixels wide.
        displayImageRequest(context, image, target, ImageRequest.ImageType.FULLSCREEN);
    }

    public static void displayThumbnail(Context context, ImageInfo image, ImageView target) {
        displayImageRequest(context, image, target, ImageRequest.ImageType.THUMB_SQUARE);
    }

    public static void loadTintedDrawable(final Context context, final String imageUrl, final String cacheKey, final ImageLoaders.DrawableCallback callback) {
        // The bitmap from the loader is not used. The drawable is read back from the disk cache
        // and tinted black for both states, so it is not stateful. The callback is skipped when no
        // cache file can be read.
        loadBitmap(imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String s, View target, Bitmap bitmap) {
                // cacheKey must equal the name under which the disk cache stored the file, or no
                // drawable is found.
                Drawable drawable = loadDiskDrawable(context, cacheKey);

                if (drawable != null) {
                    TintedLayerDrawable tintedDrawable = new TintedLayerDrawable(drawable, R.color.oa_black, R.color.oa_black);
                    callback.onDrawable(tintedDrawable);
                }
            }
        });
    }

    // private

    private static void displayImageRequest(Context context, ImageInfo image, ImageView target, ImageRequest.ImageType type) {
        // The order matters: an explicit URI wins, then a local id, and only then is a remote URL
        // built from the id.
        if (image.hasUri()) {
            target.setImageDrawable(ImageUtils.loadDrawable(context, image.getUri()));

        } else if (FileUtils.isLocalUri(image.getId())) {
            // Local ids go straight to the loader without a size-specific URL.
            displayImage(context, image.getId(), target);

        } else {
            ImageRequest request = new ImageRequest(type, image.getId());
            // The request's URL and its cache key are both derived from the same type and id, so
            // the file read later matches this download.
            displayDrawable(context, request.getUrl(), request.getCacheKey(), target);
        }
    }

    private static void displayDrawable(final Context context, String imageUrl, final String cacheKey, final ImageView target) {
        loadBitmap(imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                // This runs only after a successful load, when the cache file should exist. The
                // drawable is set only if it could be read.
                Drawable drawable = loadDiskDrawable(context, cacheKey);
                if (drawable != null) {
                    target.setImageDrawable(drawable);
                }

            }
        });
    }

    private static Drawable loadDiskDrawable(Context context, String cacheKey) {
        Drawable drawable = null;

        // The cache key is used as a file name directly inside the loader's cache directory.
        File diskFile = new File(getCacheDir(context), cacheKey);

        FileInputStream inputStream = null;

        try {
            // A missing cache file is logged and treated as "no drawable". The stream is
            // closed after decoding.
            inputStream = new FileInputStream(diskFile);
        } catch (FileNotFoundException e) {
            // On a missing file the stack trace is printed and the method returns null.
            e.printStackTrace();
        }

        if (inputStream != null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                drawable = new BitmapDrawable(context.getResources(), bitmap);
            } finally {
                try {
                    // Closing in finally also closes the stream when decoding throws.
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return drawable;
    }

    private static DisplayImageOptions defaultOptions() {
        return new DisplayImageOptions.Builder()
                .cloneFrom(ImageLoaderConfig.defaultOptions())
                .cacheInMemory(false)
                .build();
    }

    private static DisplayImageOptions sizedOptions() {
        // A new options object is built on each call with the default settings unchanged.
        return new DisplayImageOptions.Builder()
                .cloneFrom(ImageLoaderConfig.defaultOptions())
                .build();
    }

    private static ImageLoader getDefaultLoader() {
        // The application context lets callers without a Context reach the loader.
        Context ctx = MyApplication.getAppContext();
        return getLoader(ctx);
    }

    private static ImageLoader getLoader(Context ctx) {
        return ImageLoaderConfig.getLoader(ctx);
    }


}
