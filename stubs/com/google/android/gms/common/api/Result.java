// Stand-in for Google Play services' Result (not served: Play services live on a device).
package com.google.android.gms.common.api;

/** What a Play services call answers; its status says whether it succeeded. */
public interface Result {
    Status getStatus();
}
