// Stand-in for the obfuscated image loader com.c.a (Universal Image Loader under other names; not served under these names): SimpleImageLoadingListener.
package com.c.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

/** A listener that ignores everything; subclasses take what they need. */
public class c_2 implements a_2 {
    @Override
    public void a(String imageUri, View view) {
    }

    @Override
    public void a(String imageUri, View view, com.c.a.b.a.b_2 failReason) {
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void b(String imageUri, View view) {
    }
}
