// Stand-in for the obfuscated image loader com.c.a (Universal Image Loader under other names; not served under these names): DiskCacheUtils, handing on to the served universal-image-loader.
package com.c.a.c;

import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

public final class a_2 {
    private a_2() {
    }

    /** The cached file of the image at the URI, or null when it is not on disk. */
    public static File a(String imageUri, com.c.a.a.a.a_2 diskCache) {
        return DiskCacheUtils.findInCache(imageUri, diskCache.cache);
    }

    /** Deletes the cached file of the image at the URI. */
    public static boolean b(String imageUri, com.c.a.a.a.a_2 diskCache) {
        return DiskCacheUtils.removeFromCache(imageUri, diskCache.cache);
    }
}
