// Stand-in for Google Play services Wearable's DataItem (not served: Play services live on a device).
package com.google.android.gms.wearable;

import android.net.Uri;

/** A stored data item: wear://node/path and its data. */
public interface DataItem {
    Uri getUri();

    byte[] getData();
}
