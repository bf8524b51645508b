package de.mirorix.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;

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


    public static ImageLoader getLoader(Context context) {
        if (!initialized) {
            // lazy init, create loader with custom configuration
            File cacheDir = AppDirectories.InternalStorageDirectories.getCacheDirectory(context);
            loader = new FallbackDiskCache(context, cacheDir);

            // The configuration uses one thread, a custom downloader, and a fallback disk cache
            // whose directory gives the cache keys their file paths.
            ImageLoaderConfiguration loaderConfig =
                    new ImageLoaderConfiguration.Builder(context)
                            .threadPoolSize(1)
                            .imageDownloader(new ImageDownloader(context))
                            .diskCache(loader)
                            .defaultDisplayImageOptions(ImageLoaderConfig.defaultOptions())
                            .build();

            ImageLoader.getInstance().init(loaderConfig);

            initialized = true;
        }

        return ImageLoader.getInstance();
    }

    public static DisplayImageOptions defaultOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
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

        ImageLoader loader = getLoader(context);

        ImageSize imageSize = new ImageSize(maxSize, maxSize);

        DisplayImageOptions options =
                new DisplayImageOptions.Builder()
                        .cacheInMemory(false)
                        .cacheOnDisk(false)
                        .considerExifParams(true)
                        .build();

        Bitmap bitmap = loader.loadImageSync(filteredUri, imageSize, options);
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

        return loader.getDirectory();
    }
}
