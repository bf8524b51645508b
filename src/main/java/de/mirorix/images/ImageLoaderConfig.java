package de.mirorix.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;

import de.mirorix.application.AppDirectories;

import java.io.File;

/**
 * This class provides a centralized interface to access the {@code ImageLoader} instance
 * and to set configuration options.
 *
 */
public class ImageLoaderConfig {

    /**
     * This flag is not synchronized, so concurrent first calls can configure the loader twice.
     */
    private static boolean initialized = false;
    private static FallbackDiskCache loader;


    public static d_2 getLoader(Context context) {
        if (!initialized) {
            // lazy init, create loader with custom configuration
            File cacheDir = AppDirectories.InternalStorageDirectories.getCacheDirectory(context);
            loader = new FallbackDiskCache(context, cacheDir);

            // The configuration uses one thread, a custom downloader, and a fallback disk cache
            // whose directory gives the cache keys their file paths.
            e_2 loaderConfig =
                    new e_2.a_2(context)
                            .a(1)
                            .a(new ImageDownloader(context))
                            .a(loader)
                            .a(ImageLoaderConfig.defaultOptions())
                            .a();

            d_2.a().a(loaderConfig);

            initialized = true;
        }

        return d_2.a();
    }

    public static c_2 defaultOptions() {
        return new c_2.a_2()
                .a(true)
                .c(true)
                .d(true)
                .a();
    }

    public static Bitmap loadThumbnail(Context context, Uri imageUri, int maxSize) {
        String filteredUri = imageUri.toString();

        // Workaround for local image paths with %20 that wouldn't be
        // found without Uri.decode()
        boolean isImageFile = filteredUri.startsWith("file:///");
        boolean hasSpaces = filteredUri.contains("%20");
        if (isImageFile && hasSpaces) {
            filteredUri = Uri.decode(filteredUri);
        }

        d_2 loader = getLoader(context);

        com.c.a.b.a.e imageSize = new com.c.a.b.a.e(maxSize, maxSize);

        c_2 options =
                new c_2.a_2()
                        .a(false)
                        .c(false)
                        .d(true)
                        .a();

        Bitmap bitmap = loader.a(filteredUri, imageSize, options);
        return bitmap;
    }

    public static void initLoader(Context context) {
        if (!initialized) {
            // use this method to access the loader, to make sure the configuration happens properly
            getLoader(context);
        }

        // getLoader has set up the loader by now, so the fallback cache is always present here.
        loader.loadFallbackDir(context);
    }

    public static File getCacheDir(Context context) {
        if (!initialized) {
            // use this method to access the loader, to make sure the configuration happens properly
            getLoader(context);
        }

        return loader.getCacheDir();
    }
}
