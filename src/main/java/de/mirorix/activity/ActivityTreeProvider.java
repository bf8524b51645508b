package de.mirorix.activity;

import com.zendelix.eggental.R;

import de.mirorix.application.AppSettings;
import de.mirorix.objects.CatTree;
import de.mirorix.objects.Property;
import de.mirorix.objects.SpeedDefinition;

/**
 * Provides an activity tree to the application.
 */
public class ActivityTreeProvider {

    /**
     * Returns a tree of activities to be used when the user chooses an activity for route planning.
     * The tree is built from the server data if tours can be created, otherwise from the configured
     * network selectors.
     *
     * @return a menu tree with activity information in the leaf items
     */
    public static RoutePlannerMenu getActivityTree(Property activities, CatTree categories) {
        // Server data is used only when tours can be created. Otherwise the tree is built from the
        // configured selectors.
        return AppSettings.canCreateTours() ? getActivityTreeOrDefault(activities, categories) : getSelectorActivityTree();
    }

    /**
     * @return a route planner menu, falling back to a default hiking tree if the menu tree loaded is empty
     */
    public static RoutePlannerMenu getActivityTreeOrDefault(Property activities, CatTree categories) {
        final RoutePlannerMenu menuTree = ActivityTreeBuilder.buildActivityTree(activities, categories);

        // An empty built menu is replaced by the single hiking default, so the returned tree is
        // never empty.
        return menuTree.getItemCount() > 0 ? menuTree : defaultHikingTree();
    }

    private static RoutePlannerMenu getSelectorActivityTree() {
        RoutePlannerMenu root = ActivityTreeFactory.buildActivityTree();
        return root.getItemCount() > 0 ? root : defaultHikingTree();
    }

    private static RoutePlannerMenu defaultHikingTree() {
        final Activity2 activity = new Activity2("5143", R.string.Wandern, "hiking", new SpeedDefinition(1.0f, 10.0f, 4.0f));
        final ActivityGroup group = new ActivityGroup(R.string.Zu_Fuss);
        group.addActivity(activity);

        final RoutePlannerMenu routePlannerMenu = new RoutePlannerMenu();
        routePlannerMenu.addGroup(group);

        return routePlannerMenu;
    }
}
