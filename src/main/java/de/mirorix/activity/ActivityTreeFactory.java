/*
 * Builds the activity menu from a comma-separated list of network selectors held in a string
 * resource, with no server data. Up to three groups are added in a fixed order, on foot, by bike
 * and on skis, each only when at least one of its selectors is listed, and each activity has a
 * fixed id, icon, speed definition and routing setup.
 */
package de.mirorix.activity;

import com.zendelix.eggental.R;

import de.mirorix.application.MyApplication;
import de.mirorix.objects.SpeedDefinition;
import de.mirorix.routing.CostFunction;
import de.mirorix.routing.RoutingProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An activity tree factory, building the tree from the configured network selectors.
 */
public abstract class ActivityTreeFactory {

    public static RoutePlannerMenu buildActivityTree() {
        RoutePlannerMenu root = new RoutePlannerMenu();
        String configNetworks = MyApplication.getResourceString(R.string.tour_planner_network_selectors);
        // Selectors are matched as whole, exact entries, so spaces around commas stop a match.
        // Example: "Outdoor,MTB" yields a Zu_Fuss group with activity 5143 and a Mit_dem_Rad group
        // with activity 5101 routed as MTB; a string with no known selector yields an empty menu.
        List<String> networks = new ArrayList<>(Arrays.asList(configNetworks.split(",")));

        if (networks.contains("Outdoor") || networks.contains("Jogging")
                || networks.contains("NordicWalking")) {
            ActivityGroup group = new ActivityGroup(R.string.Zu_Fuss);

            if (networks.contains("Outdoor")) {
                // The four-argument constructor leaves the routing profile at Outdoor and the cost
                // function at WayNetwork.
                group.addActivity(new Activity2("5143", R.string.Wandern, "hiking",
                        new SpeedDefinition(1.0f, 10.0f, 4.0f)));
            }

            if (networks.contains("Jogging")) {
                group.addActivity(new Activity2("5170", R.string.Jogging, "running",
                        new SpeedDefinition(1.0f, 25.0f, 9.0f)));
            }

            if (networks.contains("NordicWalking")) {
                group.addActivity(new Activity2("5172", R.string.Nordic_Walking, "nordicwalkingTrail",
                        new SpeedDefinition(1.0f, 15.0f, 6.0f)));
            }

            root.addGroup(group);
        }

        if (networks.contains("Cycling") || networks.contains("LongDistanceCycling")
                || networks.contains("MTB") || networks.contains("RacingBike")
                || networks.contains("Transalp")) {
            ActivityGroup group = new ActivityGroup(R.string.Mit_dem_Rad);

            if (networks.contains("Cycling")) {
                // Passing only a routing profile keeps WayNetwork as the cost function.
                group.addActivity(new Activity2("5103", R.string.Radfahren, "cycling",
                        new SpeedDefinition(1.0f, 50.0f, 15.0f), RoutingProfile.Cycling));
            }
            if (networks.contains("LongDistanceCycling")) {
                group.addActivity(new Activity2("5104", R.string.Fernradwege, "longDistanceCyclingTrack",
                        new SpeedDefinition(1.0f, 50.0f, 15.0f), RoutingProfile.LongDistanceCycling));
            }
            if (networks.contains("MTB")) {
                group.addActivity(new Activity2("5101", R.string.Mountainbike, "mountainbiking",
                        new SpeedDefinition(1.0f, 50.0f, 11.0f), RoutingProfile.MTB));
            }
            if (networks.contains("RacingBike")) {
                group.addActivity(new Activity2("5102", R.string.Rennrad, "racingBike",
                        new SpeedDefinition(1.0f, 50.0f, 20.0f), RoutingProfile.Racingbike));
            }
            if (networks.contains("Transalp")) {
                group.addActivity(new Activity2("5100", R.string.Transalp, "transalpMountainbiking",
                        new SpeedDefinition(1.0f, 50.0f, 11.0f), RoutingProfile.Transalp));
            }

            root.addGroup(group);
        }

        // This group always holds exactly one activity.
        if (networks.contains("Skiing")) {
            ActivityGroup group = new ActivityGroup(R.string.Mit_den_Ski);
            // Skiing is the only selector here that also sets a cost function, ShortWay with
            // LiftsAndPists routing.
            group.addActivity(new Activity2("5121", R.string.Skifahren, "skiFreeride",
                    new SpeedDefinition(1.0f, 50.0f, 15.0f), RoutingProfile.LiftsAndPists, CostFunction.ShortWay));
            root.addGroup(group);
        }

        return root;
    }

}
