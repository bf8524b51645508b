// Stand-in for Google Play services Wearable's Wearable entry point (not served: Play services live on a device).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Wearable.API");
    public static final DataApi DataApi = WearableNetwork.INSTANCE;
    public static final MessageApi MessageApi = WearableNetwork.INSTANCE;

    private Wearable() {
    }
}
