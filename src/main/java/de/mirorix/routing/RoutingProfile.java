/*
 * Pairs each routing profile with the type string sent in the routing query's sport and snap
 * presets, and with the engine that answers it. Every profile except LiftsAndPists gets STANDARD
 * through the one-argument constructor.
 */
package de.mirorix.routing;

/**
 * The RoutingProfile enum holds the routing types with their routing engine.
 */
public enum RoutingProfile {

    Outdoor("hikingTourTrail"),
    Cycling("cycling"),
    LongDistanceCycling("longDistanceCyclingTrack"),
    MTB("mountainbiking"),
    Racingbike("racingBike"),
    Transalp("transalpMountainbiking"),
    /**
     * Only this profile routes through the ski path. requestRoute never falls back to OSRM for it,
     * because the fallback applies to STANDARD alone.
     */
    LiftsAndPists("ski", RoutingEngine.SKI);

    private String type;
    private RoutingEngine engine;

    private RoutingProfile(String type) {
        this(type, RoutingEngine.STANDARD);
    }

    private RoutingProfile(String type, RoutingEngine engine) {
        this.type = type;
        this.engine = engine;
    }

    public String getType() {
        return type;
    }

    public RoutingEngine getEngine() {
        return engine;
    }

}
