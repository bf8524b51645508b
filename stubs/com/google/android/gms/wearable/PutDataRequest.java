// Stand-in for Google Play services Wearable's PutDataRequest (not served: Play services live on a device).
package com.google.android.gms.wearable;

import android.net.Uri;

/** A data item to store: its wear:/path URI and its data. */
public class PutDataRequest {
    private final Uri uri;
    private final byte[] data;

    /**
     * In this stub only PutDataMapRequest builds one; Play services also offers
     * PutDataRequest.create(path).
     */
    PutDataRequest(Uri uri, byte[] data) {
        this.uri = uri;
        this.data = data;
    }

    public Uri getUri() {
        return uri;
    }

    public byte[] getData() {
        return data;
    }
}
