// Stand-in for the obfuscated image loader com.c.a (Universal Image Loader under other names; not served under these names): ImageLoaderConfiguration, handing on to the served universal-image-loader.
package com.c.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** The loader's set-up, made by e_2.a_2. */
public final class e_2 {
    final ImageLoaderConfiguration configuration;

    private e_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    /** The builder: a(int) threads, a(downloader), a(disk cache), a(default options), a() builds. */
    public static final class a_2 {
        private final ImageLoaderConfiguration.Builder builder;

        public a_2(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        public a_2 a(int threadPoolSize) {
            builder.threadPoolSize(threadPoolSize);
            return this;
        }

        public a_2 a(com.c.a.b.d.a_2 imageDownloader) {
            builder.imageDownloader(imageDownloader);
            return this;
        }

        public a_2 a(com.c.a.a.a.a.b_2 diskCache) {
            builder.diskCache(diskCache);
            return this;
        }

        public a_2 a(c_2 defaultOptions) {
            builder.defaultDisplayImageOptions(defaultOptions.options);
            return this;
        }

        public e_2 a() {
            return new e_2(builder.build());
        }
    }
}
