/*
 * Holds activities in named groups plus a flat list of every activity, and turns them into a
 * checkable two-level MenuTree or a flat NavMenuItem submenu. addGroup is the only method that
 * fills both lists, so groups and items stay in step only when groups are added through it.
 * Lookups scan the flat list. When a lookup finds nothing, it falls back to the activity whose id
 * is stored as the last one in group preferences, then to the first item.
 */
package de.mirorix.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.eggental.R;
import com.zendelix.framework.menutree.MenuTree;

import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;
import de.mirorix.links.NavMenuItem;
import de.mirorix.model.TourState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Data Object representing a menu where items are grouped.
 */
public class RoutePlannerMenu implements Parcelable {

	/**
	 * List of grouped activities
	 */
	private List<ActivityGroup> groups;

	/**
	 * List of all items from all groups, to have fast access to items
	 */
	private List<Activity2> items;

	public RoutePlannerMenu() {
		groups = new ArrayList<>();
		items = new ArrayList<>();
	}

	/**
	 * Reads the lists in the order writeToParcel wrote them, groups first and then items; changing
	 * the order on one side only breaks restoring.
	 */
	private RoutePlannerMenu(Parcel in) {
		groups = new ArrayList<>();
		in.readList(groups, getClass().getClassLoader());
		items = new ArrayList<>();
		in.readList(items, getClass().getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(groups);
		dest.writeList(items);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<RoutePlannerMenu> CREATOR = new Parcelable.Creator<RoutePlannerMenu>() {
		@Override
		public RoutePlannerMenu createFromParcel(Parcel in) {
			return new RoutePlannerMenu(in);
		}

		@Override
		public RoutePlannerMenu[] newArray(int size) {
			return new RoutePlannerMenu[size];
		}
	};

	public int getItemCount() {
		return items.size();
	}

	public List<Activity2> getItems() {
		return items;
	}

	/**
	 * Throws IndexOutOfBoundsException when the menu is empty.
	 */
	public Activity2 getFirstItem() {
		return getItems().get(0);
	}

	/**
	 * Root and group nodes all use "0" as id, and only leaves carry activity ids. A leaf is
	 * checked when its id is in activeHashes; a null set leaves every leaf unchecked. The activity
	 * icon goes into the description.
	 */
	public MenuTree buildMenu(String name, Set<String> activeHashes) {
		MenuTree menu = new MenuTree(name, "0");
		for (ActivityGroup group : getGroups()) {
			MenuTree menuGroup = new MenuTree(group.getName(), "0");
			for (Activity2 activity : group.getActivities()) {
				MenuTree menuItem = new MenuTree(activity.getName(), activity.getId());
				menuItem.setCheckable(true);
				menuItem.setChecked(activeHashes != null && activeHashes.contains(activity.getId()));
				menuItem.setDescription(activity.getIcon());
				menuGroup.addChild(menuItem);
			}
			menu.addChild(menuGroup);
		}
		return menu;
	}

	public MenuTree buildMenu(Set<String> activeHashes) {
		return buildMenu(MyApplication.getResourceString(R.string.Aktivitaet_waehlen), activeHashes);
	}

	/**
	 * The tour state's route name is matched against activity ids, so a state with route name
	 * "hike" checks the activity whose id is "hike".
	 */
	public MenuTree buildMenuFor(TourState currentTourState) {
		Set<String> hashes = new HashSet<>();
		if (currentTourState != null && currentTourState.getRouteName() != null) {
			hashes.add(currentTourState.getRouteName());
		}
		return buildMenu(hashes);
	}

	public MenuTree buildDefaultMenu() {
		return buildMenu(new HashSet<String>());
	}

	public NavMenuItem toSubmenu(String title) {
		NavMenuItem menu = new NavMenuItem(title, "submenu://" + getItemCount(), null);
		for (Activity2 activity : getItems()) {
			NavMenuItem submenu = new NavMenuItem(activity.getName(), "menu://tourPlannerAToB/".concat(activity.getId()), activity.getIcon());
			menu.addChild(submenu);
		}
		return menu;
	}

	public List<ActivityGroup> getGroups() {
		return groups;
	}

	public void addGroup(ActivityGroup group) {
		groups.add(group);
		items.addAll(group.getActivities());
	}

	/**
	 * On no icon match, uses the default lookup instead of returning null.
	 */
	public Activity2 findItemByTagOrDefault(String tag) {
		Activity2 found = findItemByTag(tag);
		if (found == null) {
			found = findDefaultItem();
		}
		return found;
	}

	public Activity2 findItemByIdOrDefault(String id) {
		Activity2 foundItem = findItemById(id);
		if (foundItem == null) {
			foundItem = findDefaultItem();
		}
		return foundItem;
	}

	public Activity2 findItemById(String id) {
		Activity2 foundItem = null;
		for (Activity2 item : getItems()) {
			if (item.getId().equals(id)) {
				foundItem = item;
				break;
			}
		}
		return foundItem;
	}

	/**
	 * Compares the tag with each item's icon, not its id, and returns the first match or null.
	 */
	private Activity2 findItemByTag(String tag) {
		Activity2 foundItem = null;
		for (Activity2 item : getItems()) {
			if (item.getIcon().equals(tag)) {
				foundItem = item;
				break;
			}
		}
		return foundItem;
	}

	/**
	 * Falls back to the first item when the stored last activity id matches nothing, so an empty
	 * menu throws IndexOutOfBoundsException here.
	 */
	private Activity2 findDefaultItem() {
		Activity2 defaultItem = findItemById(Services.getGroupPreferences().getLastActivityId());
		if (defaultItem == null) {
			defaultItem = getItems().get(0);
		}
		return defaultItem;
	}
}
