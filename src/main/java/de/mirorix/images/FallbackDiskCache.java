/*
 * Disk cache for the image loader that, when an image's file is missing from its own directory,
 * looks for a file of the same name in the directory from StorageUtils.getOfflineDir and returns
 * that instead.
 */
package de.mirorix.images;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;

import de.mirorix.saveoffline.StorageUtils;

import java.io.File;

public class FallbackDiskCache extends BaseDiskCache {

    private File fallbackDir;

    protected FallbackDiskCache(Context context, File imageCacheDir) {
        super(imageCacheDir);
        loadFallbackDir(context);
    }

    protected void loadFallbackDir(Context context) {
        // May be null, in which case getFile never looks anywhere but the local cache directory.
        fallbackDir = StorageUtils.getOfflineDir(context);
    }

    @Override
    protected File getFile(String imageUri) {
        File localCache = super.getFile(imageUri);

        // The local path is returned whenever the offline directory is null or has no such file,
        // even if nothing exists there, so callers still get a writable target.
        if (!localCache.exists()) {
            if (fallbackDir != null) {
                File fallback = new File(fallbackDir, localCache.getName());
                if (fallback.exists()) {
                    return fallback;
                } else {
                    return localCache;
                }
            } else {
                return localCache;
            }
        }

        return localCache;
    }
}
