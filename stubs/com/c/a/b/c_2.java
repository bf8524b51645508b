// Stand-in for the obfuscated image loader com.c.a (Universal Image Loader under other names; not served under these names): DisplayImageOptions, handing on to the served universal-image-loader.
package com.c.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/** How an image is loaded: the loader's options and, when given, the size to decode it for. */
public final class c_2 {
    final DisplayImageOptions options;
    private final int width;
    private final int height;

    private c_2(DisplayImageOptions options, int width, int height) {
        this.options = options;
        this.width = width;
        this.height = height;
    }

    /** The size to decode for, or null to take the view's (or the screen's). */
    ImageSize targetSize() {
        return width > 0 || height > 0 ? new ImageSize(width > 0 ? width : height, height > 0 ? height : width) : null;
    }

    /**
     * The builder, its setters read from the callers: a(boolean) memory cache, b(boolean) clear
     * the view before loading, c(boolean) disk cache, d(boolean) follow the EXIF orientation,
     * a(String) the extra handed to the downloader, a(int) the width and b(int)/c(int) the height
     * to decode for (the callers give the height to both), a(c_2) copies, a() builds.
     */
    public static final class a_2 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        private int width;
        private int height;

        public a_2() {
        }

        public a_2 a(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public a_2 b(boolean resetViewBeforeLoading) {
            builder.resetViewBeforeLoading(resetViewBeforeLoading);
            return this;
        }

        public a_2 c(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        public a_2 d(boolean considerExifParams) {
            builder.considerExifParams(considerExifParams);
            return this;
        }

        public a_2 a(String extraForDownloader) {
            builder.extraForDownloader(extraForDownloader);
            return this;
        }

        public a_2 a(int width) {
            this.width = width;
            return this;
        }

        public a_2 b(int height) {
            this.height = height;
            return this;
        }

        public a_2 c(int height) {
            this.height = height;
            return this;
        }

        public a_2 a(c_2 other) {
            builder.cloneFrom(other.options);
            width = other.width;
            height = other.height;
            return this;
        }

        public c_2 a() {
            return new c_2(builder.build(), width, height);
        }
    }
}
