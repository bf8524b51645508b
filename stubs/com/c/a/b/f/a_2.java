// Stand-in for the obfuscated image loader com.c.a (Universal Image Loader under other names; not served under these names): ImageLoadingListener.
package com.c.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

/** Hears how a load goes: a(uri, view) started, a(.., b_2) failed, a(.., Bitmap) done, b(uri, view) cancelled. */
public interface a_2 {
    void a(String imageUri, View view);

    void a(String imageUri, View view, com.c.a.b.a.b_2 failReason);

    void a(String imageUri, View view, Bitmap loadedImage);

    void b(String imageUri, View view);
}
