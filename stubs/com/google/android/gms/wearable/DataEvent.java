// Stand-in for Google Play services Wearable's DataEvent (not served: Play services live on a device).
package com.google.android.gms.wearable;

public interface DataEvent {
    int TYPE_CHANGED = 1;
    int TYPE_DELETED = 2;

    int getType();

    DataItem getDataItem();
}
