// Stand-in for the obfuscated image loader com.c.a (Universal Image Loader under other names; not served under these names): BaseDiskCache, handing on to the served universal-image-loader.
package com.c.a.a.a.a;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;

import java.io.File;

/** Images cached as files in a directory; b(uri) is the file for a URI, for subclasses to change. */
public class b_2 extends BaseDiskCache {

    public b_2(File cacheDir) {
        super(cacheDir);
    }

    @Override
    protected File getFile(String imageUri) {
        return b(imageUri);
    }

    protected File b(String imageUri) {
        return super.getFile(imageUri);
    }

    /** The cache's directory. */
    public File getCacheDir() {
        return getDirectory();
    }
}
