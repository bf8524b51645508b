// Stand-in for the obfuscated image loader com.c.a (Universal Image Loader under other names; not served under these names): ImageLoader, handing the work on to the served universal-image-loader.
package com.c.a.b;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.c.a.b.a.e;
import com.c.a.b.f.a_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import android.view.View;

/**
 * The image loader: a() is the shared one, a(e_2) sets it up; the other a(..) load (sync: return
 * the bitmap), load with a listener, or display into an ImageView; a(ImageView) cancels; b() and
 * c() give the memory and disk caches.
 */
public class d_2 extends ImageLoader {
    private static volatile d_2 instance;

    protected d_2() {
    }

    public static d_2 a() {
        if (instance == null) {
            synchronized (d_2.class) {
                if (instance == null) {
                    instance = new d_2();
                }
            }
        }
        return instance;
    }

    public void a(e_2 configuration) {
        init(configuration.configuration);
    }

    public Bitmap a(String uri) {
        return loadImageSync(uri);
    }

    public Bitmap a(String uri, c_2 options) {
        return loadImageSync(uri, options.targetSize(), options.options);
    }

    public Bitmap a(String uri, e targetSize, c_2 options) {
        return loadImageSync(uri, targetSize, options.options);
    }

    public void a(String uri, a_2 listener) {
        loadImage(uri, wrap(listener));
    }

    public void a(String uri, c_2 options, a_2 listener) {
        loadImage(uri, options.targetSize(), options.options, wrap(listener));
    }

    public void a(String uri, ImageView imageView) {
        displayImage(uri, imageView);
    }

    public void a(String uri, ImageView imageView, c_2 options) {
        displayImage(uri, new ImageViewAware(imageView), options.options, options.targetSize(), null, null);
    }

    public void a(ImageView imageView) {
        cancelDisplayTask(imageView);
    }

    public com.c.a.a.b.a_2 b() {
        return new com.c.a.a.b.a_2(getMemoryCache());
    }

    public com.c.a.a.a.a_2 c() {
        return new com.c.a.a.a.a_2(getDiskCache());
    }

    private static ImageLoadingListener wrap(final a_2 listener) {
        if (listener == null) {
            return null;
        }
        return new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.a(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.a(imageUri, view, new com.c.a.b.a.b_2(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.a(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.b(imageUri, view);
            }
        };
    }
}
