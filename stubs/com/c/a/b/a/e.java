// Stand-in for the obfuscated image loader com.c.a (Universal Image Loader under other names; not served under these names): ImageSize, of the served universal-image-loader.
package com.c.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageSize;

/** A width and height in pixels. */
public class e extends ImageSize {
    public e(int width, int height) {
        super(width, height);
    }
}
