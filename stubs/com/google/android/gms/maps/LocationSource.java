// Stand-in for Google Play services Maps' LocationSource (not served: Maps needs Play services on a device).
package com.google.android.gms.maps;

import android.location.Location;

/** Gives the map its "my location": activated while the map shows it, deactivated after. */
public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
