// Stand-in for Google Play services Maps' OnMapReadyCallback (not served: Maps needs Play services on a device).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
