/*
 * Holds a latitude and longitude as doubles, exposed through getters only, with no setters.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class StartingPoint {
    private double lat;
    private double lon;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
