/*
 * Persists a single GeoidFix as four entries in the LOCATION_PREFERENCES store through
 * BasePreferences. saveFix overwrites that one slot each time. loadFix rebuilds the fix only when
 * every entry holds a real value, and otherwise returns null.
 */
package com.zendelix.geoid;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

public class GeoidFixStorage extends BasePreferences {

    public GeoidFixStorage(Context context) {
        super(context, "LOCATION_PREFERENCES");
    }

    public AltitudeCorrector.GeoidFix loadFix() {
        double lat = getDouble("geoid_correction_latitude", Double.NaN);
        double lon = getDouble("geoid_correction_longitude", Double.NaN);
        double geoidalSeparation = getDouble("geoid_correction_geoidal_separation", Double.NaN);
        long ts = getLong("geoid_correction_timestamp", 0L);

        // NaN and 0 are the missing-value defaults. A stored fix with timestamp 0 therefore loads
        // as null.
        if (!Double.isNaN(lat) && !Double.isNaN(lon) && !Double.isNaN(geoidalSeparation) && ts != 0) {
            return new AltitudeCorrector.GeoidFix(lat, lon, geoidalSeparation, ts);
        } else {
            return null;
        }
    }

    /**
     * geoidFix must not be null. Each field is written separately, one put call per entry.
     */
    public void saveFix(AltitudeCorrector.GeoidFix geoidFix) {
        putDouble("geoid_correction_latitude", geoidFix.latitude);
        putDouble("geoid_correction_longitude", geoidFix.longitude);
        putDouble("geoid_correction_geoidal_separation", geoidFix.geoidalSeparation);
        putLong("geoid_correction_timestamp", geoidFix.timestamp);
    }
}
