/*
 * Extends a region built from another region with the text of the geocoder result.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class GeocoderRegion extends Region {

    /**
     * Transient, so it is left out of serialization and is set only by the constructor.
     */
    private transient String mGeocoderResult;

    public GeocoderRegion(Region region, String geocoderResult) {
        super(region);
        mGeocoderResult = geocoderResult;
    }

    public String getGeocoderResult() {
        return mGeocoderResult;
    }

}
