// Stand-in for the obfuscated image loader com.c.a (Universal Image Loader under other names; not served under these names): MemoryCacheUtils, handing on to the served universal-image-loader.
package com.c.a.c;

import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

public final class e {
    private e() {
    }

    /** The memory cache keys of the image at the URI, one per size cached. */
    public static List<String> a(String imageUri, com.c.a.a.b.a_2 memoryCache) {
        return MemoryCacheUtils.findCacheKeysForImageUri(imageUri, memoryCache.cache);
    }

    /** Drops the image at the URI from the memory cache, in every size. */
    public static void b(String imageUri, com.c.a.a.b.a_2 memoryCache) {
        MemoryCacheUtils.removeFromCache(imageUri, memoryCache.cache);
    }
}
