// Stand-in for the obfuscated image loader com.c.a (Universal Image Loader under other names; not served under these names): DiskCache, the loader's disk cache of the served universal-image-loader.
package com.c.a.a.a;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

/** The loader's disk cache, as d_2.c() gives it to com.c.a.c.a_2. */
public final class a_2 {
    public final DiskCache cache;

    public a_2(DiskCache cache) {
        this.cache = cache;
    }
}
