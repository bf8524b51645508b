// Stand-in for Google Play services Wearable's MessageEvent (not served: Play services live on a device).
package com.google.android.gms.wearable;

/** A message from a node: its path and payload. */
public interface MessageEvent {
    int getRequestId();

    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
