/*
 * Turns server data into the route planner's activity menu: each top-level category becomes a
 * group, and each child category becomes an activity only when an activity property shares its
 * icon name. The icon name also picks the routing profile and cost function, and the property's id
 * becomes the activity's id.
 */
package de.mirorix.activity;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.objects.CatTree;
import de.mirorix.objects.Category;
import de.mirorix.objects.Property;
import de.mirorix.routing.CostFunction;
import de.mirorix.routing.RoutingProfile;

/**
 * Builds an activity tree
 */
public class ActivityTreeBuilder {
    public static RoutePlannerMenu buildActivityTree(Property activities, CatTree categoryTree) {
        RoutePlannerMenu root = new RoutePlannerMenu();

        // A null tree yields an empty menu, which ActivityTreeProvider replaces with its default
        // hiking tree.
        if (categoryTree != null) {
            for (Category group : categoryTree.getCategory()) {
                ActivityGroup tree = new ActivityGroup(group.getName());
                for (Category category : group.getCategory()) {
                    Activity2 activity2 = activityForIcon(findMatchingPropertyId(activities, category),
                            category);
                    if (activity2 != null) {
                        tree.addActivity(activity2);
                    }
                }
                // Groups are added even when no child matched, so a group can be empty.
                root.addGroup(tree);
            }
        }

        return root;
    }

    private static Activity2 activityForIcon(String id, Category category) {
        final String iconName = category.getIconName();

        // Switching on a null String throws NullPointerException, so every category here needs an
        // icon name. For example "skitour" maps to MTB with ShortWay, while an unlisted icon such
        // as "hiking" falls to Outdoor with WayNetwork.
        switch (iconName) {
            case "transalpMountainbiking":
                return activityWithMode(id, category, RoutingProfile.Transalp);
            case "mountainbiking":
                return activityWithMode(id, category, RoutingProfile.MTB);
            case "racingBike":
                return activityWithMode(id, category, RoutingProfile.Racingbike);
            case "cycling":
                return activityWithMode(id, category, RoutingProfile.Cycling);
            case "longDistanceCyclingTrack":
                return activityWithMode(id, category, RoutingProfile.LongDistanceCycling);
            case "skifreeride":
            case "skitrailCrosscountry":
                return newActivityOrNull(id, category, RoutingProfile.LiftsAndPists, CostFunction.ShortWay);
            case "skitour":
            case "sledging":
                return newActivityOrNull(id, category, RoutingProfile.MTB, CostFunction.ShortWay);
            default:
                return outdoorActivity(id, category);
        }
    }

    private static Activity2 outdoorActivity(String id, Category category) {
        return activityWithMode(id, category, RoutingProfile.Outdoor);
    }

    private static Activity2 activityWithMode(String id, Category category, RoutingProfile mode) {
        return newActivityOrNull(id, category, mode, CostFunction.WayNetwork);
    }

    private static Activity2 newActivityOrNull(String id, Category category, RoutingProfile mode, CostFunction network) {
        // A null id means no property matched, and the caller then leaves the category out.
        return id != null ? new Activity2(id, category, mode, network) : null;
    }

    /*
     * Returns the lowest id of a property whose icon matches the category's icon, or null if none matches.
     */
    private static String findMatchingPropertyId(Property properties, Category category) {
        // Zero marks no match yet, so a property id of 0 can never be chosen. Example: matching
        // properties with ids 7 and 3 give "3"; if the only matching category is unnamed, the
        // result stays 0 and null is returned.
        int matchingId = 0;

        // properties must not be null, since hasProperties is called on it.
        if (properties.hasProperties()) {
            for (Property property : properties.getProperties()) {
                final String icon = category.getIconName();
                if (StringUtils.equalsNullSafe(property.getIconName(), icon) && StringUtils.isNotBlank(icon)) {
                    int id = property.getId();
                    if (matchingId == 0 || id < matchingId) {
                        // Unnamed categories and ski circuits are skipped
                        if (StringUtils.isNotBlank(category.getName()) && !icon.equals("skiCircuit")) {
                            matchingId = id;
                        }
                    }
                }
            }

            if (matchingId > 0) {
                return Integer.toString(matchingId);
            }
        }

        return null;
    }
}
