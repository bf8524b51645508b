package de.mirorix.routing;

import de.mirorix.objects.DetailedTourOrPoi;

import java.util.HashMap;

/**
 * This cache stores all created {@link RoutePlan}s, meaning on request the same
 * route plan is passed back to the request object instead of passing a copy or
 * loading it multiple times.
 * <p/>
 * Route plan instances are identified by their id, such as
 * {@link DetailedTourOrPoi#getId()}.
 */
public class RoutePlanCache {

    private static RoutePlanCache instance = null;

    private HashMap<String, RoutePlan> plans;

    private RoutePlanCache() {
        plans = new HashMap<String, RoutePlan>();
    }

    /**
     * Lazily created without synchronisation, so it assumes single-threaded use.
     */
    private static RoutePlanCache getInstance() {
        if (instance == null) {
            instance = new RoutePlanCache();
        }
        return instance;
    }

    /**
     * Creates and stores the plan for the given {@link DetailedTourOrPoi} if no plan is stored for that item.
     */
    public static void ensurePlan(final DetailedTourOrPoi item) {
        // An existing plan is kept even if the item has changed since it was stored.
        if (!getInstance().plans.containsKey(item.getId())) {
            RoutePlan plan = new RoutePlan(item);
            getInstance().plans.put(item.getId(), plan);
        }
    }

    /**
     * Removes the plan stored for the given id.
     */
    public static void removePlan(String id) {
        if (getInstance().plans.containsKey(id)) {
            getInstance().plans.remove(id);
        }
    }

    /**
     * Returns the plan for the given tour, creating an empty one if none is stored.
     */
    public static RoutePlan getPlan(final String tourId) {
        // Never returns null; unknown ids get a new empty plan that stays cached.
        createPlanIfAbsent(tourId);
        return getInstance().plans.get(tourId);
    }

    /**
     * Returns the plan for the given tour.
     */
    public static RoutePlan getPlanForPoi(final DetailedTourOrPoi poi) {
        ensurePlan(poi);
        return getInstance().plans.get(poi.getId());
    }

    private static void createPlanIfAbsent(final String tourId) {
        if (!getInstance().plans.containsKey(tourId)) {
            RoutePlan plan = new RoutePlan();
            getInstance().plans.put(tourId, plan);
        }
    }

}
