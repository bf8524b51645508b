/*
 * Maps each routing backend to the request path used on the routing service. STANDARD and OSRM
 * also carry an engine name. SKI and CROSSINGS use the one-argument constructor, so getEngineName
 * returns null for them.
 */
package de.mirorix.routing;

public enum RoutingEngine {

    STANDARD("routingengine/getroute", "zendelix"),
    OSRM("r/osrm", "osrm"),
    SKI("routingengine/ski"),
    CROSSINGS("routingengine/crossings");

    private String path;
    private String engineName;

    private RoutingEngine(String path) {
        this.path = path;
    }

    private RoutingEngine(String path, String engineName) {
        this(path);
        this.engineName = engineName;
    }

    public String getPath() {
        return path;
    }

    public String getEngineName() {
        return engineName;
    }

}
