// Stand-in for Google Play services Maps' BitmapDescriptor (not served: Maps needs Play services on a device).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** An icon for a marker: a drawable resource or a bitmap. Nothing is drawn from it here. */
public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
