// Stand-in for the obfuscated image loader com.c.a (Universal Image Loader under other names; not served under these names): MemoryCache, the loader's memory cache of the served universal-image-loader.
package com.c.a.a.b;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

/** The loader's memory cache, as d_2.b() gives it to com.c.a.c.e. */
public final class a_2 {
    public final MemoryCache cache;

    public a_2(MemoryCache cache) {
        this.cache = cache;
    }
}
