/*
 * Holds a Gson-parsed routing response and aggregates it. The step-based totals (distance,
 * duration, geometry) read only the first leg of the first route, while the leg-based totals add
 * up every leg of every route. Crossings are gathered from all routes and attributes from the
 * first route only. The routes list must be non-null, and the step and attribute methods also need
 * at least one route with at least one leg.
 */
package de.mirorix.routing;

import com.google.gson.annotations.SerializedName;

import de.mirorix.framework.OAModel;
import de.mirorix.routeguidance.Crossing;
import com.zendelix.units.UnitFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@OAModel
public class RoutingResult {

    private String status;

    private ArrayList<Route> routes;

    private String routingEngine;

    public boolean isValid() {
        // A null status becomes "" through getStatus, so it counts as invalid instead of throwing.
        return getStatus().equals("OK");
    }

    public String getStatus() {
        return this.status != null ? this.status : "";
    }

    public void setEngine(RoutingEngine engine) {
        // Only the engine's name is kept, so getRoutingEngine can report which engine produced
        // this result.
        routingEngine = engine.getEngineName();
    }

    public String getRoutingEngine() {
        return routingEngine;
    }

    public double getDistance() {
        double result = 0;
        for (Step step : getSteps()) {
            result += step.getDistance().getValue();
        }
        return result;
    }

    public double getLegDistance() {
        double result = 0;
        for (Route route : routes) {
            for (Leg leg : route.getLegs()) {
                result += leg.getDistance().getValue();
            }
        }
        return result;
    }

    public long getDurationMillis() {
        double result = 0;
        for (Step step : getSteps()) {
            result += step.getDuration().getValue();
        }
        // Step durations are added up as seconds and then converted once to milliseconds by the
        // time-unit helper.
        return UnitFactory.timeUnits().secondsToMillis(result);
    }

    /**
     * Returns seconds, unlike getDurationMillis, and covers every leg rather than only the first
     * leg's steps.
     */
    public double getLegDurationInSeconds() {
        double result = 0;
        for (Route route : routes) {
            for (Leg leg : route.getLegs()) {
                result += leg.getDuration().getValue();
            }
        }
        return result;
    }

    public String getGeometryString() {
        String geometry = null;
        for (Step step : getSteps()) {
            // Joins step geometries with single spaces and no leading space, so "a" and "b" become
            // "a b". With no steps the result is null.
            geometry = (geometry == null ? "" : geometry.concat(" ")).concat(step.getGeometry());
        }
        return geometry;
    }

    public List<RoutingAttribute> getAttributes() {

        RoutingAttribute[] attrs = routes.get(0).getAttributes();

        // Arrays.asList returns a fixed-size view, so callers cannot add to it. A missing array
        // gives an empty ArrayList instead.
        return attrs != null ? Arrays.asList(attrs) : new ArrayList<RoutingAttribute>();
    }

    public ArrayList<Crossing> getCrossings() {

        ArrayList<Crossing> crossings = new ArrayList<>();

        for (Route route : routes) {

            ArrayList<Crossing> legCrossings = route.getCrossings();

            // Routes without crossings are skipped, so the result is never null.
            if (legCrossings != null) {
                crossings.addAll(legCrossings);
            }
        }

        return crossings;
    }

    private ArrayList<Step> getSteps() {
        // Throws IndexOutOfBoundsException when there is no route or the first route has no legs.
        return routes.get(0).getLegs().get(0).getSteps();
    }


    @OAModel
    public class Route {

        private ArrayList<Leg> legs;

        /**
         * The JSON key is capitalized, unlike the other fields.
         */
        @SerializedName("Attributes")
        private RoutingAttribute[] attributes;

        private ArrayList<Crossing> crossings;

        public ArrayList<Leg> getLegs() {
            return legs;
        }

        public ArrayList<Crossing> getCrossings() {
            return crossings;
        }

        public RoutingAttribute[] getAttributes() {
            return attributes;
        }
    }

    @OAModel
    public class Leg {

        private ValueWithDescription distance;

        private ValueWithDescription duration;

        private ArrayList<Step> steps;

        public ValueWithDescription getDistance() {
            return distance;
        }

        public ValueWithDescription getDuration() {
            return duration;
        }

        public ArrayList<Step> getSteps() {
            return steps;
        }
    }

    @OAModel
    public class Step {

        private ValueWithDescription distance;

        private ValueWithDescription duration;

        private String geom;

        public ValueWithDescription getDistance() {
            return distance;
        }

        public ValueWithDescription getDuration() {
            return duration;
        }

        public String getGeometry() {
            return geom;
        }
    }

    @OAModel
    public class ValueWithDescription {

        private double value;

        public double getValue() {
            return value;
        }
    }
}
