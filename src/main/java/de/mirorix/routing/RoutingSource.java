/*
 * Lists the sources a route can come from, each with the name string it is identified by.
 */
package de.mirorix.routing;

/**
 * An enum for all Routing Sources.
 */
public enum RoutingSource {

    ZENDELIX("zendelix"),
    OSRM("osrm"),
    GOOGLE("google"),
    GPX("gpx_trk"),
    MANUAL("manual"),
    UNKNOWN("unknown");

    private String name;

    RoutingSource(String name) {
        this.name = name;
    }

    /**
     * Checks every constant and keeps the last one whose name equals the value. An unknown or null
     * value yields UNKNOWN.
     */
    public static RoutingSource fromName(String value) {

        RoutingSource result = UNKNOWN;
        for (RoutingSource s : RoutingSource.values()) {
            result = s.getName().equals(value) ? s : result;
        }
        return result;
    }

    public String getName() {
        return name;
    }

}
